/*
 * Checks the news tab and its channel lists through Robolectric, against the server held by
 * AppHost and the app database, which all tests share. Each test hosts a fragment with show,
 * answers the queued requests with AppHost.runServices or settle, and then reads page titles or
 * row titles back off the views. This order is needed because a fragment's first refresh fires
 * only after the main looper has idled past its 100 ms delay. Tests that add or remove server
 * channels put them back in finally blocks, so later tests see the usual menu.
 */
package cn.com.elrotor.mobile.wxhn.news.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.elrotor.mobile.wxhn.AppHost;
import cn.com.elrotor.mobile.wxhn.db.DBHelper;
import cn.com.elrotor.mobile.wxhn.news.data.SubscriptionManager;
import cn.com.elrotor.mobile.wxhn.news.db.News_list;
import cn.com.elrotor.mobile.wxhn.news.db.dingyue.Dingyue_list;
import cn.com.elrotor.mobile.wxhn.news.dingyue.more.DingyueMoreActivity;
import cn.com.elrotor.mobile.wxhn.news.list.NewsListFragment;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.net.PreferenceHelper;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * The news tab as MainActivity shows it: channels synced from the server stand-in, each channel's
 * list paged and kept for offline use, and the subscription centre.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTabTest {

    /**
     * Some tests end with the server marked down, so each test starts with it up again; the
     * failing flag is reset inside the one test that sets it.
     */
    @Before
    public void freshDatabaseAndServer() throws Exception {
        AppHost.setServerDown(false);
    }

    /** Hosts the fragment as a tab or a pager page does, lets its 100 ms auto refresh fire, runs its requests. */
    private static <T extends Fragment> T show(T fragment) {
        // A bare FragmentActivity, set up to the resumed state, gives the fragment a container at
        // android.R.id.content.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so getView is non-null by the time show
        // returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // 150 ms passes the 100 ms auto-refresh delay with 50 ms to spare; a shorter idle would
        // return before the first request was queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        return fragment;
    }

    /** Runs the app's requests, then those of the pages they showed (each refreshes 100 ms after it is made). */
    private static void settle() {
        // The first run answers the tab's own requests, the idle lets the pages those answers
        // created reach their 100 ms refresh, and the second run answers the pages' requests.
        AppHost.runServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        AppHost.runServices();
    }

    /**
     * The channel goes in as a serialized Dingyue_list under "dingyue_indicator", with an empty
     * lbo and show_search set.
     */
    private static NewsListFragment channel(int classid) {
        Dingyue_list channel = new Dingyue_list();
        channel.setClassid(classid);
        channel.setLbo("");
        NewsListFragment fragment = new NewsListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("dingyue_indicator", channel);
        bundle.putBoolean("show_search", true);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The titles come back in page order, so they can be compared as a whole list; the indicator's
     * view must already exist.
     */
    private static List<String> pageTitles(Fragment indicator) {
        ViewPager pager = (ViewPager) indicator.getView().findViewById(R.id.news_viewpager);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        return titles;
    }

    /** The title of each news row as the list draws it. */
    private static List<String> rowTitles(View root) {
        ListView list = ((PullToRefreshListView) root.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items that are not News_list are skipped, and each row is built fresh with a null
            // convertView.
            View row = adapter.getItem(i) instanceof News_list ? adapter.getView(i, null, list) : null;
            if (row != null && row.getVisibility() == View.VISIBLE) {
                // A row carries one of three title ids, depending on its layout, so each is tried;
                // an invisible row adds nothing, which is how a hidden ad drops out of the titles.
                for (int id : new int[] {R.id.list_item_text_title, R.id.list_item_thumb_title, R.id.list_item_atlas_title}) {
                    if (row.findViewById(id) != null) {
                        titles.add(((TextView) row.findViewById(id)).getText().toString());
                    }
                }
            }
        }
        return titles;
    }

    /** Stores count news items of a class on the server, newest first as titles 1..count. */
    private static void serverNews(int classid, int count, long newest) throws Exception {
        // Items are appended to the server's live "news" array.
        JSONArray news = AppHost.server().items("news");
        for (int i = 1; i <= count; i++) {
            // For classid 190 and count 12, the IDs run 19001..19012 and PublishTime runs from
            // newest-1 down to newest-12, so "稿件190-1" is the newest and lists first.
            news.put(new JSONObject().put("ID", classid * 100 + i).put("tid", classid * 100 + i).put("ClassID", classid)
                    .put("ClassCn", "测试").put("title", "稿件" + classid + "-" + i).put("absContent", "摘要")
                    .put("PublishTime", newest - i).put("IsPic", "0").put("IsAtlas", 0).put("IsBigPic", 0)
                    .put("pic", "").put("Url", "/page/" + i + ".html"));
        }
    }

    @Test
    public void channelsAreSyncedStoredAndShownWithTheFirstChannelsTitles() throws Exception {
        NewsIndicatorFragment tab = show(new NewsIndicatorFragment());
        settle();

        List<Dingyue_list> stored = SubscriptionManager.queryAllSubscriptions(RuntimeEnvironment.getApplication());
        // The table holds one row per server channel, while the pager shows only the list from
        // queryAllSubscriptions, in that list's order.
        assertEquals(AppHost.server().items("channels").length(),
                DBHelper.getHelper(RuntimeEnvironment.getApplication()).getDBDao(Dingyue_list.class).countOf());
        List<String> visible = new ArrayList<>();
        for (Dingyue_list channel : stored) {
            visible.add(channel.getTitle());
        }
        assertEquals(visible, pageTitles(tab));
        assertEquals("要闻", visible.get(0));
        assertFalse(visible.contains("东山"));
        // The first page lists its channel's news, newest first, under the focus-image banner.
        ViewPager pager = (ViewPager) tab.getView().findViewById(R.id.news_viewpager);
        // The first page's fragment is fetched through the pager's adapter so that its rows can be
        // read.
        Fragment first = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        assertEquals("市政府常务会议部署夏季防汛", rowTitles(first.getView()).get(0));
        assertTrue(rowTitles(first.getView()).contains("芙蓉湖环湖绿道全线贯通"));
        assertEquals(View.GONE, first.getView().findViewById(R.id.banner_null).getVisibility());

        // The next start shows the stored channels at once, the server down.
        AppHost.setServerDown(true);
        // With the server down, the new tab builds its pages from the stored channels before any
        // request runs, and the failed sync that follows must leave them unchanged.
        NewsIndicatorFragment again = show(new NewsIndicatorFragment());
        assertEquals(visible, pageTitles(again));
        AppHost.runServices();
        assertEquals(visible, pageTitles(again));
    }

    @Test
    public void aListRefreshesThenAppendsASecondPageThenHasNoMore() throws Exception {
        // Twelve items against a first page of ten leaves two for the second page.
        serverNews(190, 12, 1800000000L);
        // The pull down's header tells when this channel was last refreshed.
        long lastRefresh = 1700000000000L;
        // The pull header's label, child 0 of the pull view, must show this stored time formatted
        // with date, time and abbreviations.
        PreferenceHelper.setNewsRefreshTime(RuntimeEnvironment.getApplication(), "190", lastRefresh);
        NewsListFragment list = show(channel(190));
        PullToRefreshListView pull = (PullToRefreshListView) list.getView().findViewById(R.id.pull_refresh_list);
        assertEquals(DateUtils.formatDateTime(RuntimeEnvironment.getApplication(), lastRefresh, DateUtils.FORMAT_SHOW_TIME
                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL), ((TextView) pull.getChildAt(0)).getText().toString());
        // The first refresh fills one page of ten, newest first.
        AppHost.runServices();
        List<String> titles = rowTitles(list.getView());
        assertEquals(10, titles.size());
        assertEquals("稿件190-1", titles.get(0));

        // Newer news arrived meanwhile: the second page says so with the "new items" button.
        AppHost.server().items("news").put(new JSONObject().put("ID", 19100).put("tid", 19100).put("ClassID", 190)
                .put("ClassCn", "测试").put("title", "刚刚发布").put("absContent", "摘要").put("PublishTime", 1900000000L)
                .put("IsPic", "0").put("IsAtlas", 0).put("IsBigPic", 0).put("pic", "").put("Url", "/page/new.html"));
        // After the insert, the server holds 13 class-190 items; the appended page takes the list
        // to 13 rows, ending with the oldest item, and the newer item is signalled through
        // linear_find_new.
        pull.loadMore();
        AppHost.runServices();
        titles = rowTitles(list.getView());
        assertEquals(13, titles.size());
        assertEquals("稿件190-12", titles.get(12));
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.linear_find_new).getVisibility());

        // A further page brings nothing, so only the toast appears and the row count stays the
        // same.
        pull.loadMore();
        AppHost.runServices();
        assertEquals("没有更多了！", AppHost.toastText());
        assertEquals(13, rowTitles(list.getView()).size());
    }

    /** Scrolls the list to its last row and lays it out, as a fling to the bottom does. */
    private static void scrollToBottom(View root) {
        // Selecting the last row and then idling 50 ms lets the layout pass and the scroll
        // callbacks run, and reaching the bottom is what starts the automatic load.
        ListView list = ((PullToRefreshListView) root.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void aFailedAutomaticLoadMoreLetsTheNextScrollToTheBottomLoadAgain() throws Exception {
        serverNews(193, 12, 1800000000L);
        NewsListFragment list = show(channel(193));
        AppHost.runServices();
        // The failing flag is cleared in finally, so the shared server recovers even if the toast
        // assertion throws.
        AppHost.server().setFailing(true);
        try {
            scrollToBottom(list.getView());
            AppHost.runServices();
            assertEquals("服务器繁忙，请稍后再试", AppHost.toastText());
        } finally {
            AppHost.server().setFailing(false);
        }
        // The failed load leaves the first page's ten rows in place.
        assertEquals(10, rowTitles(list.getView()).size());

        ((PullToRefreshListView) list.getView().findViewById(R.id.pull_refresh_list)).setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        scrollToBottom(list.getView());
        AppHost.runServices();
        // 12 is the ten rows of the first page plus the two left on the second.
        assertEquals(12, rowTitles(list.getView()).size());
    }

    @Test
    public void aVideoRowShowsItsOwnTitleAndColumn() throws Exception {
        // These field values choose the row layout that carries list_item_title and
        // atlas_item_class_name; ClassCn is what the column label shows.
        AppHost.server().items("news").put(new JSONObject().put("ID", 19400).put("tid", 19400).put("ClassID", 194)
                .put("ClassCn", "视频").put("title", "航拍：春日山城").put("absContent", "摘要").put("PublishTime", 1800000000L)
                .put("IsPic", "1").put("IsAtlas", 12).put("IsBigPic", 0).put("pic", "/img/video-19400.png").put("Url", "/page/video.html"));
        NewsListFragment list = show(channel(194));
        AppHost.runServices();
        ListView rows = ((PullToRefreshListView) list.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // The adapter includes the header rows, so the position getHeaderViewsCount is the first
        // data row.
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        assertEquals("航拍：春日山城", ((TextView) row.findViewById(R.id.list_item_title)).getText().toString());
        assertEquals("视频", ((TextView) row.findViewById(R.id.atlas_item_class_name)).getText().toString());
    }

    @Test
    public void aListIsShownFromTheDatabaseWithTheServerDownAndAnAdHiddenFromItsIconStaysHidden() throws Exception {
        serverNews(192, 3, 1800000000L);
        // The ad's PublishTime equals the value passed to serverNews, while the three news items
        // have that value minus 1..3, so the ad is newest and lists first.
        AppHost.server().items("news").put(new JSONObject().put("ID", 19200).put("tid", 19200).put("ClassID", 192)
                .put("ClassCn", "测试").put("title", "广告：湖景新盘").put("absContent", "摘要").put("PublishTime", 1800000000L)
                .put("IsPic", "0").put("IsAtlas", 7).put("IsBigPic", 0).put("pic", "").put("Url", "/page/ad.html"));
        NewsListFragment online = show(channel(192));
        AppHost.runServices();
        assertEquals(List.of("广告：湖景新盘", "稿件192-1", "稿件192-2", "稿件192-3"), rowTitles(online.getView()));
        ListView rows = ((PullToRefreshListView) online.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
        int ad = rows.getHeaderViewsCount();
        // Tapping the ad's delete control hides that row; since rowTitles skips invisible rows,
        // the ad leaves the titles.
        rows.getAdapter().getView(ad, null, rows).findViewById(R.id.list_item_ad_del).performClick();
        assertEquals(List.of("稿件192-1", "稿件192-2", "稿件192-3"), rowTitles(online.getView()));

        AppHost.setServerDown(true);
        // A new fragment with the server down reads the database at once, so the hidden ad staying
        // hidden shows that the hiding was stored.
        NewsListFragment offline = show(channel(192));
        assertEquals(List.of("稿件192-1", "稿件192-2", "稿件192-3"), rowTitles(offline.getView()));
        AppHost.runServices();
        // The request made while the server is down fails with the network toast, and the three
        // stored rows stay.
        assertEquals("网络连接不可用，请检查手机网络信号", AppHost.toastText());
        assertEquals(3, rowTitles(offline.getView()).size());
    }

    @Test
    public void aNewChannelTakesItsPlaceAndTheChannelsAfterItKeepTheirOrder() throws Exception {
        // The tab syncs the menu first, and 东山 is then subscribed in the centre, so that it
        // becomes the last shown channel.
        show(new NewsIndicatorFragment());
        AppHost.runServices();
        DingyueMoreActivity centre = Robolectric.buildActivity(DingyueMoreActivity.class).setup().get();
        tapSubscribe(centre, "东山");
        centre.finish();

        JSONArray channels = AppHost.server().items("channels");
        // With orders 3, the added channel is expected in third place, while 东山 keeps its place at
        // the end.
        channels.put(new JSONObject().put("classid", 109).put("title", "新区").put("group", "新湖南·推荐").put("lbo", "")
                .put("Image", "/img/ch-109.png").put("orders", 3).put("flag", 0).put("defult", 1));
        try {
            NewsIndicatorFragment tab = show(new NewsIndicatorFragment());
            AppHost.runServices();
            assertEquals(List.of("要闻", "民生", "新区", "图片", "文旅", "教育", "东山"), pageTitles(tab));
        } finally {
            // The channel was appended, so removing the last element undoes the put.
            channels.remove(channels.length() - 1);
        }
    }

    @Test
    public void anEmptyChannelMenuLeavesTheTabAndTheSubscriptionCentreWithTheEmptyTip() throws Exception {
        // Removing index 0 until the array is empty keeps the channels in their original order, so
        // finally can put them back unchanged.
        JSONArray channels = AppHost.server().items("channels");
        List<Object> kept = new ArrayList<>();
        while (channels.length() > 0) {
            kept.add(channels.remove(0));
        }
        try {
            // The first start stores the empty menu, and the second start then reads that stored
            // menu.
            show(new NewsIndicatorFragment());
            AppHost.runServices();
            // The next start reads the menu stored by the first.
            show(new NewsIndicatorFragment());
            AppHost.runServices();
        } finally {
            for (Object channel : kept) {
                channels.put(channel);
            }
        }
        // The centre is built after the server's channels are restored, yet it shows the stored
        // empty menu: its list layout is INVISIBLE and the parent's child at index 1 holds the
        // empty tip as its second child.
        DingyueMoreActivity centre = Robolectric.buildActivity(DingyueMoreActivity.class).setup().get();
        View layout = centre.findViewById(R.id.activity_dingyue_list_layout);
        assertEquals(View.INVISIBLE, layout.getVisibility());
        View empty = ((ViewGroup) layout.getParent()).getChildAt(1);
        assertEquals(centre.getString(R.string.common_tips_empty), ((TextView) ((ViewGroup) empty).getChildAt(1)).getText().toString());
    }

    /** Taps the subscribe button of a channel's row in the subscription centre. */
    private static void tapSubscribe(DingyueMoreActivity centre, String title) {
        // Each parent row is clicked in turn so the child list shows that group, and the first
        // child with a matching title has its button tapped on a freshly built row view; if no
        // group has the title, an AssertionError is thrown.
        ListView parents = (ListView) centre.findViewById(R.id.dingyue_parent_list);
        ListView children = (ListView) centre.findViewById(R.id.dingyue_child_list);
        for (int p = 0; p < parents.getAdapter().getCount(); p++) {
            parents.performItemClick(null, p, p);
            for (int c = 0; c < children.getAdapter().getCount(); c++) {
                if (((Dingyue_list) children.getAdapter().getItem(c)).getTitle().equals(title)) {
                    children.getAdapter().getView(c, null, children).findViewById(R.id.btn_dingyue).performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no channel " + title);
    }

    /**
     * Only the child list on display is searched, so the result depends on the group that
     * tapSubscribe last selected.
     */
    private static String buttonText(DingyueMoreActivity centre, String title) {
        ListView children = (ListView) centre.findViewById(R.id.dingyue_child_list);
        for (int c = 0; c < children.getAdapter().getCount(); c++) {
            if (((Dingyue_list) children.getAdapter().getItem(c)).getTitle().equals(title)) {
                return ((Button) children.getAdapter().getView(c, null, children).findViewById(R.id.btn_dingyue)).getText().toString();
            }
        }
        throw new AssertionError("no channel " + title);
    }

    @Test
    public void subscribingAndUnsubscribingKeepAtLeastFiveChannels() throws Exception {
        NewsIndicatorFragment tab = show(new NewsIndicatorFragment());
        AppHost.runServices();
        DingyueMoreActivity centre = Robolectric.buildActivity(DingyueMoreActivity.class).setup().get();

        // The subscribe toast must carry the subscription icon, identified by the resource it was
        // created from.
        tapSubscribe(centre, "东山");
        ImageView icon = (ImageView) ShadowToast.getLatestToast().getView().findViewById(cn.com.elrotor.xhncommon.R.id.imageView);
        assertEquals(R.mipmap.icon_subscription, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("已订阅", buttonText(centre, "东山"));
        tapSubscribe(centre, "东山");
        assertEquals("订阅", buttonText(centre, "东山"));
        // The third tap leaves 东山 subscribed again before channels are hidden.
        tapSubscribe(centre, "东山");

        // Hiding channels stops at five.
        List<Dingyue_list> shown = SubscriptionManager.queryAllSubscriptions(centre);
        List<String> hidden = new ArrayList<>();
        for (Dingyue_list channel : shown) {
            // The count is queried again on each pass, so unsubscribing stops at exactly five;
            // only channels whose flag is 0 are tapped.
            if (channel.getFlag() == 0 && SubscriptionManager.queryAllSubscriptions(centre).size() > 5) {
                tapSubscribe(centre, channel.getTitle());
                hidden.add(channel.getTitle());
            }
        }
        assertEquals(5, SubscriptionManager.queryAllSubscriptions(centre).size());
        // Unsubscribing 东山 now would leave four, so the tap is refused and its button still reads
        // subscribed.
        tapSubscribe(centre, "东山");
        assertEquals("至少保留五个订阅频道", AppHost.toastText());
        assertEquals("已订阅", buttonText(centre, "东山"));
        // 要闻 is refused with a different toast from the five-channel limit.
        tapSubscribe(centre, "要闻");
        assertEquals("该频道为默认频道,不能取消订阅", AppHost.toastText());

        // Leaving the centre tells the news tab, which shows the channels now subscribed.
        centre.finish();
        // Idling delivers the centre's finish to the tab, which then rebuilds its pages;
        // hidden.get(0) requires the loop to have hidden at least one channel.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pageTitles(tab).contains("东山"));
        assertFalse(pageTitles(tab).contains(hidden.get(0)));

        // Fewer than five shown (as a server's defaults may leave): none may be hidden either.
        Dingyue_list gone = SubscriptionManager.findByTitle(centre, "东山");
        // After this update, queryAllSubscriptions returns four channels, as the assertion further
        // down checks.
        gone.setNoLogin(0);
        DBHelper.getHelper(centre).getDBDao(Dingyue_list.class).update(gone);
        List<Dingyue_list> four = SubscriptionManager.queryAllSubscriptions(centre);
        // Clearing the toasts makes sure the text asserted next comes from this tap.
        ShadowToast.reset();
        tapSubscribe(centre, four.get(four.size() - 1).getTitle());
        assertEquals("至少保留五个订阅频道", AppHost.toastText());
        assertEquals(4, SubscriptionManager.queryAllSubscriptions(centre).size());
    }
}
