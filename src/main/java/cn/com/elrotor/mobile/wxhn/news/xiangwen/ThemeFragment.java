package cn.com.elrotor.mobile.wxhn.news.xiangwen;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.com.elrotor.mobile.wxhn.base.BaseFragment;
import cn.com.elrotor.mobile.wxhn.navigation.NewsNavigator;
import cn.com.elrotor.mobile.wxhn.news.db.xiangwen.XW_my_zhuti;
import cn.com.elrotor.mobile.wxhn.news.xiangwen2.MyTopicLoader;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.tips.TipsController;
import cn.com.elrotor.xhncommon.tips.TipsView;
import cn.com.elrotor.xhncommon.util.ToastUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的主题: the posts written by this user or device (MyTopicLoader), ten a page; a row opens its post.
 */
@SuppressWarnings("unchecked")
public class ThemeFragment extends BaseFragment {

    private ThemeAdapter adapter;
    private List<XW_my_zhuti> items = new ArrayList<XW_my_zhuti>();
    private TipsView tipsView;

    public static ThemeFragment newInstance() {
        return new ThemeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_xiangwen_my_list, container, false);
        pullListView = (PullToRefreshListView) contentView.findViewById(R.id.xiangwen_my_list);
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new ThemeAdapter(context, items);
        pullListView.setAdapter(adapter);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                load(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                load(pageIndex + 1);
            }
        });
        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                XW_my_zhuti item = items.get((int) id);
                NewsNavigator.openXiangWenDetail(context, String.valueOf(item.getDID()), String.valueOf(item.getIsNews()), false);
            }
        });
        tipsView = new TipsController(context, pullListView, new TipsController.OnRetryListener() {
            @Override
            public void onRetry() {
                pullListView.setRefreshing(true);
            }
        });
        pullListView.setRefreshing(true);
        return contentView;
    }

    private void load(int page) {
        List<XW_my_zhuti> stored = MyTopicLoader.requestTopics(context, page, new Messenger(new ListHandler(page)));
        if (page == 0 && items.isEmpty()) {
            items.addAll(stored);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 1 or 0 carry the page asked for, 2 means no more, 3 no posts, -1 and -99 a failure.
     */
    private class ListHandler extends Handler {
        private final int page;

        ListHandler(int page) {
            this.page = page;
        }

        @Override
        public void handleMessage(Message msg) {
            if (!isAdded()) {
                return;
            }
            pullListView.onRefreshComplete();
            switch (msg.arg1) {
                case 0:
                case 1:
                    if (page == 0) {
                        items.clear();
                    }
                    items.addAll((List<XW_my_zhuti>) msg.getData().getParcelableArrayList("list").get(0));
                    pageIndex = page;
                    adapter.notifyDataSetChanged();
                    tipsView.hideEmpty();
                    break;
                case 2:
                    ToastUtils.showToast(context, "没有更多了！");
                    break;
                case 3:
                    items.clear();
                    adapter.notifyDataSetChanged();
                    tipsView.showEmpty();
                    break;
                default:
                    ToastUtils.showToast(context, (String) msg.obj);
                    break;
            }
        }
    }
}
