/*
 * Shows a paged, pull-to-refresh news list for one column, chosen from the leader or subscription
 * item in the arguments. A pull-down asks NewsListSync for page 0 and a pull-up for the next
 * pageIndex; each answer comes back as a Message to LoadResultHandler through a Messenger. The
 * handler replaces or appends newsList, corrects pageIndex, ends the spinner and sets the tips
 * status. The flags hasMore, isLoading, loadingMore, firstLoad and updateTipShown carry the state
 * between the refresh callbacks, loadData and that handler. Clicks mark items read and open them,
 * and onDestroyView takes apart the inflated view tree.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangzheng;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.elrotor.mobile.wxhn.base.BaseFragment;
import cn.com.elrotor.mobile.wxhn.navigation.NewsNavigator;
import cn.com.elrotor.mobile.wxhn.news.detail.NewsListSync;
import cn.com.elrotor.mobile.wxhn.news.db.News_list;
import cn.com.elrotor.mobile.wxhn.news.db.dingyue.Dingyue_list;
import cn.com.elrotor.mobile.wxhn.news.db.xiangzheng.XZ_leader;
import cn.com.elrotor.mobile.wxhn.news.list.NewsListAdapter;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.net.PreferenceHelper;
import cn.com.elrotor.xhncommon.tips.TipsController;
import cn.com.elrotor.xhncommon.tips.TipsView;
import cn.com.elrotor.xhncommon.util.CommonUtils;
import cn.com.elrotor.xhncommon.util.LogUtils;
import cn.com.elrotor.xhncommon.util.ToastUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 新闻列表Fragment
 */
public class XiangzhengListFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener {

    /**
     * Also the key under which the last refresh time is saved and read back for the pull-down
     * label.
     */
    private String columnId = "0";
    NewsListAdapter adapter;
    /**
     * Changed only in place with clear and addAll, followed by notifyDataSetChanged on the adapter
     * built from it.
     */
    List<News_list> newsList = new ArrayList<>();
    private ImageButton findNewButton;
    /**
     * True until the first load result arrives; while it is true, a result with arg1 0 leaves the
     * list untouched.
     */
    private boolean firstLoad = true;
    private TipsView tipsHelper;
    /**
     * Lets the new-news button appear at most once between pull-downs; the pull-down callback
     * resets it.
     */
    private boolean updateTipShown = false;

