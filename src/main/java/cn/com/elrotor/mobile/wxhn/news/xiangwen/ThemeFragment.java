/*
 * Supplies BaseMyListFragment's hooks for the user's topic rows: ThemeAdapter draws them,
 * MyTopicLoader fetches a page, and a tap opens the post.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangwen;

import android.os.Messenger;
import android.widget.BaseAdapter;

import cn.com.elrotor.mobile.wxhn.navigation.NewsNavigator;
import cn.com.elrotor.mobile.wxhn.news.db.xiangwen.XW_my_zhuti;
import cn.com.elrotor.mobile.wxhn.news.xiangwen2.MyTopicLoader;

import java.util.List;

/**
 * 我的主题: the posts written by this user or device (MyTopicLoader), ten a page; a row opens its post.
 */
public class ThemeFragment extends BaseMyListFragment<XW_my_zhuti> {

    public static ThemeFragment newInstance() {
        return new ThemeFragment();
    }

    @Override
    protected BaseAdapter createAdapter(List<XW_my_zhuti> items) {
        return new ThemeAdapter(context, items);
    }

    @Override
    protected List<XW_my_zhuti> requestPage(int page, Messenger messenger) {
        // The page number and messenger go straight to MyTopicLoader, which answers through the
        // messenger.
        return MyTopicLoader.requestTopics(context, page, messenger);
    }

    @Override
    protected void openItem(XW_my_zhuti item) {
        // DID and isNews are turned into strings for the navigator, and false means the post does
        // not open at its comments.
        NewsNavigator.openXiangWenDetail(context, String.valueOf(item.getDID()), String.valueOf(item.getIsNews()), false);
    }
}
