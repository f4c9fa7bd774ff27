/*
 * Runs one news channel screen: the constructor builds the list, the optional banner and city
 * headers, and then posts an automatic refresh. Pull-down sets refreshing and pull-up advances
 * pageIndex; both call loadNews. loadNews asks NewsListLoader for a page and uses the list it
 * returns at once, while replies sent to listHandler later replace or extend newsList according to
 * msg.arg1. Ads follow a parallel path from NewsAdRepository through adHandler into refreshBanner
 * and setupBanner. The flags refreshing, loadingMore and loading, together with pageIndex, are
 * shared by these paths, and listHandler clears the first two after every reply.
 */
package cn.com.elrotor.mobile.wxhn.news.common;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.bingoogolapple.bgabanner.model.BannerModel;
import cn.com.elrotor.mobile.wxhn.navigation.NewsNavigator;
import cn.com.elrotor.mobile.wxhn.news.data.NewsAdRepository;
import cn.com.elrotor.mobile.wxhn.news.data.NewsListLoader;
import cn.com.elrotor.mobile.wxhn.news.data.SubscriptionManager;
import cn.com.elrotor.mobile.wxhn.news.db.News_ad;
import cn.com.elrotor.mobile.wxhn.news.db.News_list;
import cn.com.elrotor.mobile.wxhn.news.db.dingyue.Dingyue_list;
import cn.com.elrotor.mobile.wxhn.news.dingyue.DingyueActivity;
import cn.com.elrotor.mobile.wxhn.news.list.NewsListAdapter;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.net.PreferenceHelper;
import cn.com.elrotor.xhncommon.tips.TipsController;
import cn.com.elrotor.xhncommon.tips.TipsView;
import cn.com.elrotor.xhncommon.util.CommonUtils;
import cn.com.elrotor.xhncommon.util.LogUtils;
import cn.com.elrotor.xhncommon.util.ToastUtils;
import cn.finalteam.toolsfinal.StringUtils;

import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives one news channel screen: a pull-to-refresh list, an optional ad banner header and, for
 * city subscriptions, a city header. The fillBannerItem and onBannerItemClick overrides below serve as the banner's adapter and
 * delegate callbacks.
 */
