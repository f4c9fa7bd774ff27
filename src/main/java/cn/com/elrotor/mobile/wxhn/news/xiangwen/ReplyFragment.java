/*
 * Supplies the three hooks BaseMyListFragment needs for comment rows: the adapter that draws them,
 * the call that asks for a page, and the action for a tapped row.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangwen;

import android.os.Messenger;
import android.widget.BaseAdapter;

import cn.com.elrotor.mobile.wxhn.navigation.NewsNavigator;
import cn.com.elrotor.mobile.wxhn.news.db.xiangwen.XW_my_pinglun;
import cn.com.elrotor.mobile.wxhn.news.xiangwen2.MyCommentLoader;

import java.util.List;

/**
 * 我的回复: the comments written by this user or device (MyCommentLoader), ten a page; a row opens
 * the post it was written under, at its comments.
 */
public class ReplyFragment extends BaseMyListFragment<XW_my_pinglun> {

    public static ReplyFragment newInstance() {
        return new ReplyFragment();
    }

    @Override
    protected BaseAdapter createAdapter(List<XW_my_pinglun> items) {
        return new ReplyAdapter(context, items);
    }

    @Override
    protected List<XW_my_pinglun> requestPage(int page, Messenger messenger) {
        // Passes the page number and the reply messenger straight through; both the returned list
        // and the later reply come from MyCommentLoader.
        return MyCommentLoader.requestComments(context, page, messenger);
    }

    @Override
    protected void openItem(XW_my_pinglun item) {
        // The last argument true is the open-comments flag, the same one XiangWenMainActivity
        // passes for a row's write icon.
        NewsNavigator.openXiangWenDetail(context, item.getDID(), item.getIsNews(), true);
    }
}
