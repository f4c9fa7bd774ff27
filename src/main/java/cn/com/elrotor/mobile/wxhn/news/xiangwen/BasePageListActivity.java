/*
 * Keeps the shared state of a paged list screen: the rows in items, the last merged page in
 * pageIndex, and the adapter a subclass sets over items. initPullList wires a pull down to load(0)
 * and a pull up to load(pageIndex + 1). A subclass's load starts a request whose reply reaches a
 * PageHandler built for that page; the handler merges the rows into items and moves pageIndex only
 * on success. Subclasses call initPullList before anything touches pullListView or tipsView, and
 * set adapter before the first reply arrives, since the handler notifies it.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangwen;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import cn.com.elrotor.mobile.wxhn.base.BaseSwipeBackActivity;
import cn.com.elrotor.xhncommon.tips.TipsController;
import cn.com.elrotor.xhncommon.tips.TipsView;
import cn.com.elrotor.xhncommon.util.ToastUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A 向问 screen around a list that loads page by page: a pull down asks for the first page, a pull
 * up for the next, and each reply (PageHandler) shows the page it carries. Each screen says how it
 * asks for a page and what a row opens.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class BasePageListActivity extends BaseSwipeBackActivity {

    protected PullToRefreshListView pullListView;
    protected TipsView tipsView;
    protected BaseAdapter adapter;
    // Raw list shared with the adapter; a subclass may swap in a new list, so the adapter has to
    // be built over the current one.
    protected List items = new ArrayList();
    // Index of the last page whose rows were merged; a failed or empty pull up leaves it alone, so
    // the next pull up asks for the same page again.
    protected int pageIndex = 0;

    // Subclasses start the request for this page, 0 being the first, and hand its reply to a
    // PageHandler made for the same page.
    protected abstract void load(int page);

    // Receives the adapter's row id, which the click listener passes on as the index into items.
    protected abstract void openItem(int position);

    /**
     * Finds the list, pages it, and opens the row that is clicked; the tips' retry refreshes it.
     */
    protected void initPullList(int listId) {
        pullListView = (PullToRefreshListView) findViewById(listId);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                load(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Asks for the page after the last merged one; pageIndex only moves once that
                // page's rows arrive.
                load(pageIndex + 1);
            }
        });
        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id, not the position, goes to openItem: ListView's position counts header
                // views, while the id comes from the adapter's getItemId.
                openItem((int) id);
            }
        });
        tipsView = new TipsController(this, pullListView, new TipsController.OnRetryListener() {
            @Override
            public void onRetry() {
                // Putting the list into the refreshing state fires the pull-down listener, so a
                // retry runs load(0).
                pullListView.setRefreshing(true);
            }
        });
    }

    /**
     * One page's reply: 1 or 0 carry the rows of the page asked for, 2 means no more pages, 3 an
     * empty list, -1 and -99 a failure with its text. Replies that are no longer current are dropped.
     */
    protected abstract class PageHandler extends Handler {
        /**
         * The page this reply answers; 0 replaces the rows, and any other page appends to them.
         */
        private final int page;

        protected PageHandler(int page) {
            this.page = page;
        }

        /**
         * False for a reply that must be ignored, for example one for a list that is no longer
         * shown.
         */
        protected abstract boolean isCurrent();

        @Override
        public void handleMessage(Message msg) {
            // A stale reply neither stops the spinner nor touches items, so a newer request's
            // spinner keeps running.
            if (!isCurrent() || isFinishing()) {
                return;
            }
            pullListView.onRefreshComplete();
            switch (msg.arg1) {
                case 0:
                case 1:
                    // A first page replaces the rows. For example, after pages 0 to 2 are shown, a
                    // pull down that returns 10 rows leaves exactly those 10 and sets pageIndex to
                    // 0.
                    if (page == 0) {
                        items.clear();
                    }
                    // The rows travel as the first element of the "list" parcelable array in the
                    // message data.
                    items.addAll((List) msg.getData().getParcelableArrayList("list").get(0));
                    pageIndex = page;
                    adapter.notifyDataSetChanged();
                    tipsView.hideEmpty();
                    tipsView.hideLoadingFailed();
                    break;
                case 2:
                    ToastUtils.showToast(BasePageListActivity.this, "没有更多了！");
                    break;
                default:
                    // The failure tips cover the whole list only for a first-page reply that is
                    // code 3 or finds no rows. For example, a pull up failing with -1 over 20
                    // shown rows keeps those rows and only toasts the text.
                    if (page == 0 && (msg.arg1 == 3 || items.isEmpty())) {
                        items.clear();
                        adapter.notifyDataSetChanged();
                        tipsView.showStatus(true, msg.arg1, (String) msg.obj);
                    } else {
                        ToastUtils.showToast(BasePageListActivity.this, (String) msg.obj);
                    }
                    break;
            }
        }
    }
}