public class NewsListController
        implements View.OnClickListener,
        BGABanner.Adapter, BGABanner.Delegate {

    /**
     * Set to null by detachContext, after which listHandler, adHandler and the pull-down listener
     * ignore their events.
     */
    private Context context;
    private View rootView;
    private boolean showSearch;
    private String cityId;
    private String lboUrl;
    private String cityTitle;

    private ImageButton findNewButton;
    private PullToRefreshListView listView;
    /**
     * Passed unchanged to every NewsListLoader.loadNewsList call.
     */
    private int listType = 0;
    /**
     * Written only when listHandler gets arg1 2, where it takes the pageIndex left after the
     * rollback.
     */
    public int lastLoadedPage = DEFAULT_LAST_PAGE;
    /**
     * Zero-based page index. Pull-up increments it before loading, and a refresh reply resets it
     * to 0. A failed load-more or a "no more" reply (arg1 2) decrements it.
     */
    public int pageIndex = 0;
    public int pageSize = 10;
    public boolean loadingMore = false;
    public boolean refreshing = false;
    private ArrayList<News_ad> adList = new ArrayList<>();
    /**
     * The adapter is built on this same list instance, so the code changes it in place and calls
     * notifyDataSetChanged rather than replacing it.
     */
    private List<News_list> newsList = new ArrayList<>();

    private NewsHeadHolder headerHolder;
    private ViewPagerAdapter bannerAdapter;
    private NewsListAdapter newsAdapter;
    private TipsView tipsHelper;
    /**
     * Cleared on each pull-down, so the "news updated" button can appear at most once per refresh
     * cycle.
     */
    private boolean updateTipShown = false;
    private NewsCallback scrollCallback;

    private LinearLayout cityHeader;
    private ImageView cityImage;
    private TextView cityName;

    /**
     * True only when the stored subscription passes DingyueUtils.isCityType, which is also when
     * the city header is added.
     */
    private boolean cityMode = false;

    /**
     * The constructor runs all view setup at once, so rootView must already contain the button and
     * the pull-to-refresh list.
     */
    public NewsListController(Context context, View rootView, boolean showSearch, String cityId, String lboUrl, int type) {
        this.context = context;
        this.rootView = rootView;
        this.showSearch = showSearch;
        this.cityId = cityId;
        this.lboUrl = lboUrl;
        listType = type;

        initView();
    }

    public void setScrollListener(NewsCallback callback) {
        scrollCallback = callback;
    }

    public boolean isCityMode() {
        return cityMode;
    }

    public void pauseBanner() {
        if (headerHolder.adBanner != null) {
        }
    }

    public void resumeBanner() {
        if (headerHolder.adBanner != null) {
        }
    }

    public void detachContext() {
        context = null;
    }

    /**
     * Tells the callback to start once the first visible row is at position 6 or below it, and to
     * finish above that. For example, a first visible position of 7 calls onStart and 3 calls
     * onFinish. Header rows count toward the position.
     */
    public void checkScrollPosition() {
        if (scrollCallback != null) {
            if (listView.getRefreshableView().getFirstVisiblePosition() >= 6) {
                scrollCallback.onStart();
            } else {
                scrollCallback.onFinish();
            }
        }
    }

    public void scrollToTop() {
        if (listView != null) {
            // From 20 rows or more away, the list jumps straight to position 1 so that the smooth
            // scroll that follows covers only a short distance.
            if (listView.getRefreshableView().getFirstVisiblePosition() >=20 ) {
                listView.getRefreshableView().setSelection(1);
                listView.getRefreshableView().smoothScrollToPosition(1);
            } else {
                listView.getRefreshableView().smoothScrollToPosition(1);
            }
        }
    }

    private void initView() {

        findNewButton = (ImageButton) rootView.findViewById(R.id.linear_find_new);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);

        // Setup imageButton and listener
        findNewButton.setOnClickListener(this);

        // Need search
        if (showSearch) {
            listView.setSearchHeight((int) context.getResources().getDimension(R.dimen.x35));
        }

        // Setup listener
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.getRefreshableView().setOverscrollFooter(null);
        listView.setOnRefreshListener(refreshListener);

        // Setup item click action
        listView.setOnItemClickListener(itemClickListener);

        // cityId must be a decimal integer string. The lookup below parses it with
        // Integer.parseInt, which throws on anything else, including null.
        final Dingyue_list cityInfo = SubscriptionManager.findById(context, Integer.parseInt(cityId));

        // Head view, for the banner id that loadNews will use: the subscription's own, if stored
        headerHolder = new NewsHeadHolder(context);
        // The banner header is added only when some ad URL exists: the stored subscription's lbo
        // if a subscription was found, and otherwise the constructor's lboUrl.
        if (!StringUtils.isEmpty(cityInfo != null ? cityInfo.getLbo() : lboUrl)) {
            listView.getRefreshableView().addHeaderView(headerHolder.inflate());
        } else {
            if (headerHolder.headContentLayout != null) {
                headerHolder.headContentLayout.setVisibility(View.GONE);
            }
        }

        //city type view begin
        if (null != cityInfo) {
            // A found subscription replaces lboUrl even when its lbo is empty, which keeps
            // loadNews consistent with the header decision above: no header means no ad request.
            lboUrl = cityInfo.getLbo();
            cityTitle = cityInfo.getTitle();
            if (DingyueUtils.isCityType(cityInfo)) {
                cityMode = true;
                cityHeader = (LinearLayout) View.inflate(context, R.layout.header_city_layout, null);
                cityImage = (ImageView)cityHeader.findViewById(R.id.city_img);
                cityName = (TextView)cityHeader.findViewById(R.id.city_name);
                if(!TextUtils.isEmpty(cityTitle)) {
                    cityName.setText(cityTitle + " ");
                }
                if (!TextUtils.isEmpty(cityInfo.getImage())) {
                    cityImage.setVisibility(View.VISIBLE);
                    Glide.with(context).load(cityInfo.getImage()).crossFade().into(cityImage);
                } else {
                    cityImage.setVisibility(View.GONE);
                }
                cityHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //进入频道选择
                        Intent intent = new Intent(context, DingyueActivity.class);
                        // The header is only built for city types, so getCityLevel here returns 1
                        // or 2, and each level selects one extra for DingyueActivity.
                        if (DingyueUtils.getCityLevel(cityInfo) == 1) {
                            intent.putExtra("isCity", true);
                        } else if (DingyueUtils.getCityLevel(cityInfo) == 2) {
                            intent.putExtra("isCounty", true);
                        }
                        context.startActivity(intent);
                        com.umeng.analytics.MobclickAgent.onEvent(context, "CITY_SELECTOR_CLICK");
                    }
                });
                // The city header is added after the banner header, so it sits below the banner.
                listView.getRefreshableView().addHeaderView(cityHeader);
            }
        }

        //city type view end

        // Adapter
        newsAdapter = new NewsListAdapter(context, newsList, itemListener);
        // Both headers are added before setAdapter, because ListView on Android releases before
        // 4.4 rejects addHeaderView once an adapter is set.
        listView.setAdapter(newsAdapter);

        // Fix image leaking
        listView.getRefreshableView().setRecyclerListener(new AbsListView.RecyclerListener() {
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
        });

        // New tips helper
        tipsHelper = new TipsController(context, listView,
                new TipsController.OnRetryListener() {
                    @Override
                    public void onRetry() {
                        // A retry goes through the same pull-down refresh path as a user pull.
                        listView.setRefreshing(true);
                    }
                });

        // Auto refresh
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setRefreshing();
            }
        }, 100);
        initScrollListener();
    }

    /**
     * Holds the most recent scroll state, so onScroll only calls checkScrollPosition while the
     * user drags or flings.
     */
    public int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    private boolean autoLoad = true;

    private void initScrollListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int newState) {
                scrollState = newState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                LogUtils.logInfoMessage("firstVisibleItem = " + firstVisibleItem + "----visibleItemCount = " + visibleItemCount + "----totalItemCount = " + totalItemCount);
                //自动加载更多
                if (newsList.size() >= 10 && firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount > 0) {
                    if (!listView.isRefreshing() && !loading) {
                        LogUtils.logInfoMessage("滚动到底部自动加载");
                        loading = true;
                        listView.loadMore();//自动激活加载更多
                    }
                }
                if (scrollCallback != null && (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                        || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)) {
                    checkScrollPosition();
                }
            }
        });

    }

    /**
     * Uses refreshing to choose between reloading page 0 and loading page pageIndex. On a refresh
     * it also requests ads when an ad URL is set.
     */
    private void loadNews() {
        if (refreshing) {

            if (!TextUtils.isEmpty(lboUrl)) {
                // adList is replaced by the returned list and drawn at once. adHandler may later
                // refill it in place when a reply arrives.
                adList = NewsAdRepository.requestNewsAds(context, lboUrl, new Messenger(adHandler));
                refreshBanner();
            }
            // With items already shown, the returned list is ignored, so the old items stay
            // visible until listHandler replaces them. An empty list is filled immediately from
            // the return value.
            if (newsList != null && newsList.size() > 0) {
                NewsListLoader.loadNewsList(context, cityId, pageSize, 0, new Messenger(listHandler), listType);
            } else {
                newsList.clear();
                newsList.addAll(NewsListLoader.loadNewsList(context, cityId, pageSize, 0, new Messenger(listHandler), listType));
                newsAdapter.notifyDataSetChanged();
            }

        } else {
            List<News_list> requestList = NewsListLoader.loadNewsList(context, cityId, pageSize, pageIndex, new Messenger(listHandler), listType);
            if (requestList != null) {
                // The returned page is appended only while the list holds fewer items than the
                // pages so far. For example, with pageSize 10 and pageIndex 1 it is appended only
                // when there are fewer than 20 items.
                if (newsList.size() < pageSize * (pageIndex + 1)) {
                    newsList.addAll(requestList);
                    newsAdapter.notifyDataSetChanged();
                }
            }
        }
        // Restores pageSize to 10 after every load, undoing any change made through the public
        // field.
        pageSize = 10;
    }

    private void refreshBanner() {
        if (adList != null && adList.size() > 0) {
            headerHolder.bannerNullView.setVisibility(View.GONE);
            setupBanner();
        } else {
            headerHolder.bannerNullView.setVisibility(View.VISIBLE);
        }
    }

    private void onAdSelected(int position) {
    }

    private static final int DEFAULT_LAST_PAGE = -1;
    private boolean loading;
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            if (context != null) {
                // The label shows the time saved for this cityId, which listHandler updates only
                // after a successful refresh reply (arg1 1).
                String label = DateUtils.formatDateTime(
                        context.getApplicationContext(),
                        PreferenceHelper.getNewsRefreshTime(context, cityId),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                refreshing = true;
                updateTipShown = false;
                loadNews();
            }
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // The increment happens before loading; listHandler rolls it back on an error while
            // loading more, or on arg1 2.
            pageIndex++;
            loadingMore = true;
            loadNews();
        }
    };

    /**
     * Reads msg.arg1 as a result code. For 0 and 1, the Bundle's "list" is a parcelable array list
     * whose first element is the page. 0 and 1 replace the list on refresh, and 1 also saves the
     * refresh time. On load-more, 1 appends and may show the update button. -99 and -1 show
     * msg.obj as an error, and 2 means there are no more pages.
     */
    private Handler listHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (context != null) {
                super.handleMessage(msg);
                switch (msg.arg1) {
                    case 0:
                        if (refreshing) {

                            List<News_list> requestList = (List<News_list>) msg.getData().getParcelableArrayList("list").get(0);
                            newsList.clear();
                            newsList.addAll(requestList);
                            pageIndex = 0;
                            newsAdapter.notifyDataSetChanged();
                        }

                        loading = false;
                        break;
                    case 1:
                        if (refreshing) {
                            List<News_list> requestList = (List<News_list>) msg.getData().getParcelableArrayList("list").get(0);
                            newsList.clear();
                            newsList.addAll(requestList);
                            pageIndex = 0;
                            newsAdapter.notifyDataSetChanged();
                            //更新刷新时间
                            PreferenceHelper.setNewsRefreshTime(context, cityId, System.currentTimeMillis());
                        } else {

                            List<News_list> requestList = (List<News_list>) msg.getData().getParcelableArrayList("list").get(0);
                            newsList.addAll(requestList);
                            newsAdapter.notifyDataSetChanged();

                            String info = (String) msg.obj;
                            if (!TextUtils.isEmpty(info)) {
                                if (info.equals("新闻有更新！")) {
                                    if (!updateTipShown && findNewButton.getVisibility() == View.GONE) {
                                        updateTipShown = true;
                                        findNewButton.setVisibility(View.VISIBLE);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                findNewButton.setVisibility(View.GONE);
                                            }
                                        }, 10000);
                                    }
                                }
                            }
                        }
                        loading = false;
                        break;
                    // There is no break here, so -99 is handled exactly like -1.
                    case -99:

                    case -1:
                        // Only a load-more changed pageIndex, so only a load-more undoes it. A
                        // failed refresh leaves it alone.
                        if (loadingMore)
                            pageIndex--;
                        ToastUtils.showToast(
                                context, (String) msg.obj);
                        loading = false;
                        break;
                    case 2:
                        // Rolls back the pull-up increment in every case. For example, pageIndex 3
                        // becomes 2, and lastLoadedPage becomes 2.
                        pageIndex--;
                        lastLoadedPage = pageIndex;
                        ToastUtils.showToast(context, "没有更多了！");
                        break;
                }
                // This runs after every arg1 value, including unlisted ones, ending the refresh
                // spinner and clearing both mode flags.
                loadingMore = false;
                refreshing = false;
                listView.onRefreshComplete();
                // The tips view gets true only when the list is still empty after the reply,
                // together with the same code and message.
                if (newsList.size() == 0)
                    tipsHelper.showStatus(true, msg.arg1, (String) msg.obj);
                else
                    tipsHelper.showStatus(false, msg.arg1, (String) msg.obj);
            }
        }
    };

    /**
     * Handles ad replies: 1 refills adList in place and redraws the banner, -1 and 3 hide the
     * header content, and any other code leaves it visible.
     */
    private Handler adHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (context != null) {
                // Making the header content visible before the switch means that only codes -1 and
                // 3 end with it hidden.
                headerHolder.headContentLayout.setVisibility(View.VISIBLE);
                switch (msg.arg1) {
                    case 1:
                        List<News_ad> requestList = (ArrayList<News_ad>) msg.getData().getParcelableArrayList("list").get(0);
                        adList.clear();
                        adList.addAll(requestList);
                        refreshBanner();
                        break;
                    case -1:
                    case 3:
                        headerHolder.headContentLayout.setVisibility(View.GONE);
                        break;
                }
            }
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            if (adList != null && adList.size() > 0)
                onAdSelected(position);
        }

        @Override
        public void onPageScrolled(int position, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

    };

    /**
     * Uses position directly as a newsList index: it sets the item's isShow, saves the item
     * through NewsListLoader.updateNews and redraws the list.
     */
    private NewsListAdapter.ItemActionListener itemListener = new NewsListAdapter.ItemActionListener() {

        @Override
        public void onItemAction(final int position, boolean isShow) {
            if (newsList != null && newsList.size() > 0) {
                newsList.get(position).isShow = isShow;
                NewsListLoader.updateNews(context, newsList.get(position));
                if (newsAdapter != null) {
                    newsAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new DebouncedItemClickListener() {

        @Override
        public void onDebouncedItemClick(final View view, final long id) {
            {
                // Treats the row id as a newsList index. Header rows give ListView's id -1, and
                // they, like any id out of range, are ignored.
                if (newsList != null && newsList.size() > 0
                        && (int) id >= 0 && (int) id < newsList.size()) {
                    final News_list news = newsList.get((int) id);
                    final int position = (int) id;
                    NewsNavigator.openItem(context, news);
                    if (newsAdapter != null) {
                        // After one second, the adapter updates the clicked row's hit count, using
                        // the view and News_list captured at click time.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                newsAdapter.updateHits(position, news.hits, view);
                            }

                        }, 1000);
                    }
                }
            }

        }
    };

    @Override
    public void onClick(View v) {
        // The only id handled is the find-new button.
        switch (v.getId()) {
            // Scrolls up, triggers the list refresh through setRefreshing(), and hides the button.
            case R.id.linear_find_new:
                scrollToTop();
                listView.setRefreshing();
                findNewButton.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Rebuilt on each setupBanner call, so it always matches the current adList.
     */
    BannerModel bannerData;
    /**
     * bannerData.imgs holds image URLs and bannerData.tips holds titles, both in adList order. A banner
     * position is therefore an adList index in onBannerClick.
     */
    private void setupBanner() {
        headerHolder.adBanner.setDelegate(this);

        bannerData = new BannerModel();
        bannerData.imgs = new ArrayList<>();
        bannerData.tips = new ArrayList<>();
        for (int i = 0; i < adList.size(); i++) {
            bannerData.imgs.add(adList.get(i).ImgUrl);
            bannerData.tips.add(adList.get(i).ADName);
        }

        headerHolder.adBanner.setAdapter(this);
        // Auto-play is turned on only when there are at least two ads.
        if (adList.size() > 1) {
            headerHolder.adBanner.setAutoPlayAble(true);
        } else {
            headerHolder.adBanner.setAutoPlayAble(false);
        }
        headerHolder.adBanner.setData(bannerData.imgs, bannerData.tips);
        // startAutoPlay() is the same call setBannerPlaying uses to start playback.
        headerHolder.adBanner.startAutoPlay();
    }

    @Override
    public void fillBannerItem(BGABanner banner, View itemView, Object model, int position) {
        // The model is one entry of bannerData.imgs, so it is cast to a String URL, and each
        // banner item view must be an ImageView.
        loadBannerImage(banner, (ImageView) itemView, (String) model, position);
    }

    @Override
    public void onBannerItemClick(BGABanner banner, View itemView, Object model, int position) {
        onBannerClick(banner, (ImageView) itemView, (String) model, position);
    }

    public void onBannerClick(BGABanner banner, ImageView itemView, String model, int position) {
        // The bounds check skips positions outside adList, such as clicks made after adList was
        // cleared.
        if (this.adList != null && this.adList.size() > 0 && position >= 0
                && position < this.adList.size()) {
            News_ad select = this.adList.get(position);
            NewsNavigator.openItem(this.context, select);
        }
    }

    public void loadBannerImage(BGABanner banner, ImageView itemView, String model, int position) {
        // The same default picture is passed for both resource arguments.
        CommonUtils.loadImageResized(Glide.with(context), model, itemView,
                R.mipmap.default_pic_bigimg,
                R.mipmap.default_pic_bigimg);
    }

    public void setBannerPlaying(boolean playing) {
        // Does nothing when the header holder has no banner view.
        if (headerHolder.adBanner != null) {
            if (playing) {
                headerHolder.adBanner.startAutoPlay();
            } else {
                headerHolder.adBanner.stopAutoPlay();
            }
        }
    }
}
