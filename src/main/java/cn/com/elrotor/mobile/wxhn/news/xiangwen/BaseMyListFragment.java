/*
 * Each request gets its own ListHandler that remembers its page and folds the reply into the
 * shared items list, which the subclass adapter shows. Subclasses supply the adapter, the page
 * request and the row action; pageIndex holds the last page that loaded.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangwen;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import cn.com.elrotor.mobile.wxhn.base.BaseFragment;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.tips.TipsController;
import cn.com.elrotor.xhncommon.tips.TipsView;
import cn.com.elrotor.xhncommon.util.ToastUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的 list of this user or device's own rows, ten a page: a pull down asks for the first page, a
 * pull up for the next; the stored rows show at once. Each list says how it asks for a page, how it
 * shows its rows and what a row opens.
 */
@SuppressWarnings("unchecked")
public abstract class BaseMyListFragment<T> extends BaseFragment {

    private BaseAdapter adapter;
    /**
     * Kept across view rebuilds; each adapter made in onCreateView is handed this same list, so
     * changes here show after notifyDataSetChanged.
     */
    private List<T> items = new ArrayList<T>();
    private TipsView tipsView;

    protected abstract BaseAdapter createAdapter(List<T> items);

    /**
     * Asks for a page, whose reply goes to the messenger, and gives the rows stored so far.
     */
    protected abstract List<T> requestPage(int page, Messenger messenger);

    protected abstract void openItem(T item);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_xiangwen_my_list, container, false);
        pullListView = (PullToRefreshListView) contentView.findViewById(R.id.xiangwen_my_list);
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        // A new view and adapter are made on every call, both over the kept items list.
        adapter = createAdapter(items);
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
                // The row is looked up by the adapter's id, so getItemId must return the index
                // into items.
                openItem(items.get((int) id));
            }
        });
        tipsView = new TipsController(context, pullListView, new TipsController.OnRetryListener() {
            @Override
            public void onRetry() {
                // Retrying reruns the pull-down path, so it reloads page 0.
                pullListView.setRefreshing(true);
            }
        });
        // Starting the refresh here makes the pull-down listener run load(0) for the first page.
        pullListView.setRefreshing(true);
        return contentView;
    }

    private void load(int page) {
        List<T> stored = requestPage(page, new Messenger(new ListHandler(page)));
        // Stored rows are shown only on a page 0 load into an empty list; a page 0 reply with rows
        // or with none then replaces them.
        if (page == 0 && items.isEmpty()) {
            items.addAll(stored);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 1 or 0 carry the page asked for, 2 means no more, 3 no rows, -1 and -99 a failure.
     */
    private class ListHandler extends Handler {
        private final int page;

        ListHandler(int page) {
            this.page = page;
        }

        @Override
        public void handleMessage(Message msg) {
            // Replies that arrive after the fragment is detached are dropped.
            if (!isAdded()) {
                return;
            }
            // Every reply, good or bad, ends the pull animation.
            pullListView.onRefreshComplete();
            switch (msg.arg1) {
                case 0:
                case 1:
                    if (page == 0) {
                        items.clear();
                    }
                    items.addAll((List<T>) msg.getData().getParcelableArrayList("list").get(0));
                    // pageIndex moves only on success: with pageIndex 2, a failed request for page
                    // 3 leaves it at 2, so the next pull up asks for 3 again.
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
                    // Failure replies carry their text in obj as a String.
                    ToastUtils.showToast(context, (String) msg.obj);
                    break;
            }
        }
    }
}
