/*
 * Shows the user's favorites, fetched with the stored oauth_token, in a pull-to-refresh list that
 * loads pageSize items per page and lets the user delete entries. Pull-down and pull-up start
 * FavoriteList requests. Each reply goes to a new ResultHandler, which reads the refreshing and
 * loadingMore flags to decide whether to replace or extend the favorites list, then clears both
 * flags and redraws. FavoritesAdapter renders that same list instance, so changes made here appear
 * only after notifyDataSetChanged. Delete taps go through FavoriteCancel with replies on
 * actionHandler, and a local broadcast marks the list for a reload at the next onResume.
 */
package cn.com.elrotor.mobile.wxhn.favorite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import cn.com.elrotor.mobile.wxhn.base.BaseSwipeBackActivity;
import cn.com.elrotor.mobile.wxhn.favorite.action.FavoriteCancel;
import cn.com.elrotor.mobile.wxhn.favorite.action.FavoriteList;
import cn.com.elrotor.mobile.wxhn.favorite.db.Favorite;
import cn.com.elrotor.mobile.wxhn.navigation.NewsNavigator;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.net.PreferenceHelper;
import cn.com.elrotor.xhncommon.tips.TipsController;
import cn.com.elrotor.xhncommon.tips.TipsView;
import cn.com.elrotor.xhncommon.util.FontTextView;
import cn.com.elrotor.xhncommon.util.ToastUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FavoritesActivity extends BaseSwipeBackActivity implements View.OnClickListener {


    /**
     * Top bar views, looked up by initCommonTopBar or initCommonTopBarWithResValue; they stay null
     * until one of those runs, and setupViews needs btn_left before it adds its click listener.
     */
    public ImageButton btn_left;

    public ImageButton btn_right;

    public FontTextView tvCenter;
    private PullToRefreshListView favoritesList;

    private FavoritesAdapter adapter;

    /**
     * Same object handed to FavoritesAdapter in setupViews; both handlers change it in place
     * rather than replacing it, which is what keeps the adapter's rows in step with it.
     */
    private List<Favorite> favorites = new ArrayList<Favorite>();

    private String[] latLng = new String[2];

    private String latitude;

    private String longitude;

    /**
     * loadingMore and refreshing are set when a request starts and both are cleared once
     * ResultHandler handles its reply; they tell that handler whether a success replaces or
     * extends the list.
     */
    private boolean loadingMore = false;

    private boolean refreshing = false;

    /**
     * Items per page; together with pageIndex it also gives the expected item count used by the
     * -99 rollback in ResultHandler.
     */
    private int pageSize = 10;

    // 刚进来就刷新，设置初始页码为0
    private int pageIndex = 0;
    // 没有更多数据时的页码
    private int noMorePage = -1;

    // 空数据提示
    private TipsView tipsView;

    // 刷新广播接收者
    private BroadcastReceiver refreshReceiver;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Cancels a favorite on the server when its row's delete icon is tapped; position is the
     * adapter position captured in getView, so it indexes favorites directly, and a negative value
     * is ignored.
     */
    private FavoritesAdapter.OnItemDeleteListener deleteListener = new FavoritesAdapter.OnItemDeleteListener() {
        @Override
        public void onItemDelete(View view, int position) {
            if (position > -1) {
                Favorite favorite = favorites.get(position);
                String newsID = favorite.newsID;
                String channelName = favorite.classId;
                // The cancel reply carries no row, so the favorite to drop is queued here until
                // actionHandler handles the result. HttpService answers one intent at a time, in
                // order, so each reply is for the oldest favorite queued.
                pendingDeletes.add(favorite);
                // The cancel request carries the stored token plus the favorite's newsID, classId
                // and zt, and its reply goes to actionHandler.
                FavoriteCancel.startCancelFavorite(FavoritesActivity.this, PreferenceHelper.getUserInfo(
                        FavoritesActivity.this, "oauth_token"), String.valueOf(newsID), channelName, String.valueOf(favorite.zt), new Messenger(actionHandler));
            }
        }
    };

    /**
     * FIFO of favorites awaiting a cancel reply, added to by deleteListener and polled by
     * actionHandler.
     */
    private LinkedList<Favorite> pendingDeletes = new LinkedList<Favorite>();

    private Handler actionHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Polled before the result is examined, so every reply, success or failure, consumes
            // one queued entry and later replies stay matched to their favorites.
            Favorite deleted = pendingDeletes.poll();
            switch (msg.arg1) {
                case 1:
                    ToastUtils.showToast(FavoritesActivity.this, (String) msg.obj);
                    // Found by content, because a refresh may have replaced or reordered the list
                    // between the delete tap and this reply.
                    if (favorites != null && favorites.remove(deleted)) {
                        adapter.notifyDataSetChanged();
                        if (favorites.size() == 0) {
                            tipsView.showEmpty(R.mipmap.bg_no_collection);
                        }
                    }
                    break;
                // -1 and -99 show a fixed failure toast and leave the list unchanged; other codes
                // do nothing beyond the dequeue above.
                case -1:
                case -99:
                    ToastUtils.showToast(FavoritesActivity.this, "操作失败！");
                    break;
                default:
                    break;
            }
        }
    };

    private PullToRefreshBase.OnRefreshListener2 refreshListener =
            new PullToRefreshBase.OnRefreshListener2() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                    // Pull-down stamps the header with the current date and time, marks a refresh
                    // and asks for page 0; the reply then replaces the whole list.
                    String label = DateUtils.formatDateTime(FavoritesActivity.this,
                            System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    refreshing = true;
                    requestFirstPage();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                    // pageIndex moves forward before the request, so the next page is asked for;
                    // ResultHandler steps it back on codes 2, -1 and 3, or on -99 when the list is
                    // not yet full. Example: with pageIndex 1, a pull-up requests page 2.
                    pageIndex++;
                    loadingMore = true;
                    FavoriteList.startLoadFavorites(FavoritesActivity.this, PreferenceHelper.getUserInfo(FavoritesActivity.this,
                            "oauth_token"), pageSize, pageIndex, new Messenger(new ResultHandler(FavoritesActivity.this)));
                }
            };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (favorites != null && favorites.size() > 0) {
                // id works as the index because FavoritesAdapter.getItemId returns the position.
                Favorite favorite = favorites.get((int) id);
                NewsNavigator.openItem(FavoritesActivity.this, favorite);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorites_activity);
        setupViews();
    }

    private void setupViews() {
        initCommonTopBarWithResValue("收藏", R.color.appColor, R.mipmap.icon_back_personal, 0);

        btn_left.setOnClickListener(this);
        favoritesList = (PullToRefreshListView) findViewById(R.id.favorites_list);
        // 设置双向拉动
        favoritesList.setMode(PullToRefreshBase.Mode.BOTH);
        ListView listView = favoritesList.getRefreshableView();
        listView.setOverscrollFooter(null);
        favoritesList.setOnRefreshListener(refreshListener);
        favoritesList.setOnItemClickListener(itemClickListener);
        adapter = new FavoritesAdapter(this, favorites, deleteListener);
        favoritesList.setAdapter(adapter);
        latLng = PreferenceHelper.getCurrentLatLng(this);
        latitude = latLng[0];
        longitude = latLng[1];
        // Retry calls setRefreshing(true), the same call used for the first load below.
        tipsView = new TipsController(this, favoritesList, new TipsController.OnRetryListener() {
            @Override
            public void onRetry() {
                // 重新刷新加载
                favoritesList.setRefreshing(true);
            }
        });
        // Set before the first setRefreshing so the first reply counts as a refresh and replaces
        // the list instead of appending to it.
        refreshing = true;
        // 首次请求手动刷新
        favoritesList.setRefreshing(true);
        // 注册刷新广播接收者
        registerRefreshReceiver();
    }
    /**
     * Same lookups as below, without changing icons or the title color.
     */
    public void initCommonTopBar(String centerText) {
        btn_left = (ImageButton) findViewById(R.id.common_left);
        btn_right = (ImageButton) findViewById(R.id.common_right);
        tvCenter = (FontTextView) findViewById(R.id.common_center);

        tvCenter.setText(centerText);
    }
    /**
     * Looks up the top bar views and applies title text and color; topTitleColor is a color
     * resource id, and a 0 icon id skips setImageResource so the layout's icon stays. Example:
     * setupViews passes 0 as rightResId, so only the left button changes.
     */
    public void initCommonTopBarWithResValue(String centerText, int topTitleColor,int leftResId,int rightResId) {

        btn_left = (ImageButton) findViewById(R.id.common_left);
        if(!(leftResId==0)){
            btn_left.setImageResource(leftResId);
        }
        btn_right = (ImageButton) findViewById(R.id.common_right);
        if(!(rightResId==0)){
            btn_right.setImageResource(rightResId);
        }
        tvCenter = (FontTextView) findViewById(R.id.common_center);

        tvCenter.setText(centerText);
        tvCenter.setTextColor(getResources().getColor(topTitleColor));
    }
    // 请求第一页
    private void requestFirstPage() {
        // Always page 0; how the reply is handled depends on refreshing, which the pull-down
        // caller sets first.
        FavoriteList.startLoadFavorites(this, PreferenceHelper.getUserInfo(this, "oauth_token"), pageSize, 0, new Messenger(new ResultHandler(this)));

    }

    /**
     * Redraws from the shared list and ends the pull-to-refresh indicator; ResultHandler calls
     * this after each reply it handles.
     */
    private void refreshUi() {
        adapter.notifyDataSetChanged();
        favoritesList.onRefreshComplete();
    }

    private void registerRefreshReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.com.elrotor.mobile.wxhn.refresh.shoucang.list");
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Only flags the reload; the refresh itself waits for the next onResume, even if
                // this screen is already in front.
                if (action.equals("cn.com.elrotor.mobile.wxhn.refresh.shoucang.list")) {
                    pendingRefresh = true;
                }
            }
        };
        // 注册广播接收者
        localBroadcastManager.registerReceiver(refreshReceiver, intentFilter);
    }

    private boolean pendingRefresh = false;

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before refreshing, so one broadcast causes one reload.
        if (pendingRefresh) {
            pendingRefresh = false;
            favoritesList.setRefreshing(true);
        }
        // Page start and resume are paired with the page end and pause calls in onPause.
        MobclickAgent.onPageStart("收藏夹");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("收藏夹");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The check also covers localBroadcastManager, which is set in the same method as the
        // receiver.
        if (refreshReceiver != null) {
            localBroadcastManager.unregisterReceiver(refreshReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_left:
                finish();
                break;
        }
    }

    /**
     * Static with a weak reference so a pending reply does not hold a finished activity; once the
     * activity is collected, the message is dropped. Each request creates its own instance.
     */
    private static class ResultHandler extends Handler {

        WeakReference<FavoritesActivity> activityRef;

        ResultHandler(FavoritesActivity host) {
            this.activityRef = new WeakReference(host);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null) {
                switch (msg.arg1) {
                    case 1:
                        if (activityRef.get().refreshing) {
                            // The page arrives as element 0 of the parcelable ArrayList stored
                            // under "list" and is cast to List<Favorite> without a check.
                            List<?> managedList = (List<?>) (msg.getData().getParcelableArrayList("list").get(0));
                            // A refresh clears and refills in place and resets pageIndex to 0; any
                            // other success appends the page.
                            activityRef.get().favorites.clear();
                            activityRef.get().favorites.addAll((List<Favorite>) managedList);
                            activityRef.get().pageIndex = 0;
                        } else {
                            List<?> toAdd = (List<?>) (msg.getData().getParcelableArrayList("list").get(0));
                            activityRef.get().favorites.addAll((List<Favorite>) toAdd);
                        }
                        break;

                    // -1 and 3 show the empty-collection tip and the message in msg.obj; a failed
                    // pull-up gives back its page number, and a failed refresh empties the list.
                    case -1:
                    case 3:
                        activityRef.get().tipsView.showEmpty(R.mipmap.bg_no_collection);
                        // 没数据，显示空提示
                        if (activityRef.get().loadingMore) {
                            activityRef.get().pageIndex--;
                        } else if (activityRef.get().refreshing) {
                            activityRef.get().favorites.clear();
                            activityRef.get().pageIndex = 0;
                        }
                        ToastUtils.showToast(activityRef.get(), (String) msg.obj);
                        break;
                    // 2 means no more pages: the pull-up's increment is undone and that page is
                    // kept in noMorePage. Example: pageIndex 3 after the pull-up drops to 2, and
                    // noMorePage becomes 2.
                    case 2:
                        activityRef.get().pageIndex--;
                        activityRef.get().noMorePage = activityRef.get().pageIndex;
                        ToastUtils.showToast(activityRef.get(), "没有更多了！");
                        break;
                    case -99:
                        if (activityRef.get().loadingMore) {
                            // Rolls back only when the list holds no more than pageSize *
                            // pageIndex items. Example: pageSize 10, pageIndex 2 after the
                            // pull-up, 20 items held: 20 <= 20, so pageIndex returns to 1.
                            if (activityRef.get().favorites.size() <= activityRef.get().pageSize * activityRef.get().pageIndex) {
                                // 页数减一
                                activityRef.get().pageIndex--;
                            }
                        }
                        ToastUtils.showToast(activityRef.get(), (String) msg.obj);
                        break;
                    default:
                        break;
                }
                // Both flags are cleared together before the redraw, whatever the code was.
                if (activityRef.get().loadingMore || activityRef.get().refreshing) {
                    activityRef.get().loadingMore = false;
                    activityRef.get().refreshing = false;
                }
                activityRef.get().refreshUi();
            }
        }
    }
}