    private XZ_leader leader;
    /**
     * Set when scrolling triggers loadMore so that further scroll events do not trigger it again;
     * only a result with arg1 1 clears it.
     */
    private boolean loadingMore = false;
    private String title;
    private boolean showSearch;//是否展示搜索

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read without a null check, so the fragment must be created with an arguments Bundle.
        Bundle args = getArguments();
        // A leader (LeaderDetailAdapter) or the section's channel (XiangzhengFragment) sets the
        // column. Otherwise columnId stays "0" and title stays null.
        Serializable serializableExtra = args.getSerializable("dingyue_indicator");
        if (serializableExtra instanceof XZ_leader) {
            leader = (XZ_leader) serializableExtra;
            columnId = leader.getDid();
            this.title = leader.getTitle();
        } else if (serializableExtra instanceof Dingyue_list) {
            columnId = String.valueOf(((Dingyue_list) serializableExtra).getClassid());
            this.title = ((Dingyue_list) serializableExtra).getTitle();
        }
        // Search space is shown unless the caller passes false.
        showSearch = args.getBoolean("show_search", true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new view each time: onDestroyView empties and lets go of the last one.
        contentView = inflater.inflate(R.layout.fragment_news_list, container, false);
        findNewButton = (ImageButton) contentView.findViewById(R.id.linear_find_new);
        pullListView = (PullToRefreshListView) contentView.findViewById(R.id.pull_refresh_list);
        getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findNewButton.setOnClickListener(this);
        if (showSearch) {
            pullListView.setSearchHeight((int) getResources().getDimension(R.dimen.x35));
        }
        // BOTH enables pull from the top and from the bottom, which drive the two callbacks of
        // refreshListener.
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullListView.getRefreshableView().setOverscrollFooter(null);
        pullListView.setOnRefreshListener(refreshListener);
        pullListView.setOnItemClickListener(itemClickListener);
        listView = pullListView.getRefreshableView();
        // On older platform versions a header must be added before setAdapter. The header also
        // shifts list positions by one, which is why the click listener works from the row id
        // rather than the position.
        listView.addHeaderView(createHeadView());
        if (headContentLayout != null) {
            headContentLayout.setVisibility(View.GONE);
        }

        adapter = new NewsListAdapter(getContext(), newsList, itemShowListener);
        pullListView.setAdapter(adapter);
        // When a row leaves the screen into the scrap heap, its bitmaps are released and its
        // drawables cleared, according to which holder type its tag carries. Rows whose tag
        // matches none of these types are left as they are.
        pullListView.getRefreshableView().setRecyclerListener(
                new AbsListView.RecyclerListener() {
                    @Override
                    public void onMovedToScrapHeap(View view) {
                        if (view.getTag() instanceof NewsListAdapter.VideoHolder) {
                            NewsListAdapter.VideoHolder holder = (NewsListAdapter.VideoHolder) view.getTag();
                            CommonUtils.recycleImageBitmap(holder.videoImage);
                            holder.videoImage.setImageDrawable(null);
                        } else if (view.getTag() instanceof NewsListAdapter.ThumbHolder) {
                            NewsListAdapter.ThumbHolder holder = (NewsListAdapter.ThumbHolder) view.getTag();
                            CommonUtils.recycleImageBitmap(holder.image);
                            holder.image.setImageDrawable(null);
                        } else if (view.getTag() instanceof NewsListAdapter.AtlasHolder) {
                            NewsListAdapter.AtlasHolder holder = (NewsListAdapter.AtlasHolder) view.getTag();
                            CommonUtils.recycleImageBitmap(holder.image1);
                            CommonUtils.recycleImageBitmap(holder.image2);
                            CommonUtils.recycleImageBitmap(holder.image3);
                            holder.image1.setImageDrawable(null);
                            holder.image2.setImageDrawable(null);
                            holder.image3.setImageDrawable(null);
                        } else if (view.getTag() instanceof NewsListAdapter.AdHolder) {
                            NewsListAdapter.AdHolder holder = (NewsListAdapter.AdHolder) view.getTag();
                            CommonUtils.recycleImageBitmap(holder.background);
                            holder.background.setImageDrawable(null);
                        } else if (view.getTag() instanceof NewsListAdapter.SubHolder) {
                            NewsListAdapter.SubHolder holder = (NewsListAdapter.SubHolder) view.getTag();
                            CommonUtils.recycleImageBitmap(holder.image);
                            holder.image.setImageDrawable(null);
                        } else if (view.getTag() instanceof NewsListAdapter.BigImgHolder) {
                            NewsListAdapter.BigImgHolder holder = (NewsListAdapter.BigImgHolder) view.getTag();
                            CommonUtils.recycleImageBitmap(holder.image);
                            holder.image.setImageDrawable(null);
                        }
                    }
                }
        );
        pullListView.setOnScrollListener(this);
        // Shows empty or error status over the list. Retry simply starts another refresh.
        tipsHelper = new TipsController(getContext(), pullListView, new TipsController.OnRetryListener() {
            @Override
            public void onRetry() {
                pullListView.setRefreshing(true);
            }
        });
        //请求网络
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Starts the first refresh 100 ms after setup, which goes through refreshListener
                // and loadData.
                pullListView.setRefreshing();
            }
        }, 100);
    }

    private PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            // With no context the fragment is detached, and nothing is loaded.
            if (getContext() != null) {
                String label = DateUtils.formatDateTime(getContext().getApplicationContext(), PreferenceHelper.getNewsRefreshTime(getContext(), columnId),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // 显示最后更新的时间
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // hasMore true marks the request as a page-0 reload; loadData and
                // LoadResultHandler both branch on it.
                hasMore = true;
                updateTipShown = false;
                loadData();
            }
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            // The page is advanced before the request. LoadResultHandler steps it back when the
            // result is "no more" (arg1 2) or a failure.
            pageIndex++;
            // Marks a pull-up so that a failure result knows pageIndex was advanced.
            isLoading = true;
            loadData();
        }
    };

    private NewsListAdapter.ItemActionListener itemShowListener = new NewsListAdapter.ItemActionListener() {
        @Override
        public void onItemAction(int position, boolean ifRemoveItem) {
            if (newsList != null && newsList.size() > 0) {
                // Stores the flag on the item, persists it through NewsListSync, then redraws.
                newsList.get(position).isShow = ifRemoveItem;
                NewsListSync.updateNews(getContext(), newsList.get(position));
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new DebouncedItemClickListener() {
        @Override
        public void onItemClicked(View view, long id) {
            // The header row gets id -1 from the header-wrapping adapter, and this range check
            // rejects it along with any stale id.
            if (newsList != null && newsList.size() > 0 && (int) id >= 0 && (int) id < newsList.size()) {
                final News_list news = newsList.get((int) id);
                final int position = (int) id;
                // Marked read before opening, so the row looks read when the user returns.
                PreferenceHelper.markNewsRead(getActivity(), news.newsID);
                // Each item type's layout names its title view differently, so the type picks the
                // id to recolour. Types outside 0–6 keep their colour but still open.
                switch (news.getItemType()) {
                    case 0:
                        TextView singleTitle = (TextView) view.findViewById(R.id.list_item_text_title);
                        singleTitle.setTextColor(getResources().getColor(R.color.news_read_color));
                        break;
                    case 1:
                        TextView singleSTitle = (TextView) view.findViewById(R.id.list_item_thumb_title);
                        singleSTitle.setTextColor(getResources().getColor(R.color.news_read_color));
                        break;
                    case 2:
                        TextView threeImageTitle = (TextView) view.findViewById(R.id.list_item_atlas_title);
                        threeImageTitle.setTextColor(getResources().getColor(R.color.news_read_color));
                        break;
                    case 3:
                        TextView newestTitle = (TextView) view.findViewById(R.id.list_item_atlas_title);
                        newestTitle.setTextColor(getResources().getColor(R.color.news_read_color));
                        break;
                    case 4:
                        TextView videoTitle = (TextView) view.findViewById(R.id.list_item_thumb_title);
                        videoTitle.setTextColor(getResources().getColor(R.color.news_read_color));
                        break;
                    case 5:
                        TextView lianwenTitle = (TextView) view.findViewById(R.id.list_item_atlas_title);
                        lianwenTitle.setTextColor(getResources().getColor(R.color.news_read_color));
                        break;
                    case 6:
                        TextView adTitle = (TextView) view.findViewById(R.id.list_item_title);
                        adTitle.setTextColor(getResources().getColor(R.color.news_read_color));
                        break;
                }
                NewsNavigator.openItem(getActivity(), news);
                if (adapter != null) {
                    // One second after opening, the hit count for the same position is refreshed
                    // on the clicked row view captured here.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adapter.updateHits(position, news.hits, view);
                        }
                    }, 1000);
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_find_new:
                //请求网络
                scrollToTop();
                pullListView.setRefreshing();
                findNewButton.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //计算最后可见条目的索引
        LogUtils.logInfoMessage("firstVisibleItem = " + firstVisibleItem + "----visibleItemCount = " + visibleItemCount + "----totalItemCount = " + totalItemCount);
        // Auto-loading starts only once the list holds at least 10 items, one full page at
        // pageSize 10.
        if (newsList.size() >= 10) {
            int lastVisibleIndex = firstVisibleItem + visibleItemCount;
            // Example: firstVisibleItem 5 and visibleItemCount 8 give 13; with totalItemCount 13
            // (headers included) the bottom is reached and loadMore runs once.
            if (lastVisibleIndex >= totalItemCount
                    && totalItemCount > 0 && !pullListView.isRefreshing() && !loadingMore) {
                //加载更多
                LogUtils.logInfoMessage("滚动到底部自动加载");
                loadingMore = true;
                pullListView.loadMore();
            }
        }
    }

    /**
     * Static and weakly referenced, so the 10-second delayed message does not keep a destroyed
     * fragment alive. Message what 1 hides the button.
     */
    private static class ButtonHideHandler extends Handler {
        WeakReference<XiangzhengListFragment> fragmentRef;

        ButtonHideHandler(XiangzhengListFragment fragment) {
            this.fragmentRef = new WeakReference<XiangzhengListFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (fragmentRef.get() != null && msg.what == 1) {
                fragmentRef.get().findNewButton.setVisibility(View.GONE);
            }
        }
    }

    private class LoadResultHandler extends Handler {
        WeakReference<XiangzhengListFragment> fragmentRef;

        LoadResultHandler(XiangzhengListFragment fragment) {
            this.fragmentRef = new WeakReference<XiangzhengListFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the fragment is gone or detached, the result is dropped and no flags are reset.
            if (fragmentRef.get() != null && fragmentRef.get().getContext() != null) {
                super.handleMessage(msg);
                // arg1 is the result code: 1 loaded, 0 loaded without the usual handling, 2 no
                // more pages, -1 and -99 failure with the text in obj.
                switch (msg.arg1) {
                    case 1: {//刷新完成
                        // hasMore is set only by a pull-down refresh and cleared after every
                        // result. Here it means the reply is for page 0, so it replaces the list
                        // and resets pageIndex.
                        if (fragmentRef.get().hasMore) {
                            // The rows travel in the Bundle as a parcelable list whose first
                            // element is the List of News_list.
                            List tmp = msg.getData().getParcelableArrayList("list");
                            List<News_list> list = (List<News_list>) tmp.get(0);
                            fragmentRef.get().newsList.clear();
                            fragmentRef.get().newsList.addAll(list);
                            fragmentRef.get().pageIndex = 0;
                            fragmentRef.get().adapter.notifyDataSetChanged();
                            // Saves the time that the pull-down label shows for this column.
                            PreferenceHelper.setNewsRefreshTime(fragmentRef.get().getContext(), fragmentRef.get().columnId, System.currentTimeMillis());
                        } else {
                            List tmp = msg.getData().getParcelableArrayList("list");
                            List<News_list> list = (List<News_list>) tmp.get(0);
                            // A pull-up result is appended after the rows already shown.
                            fragmentRef.get().newsList.addAll(list);
                            fragmentRef.get().adapter.notifyDataSetChanged();
                            String desc = (String) msg.obj;
                            // The button appears only when obj equals the update notice text, the
                            // tip has not been shown since the last pull-down, and the button is
                            // hidden. It then hides itself after 10000 ms.
                            if (!TextUtils.isEmpty(desc) && desc.equals("新闻有更新！") &&
                                    !fragmentRef.get().updateTipShown && fragmentRef.get().findNewButton.getVisibility() == View.GONE) {
                                fragmentRef.get().updateTipShown = true;
                                fragmentRef.get().findNewButton.setVisibility(View.VISIBLE);
                                ButtonHideHandler buttonHideHandler = new ButtonHideHandler(fragmentRef.get());
                                buttonHideHandler.sendEmptyMessageDelayed(1, 10000);
                            }
                        }
                        fragmentRef.get().loadingMore = false;
                    }
                    break;
                    case 0: {
                        // Applied only as a page-0 reload after the first result has come in.
                        if (fragmentRef.get().hasMore && !fragmentRef.get().firstLoad) {
                            List tmp = msg.getData().getParcelableArrayList("list");
                            List<News_list> list = (List<News_list>) tmp.get(0);
                            fragmentRef.get().newsList.clear();
                            fragmentRef.get().newsList.addAll(list);
                            fragmentRef.get().pageIndex = 0;
                            fragmentRef.get().adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                    case 2: {//加载完成  没有更多新闻
                        // Undoes the pull-up advance; for example, a pull-up from page 1 to 2 that
                        // finds nothing leaves pageIndex and currentPage at 1.
                        fragmentRef.get().pageIndex--;
                        fragmentRef.get().currentPage = fragmentRef.get().pageIndex;
                        ToastUtils.showToast(fragmentRef.get().getContext(),"没有更多了！");
                    }
                    break;
                    case -1:
                    case -99: {//刷新失败
                        // isLoading is set only by a pull-up, so only then was pageIndex advanced
                        // and needs stepping back.
                        if (fragmentRef.get().isLoading) {
                            fragmentRef.get().pageIndex--;
                        }
                        ToastUtils.showToast(fragmentRef.get().getContext(),(String) msg.obj);
                    }
                    break;
                }
                // Every handled result clears the request flags and ends the spinner, so the next
                // pull starts from a known state.
                fragmentRef.get().isLoading = false;
                fragmentRef.get().hasMore = false;
                fragmentRef.get().pullListView.onRefreshComplete();
                fragmentRef.get().firstLoad = false;
                // With no rows the tips view takes over the screen to show the code and message;
                // otherwise it gets the same code and message with the list still showing.
                if (fragmentRef.get().newsList.size() == 0) {
                    fragmentRef.get().tipsHelper.showStatus(true, msg.arg1, (String) msg.obj);
                } else {
                    fragmentRef.get().tipsHelper.showStatus(false, msg.arg1, (String) msg.obj);
                }
            }
        }
    }


    /**
     * Starts a load for columnId. A pull-down (hasMore true) asks for page 0 and a pull-up asks
     * for pageIndex. The reply always arrives later on LoadResultHandler, while rows returned
     * directly are applied here at once.
     */
    private void loadData() {
        if (hasMore) {
            if (newsList != null && newsList.size() > 0) {
                // With rows already shown, the reload only sends the request and waits for the
                // handler to replace the list.
                NewsListSync.loadNewsList(getContext(), columnId, pageSize, 0, new Messenger(new LoadResultHandler(this)));
            } else {
                newsList.clear();
                newsList.addAll(NewsListSync.loadNewsList(getContext(), columnId, pageSize, 0, new Messenger(new LoadResultHandler(this))));
                adapter.notifyDataSetChanged();
            }
        } else {
            List<News_list> tmp = NewsListSync.loadNewsList(getContext(), columnId, pageSize,
                    pageIndex,  new Messenger(new LoadResultHandler(this)));
            // Returned rows are appended only while the list holds fewer than pageIndex full
            // pages; with pageSize 10 and pageIndex 2 that means fewer than 20 rows.
            if (tmp != null && newsList.size() < pageSize * pageIndex) {
                newsList.addAll(tmp);
                adapter.notifyDataSetChanged();
            }
        }
        // Set after the call, so the first request uses whatever pageSize held before; every later
        // one uses 10.
        pageSize = 10;
    }

    public void scrollToTop() {
        // With an empty list there is nothing to scroll to.
        if (newsList.size() > 0) {
            pullListView.setSelection(0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Breaks the links between drawables and views in the tree, then lets go of the root so
        // the next onCreateView starts fresh.
        unbindViews(contentView);
        contentView = null;
    }

    private void unbindViews(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        // AdapterView subclasses throw on removeAllViews, so they are neither emptied nor walked
        // into.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            // Children are unbound first because removeAllViews would leave nothing to walk.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindViews(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    /**
     * Drops item clicks that come within one second of the last accepted click.
     */
    public abstract class DebouncedItemClickListener implements AdapterView.OnItemClickListener {

        public static final int CLICK_INTERVAL_MS = 1000;
        private long lastClickTime = 0;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            long currentClickTime = Calendar.getInstance().getTimeInMillis();
            // Example: accepted at 1000 ms, a click at 1800 (800 ms later) is dropped and one at
            // 2100 (1100 ms later) is accepted. Dropped clicks do not move lastClickTime.
            if (currentClickTime - lastClickTime > CLICK_INTERVAL_MS) {
                lastClickTime = currentClickTime;
                // Only the row view and its id are passed on, because the click handler indexes
                // newsList by id.
                onItemClicked(view, id);
            }
        }

        public abstract void onItemClicked(View view, long id);
    }
}
