/*
 * Opens NewsDetailActivity and the screens around it the way the app does, with the extras they
 * read, against the fixture server from AppHost. The tests then check what reaches the screen, the
 * database and the server. The rendered article is read back as the HTML last loaded into the
 * detail WebView. tap finds calls of the form detail.name(arg) in that HTML and invokes the same
 * method on the bridge registered as "detail", so page actions are tested without running
 * JavaScript. open always drains AppHost's services, so loading has finished before any assertion.
 */
package cn.com.elrotor.mobile.wxhn.news.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.com.elrotor.mobile.wxhn.AppHost;
import cn.com.elrotor.mobile.wxhn.browser.WebPageActivity;
import cn.com.elrotor.mobile.wxhn.db.DBHelper;
import cn.com.elrotor.mobile.wxhn.favorite.FavoritesActivity;
import cn.com.elrotor.mobile.wxhn.favorite.db.Favorite;
import cn.com.elrotor.mobile.wxhn.main.MainActivity;
import cn.com.elrotor.mobile.wxhn.news.db.CommentForNews;
import cn.com.elrotor.mobile.wxhn.news.db.News_detail;
import cn.com.elrotor.mobile.wxhn.news.xiangying.XiangYingShowActivity;
import cn.com.elrotor.mobile.wxhn.news.xiangying.XiangyingTest;
import cn.com.elrotor.mobile.wxhn.news.zhuanti.ZhuantiMoreListActivity;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.jpush.android.api.JPushInterface;

/**
 * An article opened as its callers open it: detail, comments, favorites, gallery, from a push, and
 * each call of its page.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void bindSharedHelperToThisTestsApplication() throws Exception {
        // Every test needs the server, including those that build activities without going through
        // open.
        AppHost.server();
    }

    private static Intent news(String id, String classid, String title) {
        // The same id goes into both id and newsID, and zt is set to 0, because the screen reads
        // each of these extras.
        return new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class).putExtra("id", id)
                .putExtra("newsID", id).putExtra("classid", classid).putExtra("title", title).putExtra("zt", 0);
    }

    private static NewsDetailActivity open(Intent intent) {
        NewsDetailActivity activity = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        // Drains the background loads the activity started, so callers see the finished screen.
        AppHost.runServices();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String page(NewsDetailActivity activity) {
        // The last HTML handed to loadDataWithBaseURL, which is the whole rendered article.
        return shadowOf((android.webkit.WebView) activity.findViewById(R.id.news_detail_web)).getLastLoadDataWithBaseURL().data;
    }

    /** A tap on the n-th thing of the page that calls detail.name(...): that call, as the page holds it, made on the bridge. */
    private static void tap(NewsDetailActivity activity, String name, int n) throws Exception {
        // The argument may be wrapped in single quotes and runs to the next quote or ')'. For
        // detail.onclick('1') group 1 is 1; for a call with no argument it is empty.
        Matcher call = Pattern.compile("detail\\." + name + "\\('?([^')]*)'?\\)").matcher(page(activity));
        // find runs n+1 times, so the match left in call is the n-th one counting from 0. A
        // missing call fails with the method's name.
        for (int i = 0; i <= n; i++) {
            assertTrue(name, call.find());
        }
        Object bridge = shadowOf((android.webkit.WebView) activity.findViewById(R.id.news_detail_web)).getJavascriptInterface("detail");
        // Every public bridge method with that name is invoked. An int parameter gets the argument
        // parsed as a number, any other parameter gets the raw string, and a method with no
        // parameters gets nothing.
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                Class<?>[] types = method.getParameterTypes();
                method.invoke(bridge, types.length == 0 ? new Object[0]
                        : new Object[] { types[0] == int.class ? Integer.valueOf(call.group(1)) : call.group(1) });
            }
        }
        // Runs the work the bridge posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent xiangying(String id) {
        // A xiangying item with class 11 and newsID reset to 0, flagged with isXY and
        // dontShowDingyue.
        return news(id, "11", "").putExtra("newsID", "0").putExtra("isXY", true).putExtra("dontShowDingyue", true);
    }

    private static Adapter comments(NewsDetailActivity activity) {
        // The list has header views, so its adapter is a HeaderViewListAdapter; the wrapped
        // adapter counts comments only.
        return ((HeaderViewListAdapter) ((ListView) activity.findViewById(R.id.news_detail_list)).getAdapter()).getWrappedAdapter();
    }

    private static String comment(NewsDetailActivity activity, int position) {
        return ((TextView) comments(activity).getView(position, null, null).findViewById(R.id.comment_content)).getText().toString();
    }

    @Test
    public void detailIsLoadedStoredAndShownFromTheStoreWhenTheServerIsDown() throws Exception {
        NewsDetailActivity activity = open(news("5001", "101", "芙蓉湖环湖绿道全线贯通"));

        // The first open, with the server up, stores the detail under its numeric ID and its two
        // comments under forID.
        News_detail stored = (News_detail) DBHelper.getHelper(app).getDBDao(News_detail.class).queryForId(5001);
        assertEquals("芙蓉湖环湖绿道全线贯通", stored.title);
        assertTrue(stored.Content.contains("沿途设有十二处驿站"));
        assertEquals(2, DBHelper.getHelper(app).getDBDao(CommentForNews.class).queryForEq("forID", "5001").size());
        assertTrue(text(activity, R.id.news_detail_info).startsWith("要闻"));
        assertTrue(page(activity).contains("沿途设有十二处驿站"));
        assertTrue(page(activity).contains("市政府常务会议部署夏季防汛"));
        assertEquals("周末就去骑一圈！", comment(activity, 1));
        // With the server down, a second open with an empty title must still show the stored
        // title, text and comments. The flag is reset in finally so later tests reach the server
        // again.
        AppHost.setServerDown(true);
        try {
            NewsDetailActivity offline = open(news("5001", "101", ""));
            assertEquals("芙蓉湖环湖绿道全线贯通", text(offline, R.id.news_detail_title));
            assertTrue(page(offline).contains("市民可在各驿站借还公共自行车"));
            assertEquals(2, comments(offline).getCount());
        } finally {
            AppHost.setServerDown(false);
        }
    }

    @Test
    public void anEmptyCommentIsRefusedAndAPostedOneIsListedFirst() {
        NewsDetailActivity activity = open(news("5003", "102", "老城区二十条背街小巷完成改造"));
        // The fixture article already has one comment.
        assertEquals(1, comments(activity).getCount());

        activity.findViewById(R.id.btn_send).performClick();
        assertEquals("请填写评论内容！", AppHost.toastText());
        // No service starts for an empty comment, so nothing is sent.
        assertNull(shadowOf(activity.getApplication()).peekNextStartedService());

        ((TextView) activity.findViewById(R.id.et_comment)).setText("巷口的路灯终于亮了");
        activity.findViewById(R.id.btn_send).performClick();
        // Posting finishes asynchronously. The new comment is expected at position 0, ahead of the
        // older one, and the input is cleared.
        assertTrue(AppHost.waitFor(() -> comments(activity).getCount() == 2, 10000));
        assertEquals("巷口的路灯终于亮了", comment(activity, 0));
        assertEquals("下雨天再也不积水了。", comment(activity, 1));
        assertEquals("", text(activity, R.id.et_comment));
    }

    @Test
    public void favoriteIsAddedListedInFavoritesAndRemoved() throws Exception {
        // The favorites screen is opened while empty, then paused and stopped, so it is in the
        // background when the favorite is added.
        ActivityController<FavoritesActivity> favorites = Robolectric.buildActivity(FavoritesActivity.class).setup();
        AppHost.runServices();
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView)
                favorites.get().findViewById(R.id.favorites_list)).getRefreshableView();
        assertEquals(0, list.getAdapter().getCount());
        favorites.pause().stop();

        NewsDetailActivity activity = open(news("5002", "101", "市政府常务会议部署夏季防汛"));
        activity.findViewById(R.id.btn_shoucang).performClick();
        AppHost.runServices();
        // The button's image switches to the favorited drawable.
        assertEquals(R.mipmap.btn_shoucang_ok,
                shadowOf(((android.widget.ImageView) activity.findViewById(R.id.btn_shoucang)).getDrawable()).getCreatedFromResId());
        assertEquals("5002", ((Favorite) DBHelper.getHelper(app).getDBDao(Favorite.class).queryForAll().get(0)).newsID);

        // The shoucang broadcast makes the favorites list reload when it comes back.
        favorites.restart().resume();
        AppHost.runServices();
        // The first data row comes right after the header views.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("[要闻]市政府常务会议部署夏季防汛", ((TextView) row.findViewById(R.id.plaintext_item_title)).getText().toString());

        row.findViewById(R.id.fav_del).performClick();
        AppHost.runServices();
        // After the delete only header and footer rows remain, and the table is empty too.
        assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals(0, DBHelper.getHelper(app).getDBDao(Favorite.class).countOf());
    }

    @Test
    public void galleryShowsItsPicturesPagedWithTheirTexts() {
        Intent intent = new Intent(app, GalleryActivity.class).putExtra("ID", "5004").putExtra("tid", "5004")
                .putExtra("classid", "103").putExtra("title", "图集：东山茶园开采");
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        AppHost.runServices();

        android.support.v4.view.ViewPager pager = activity.findViewById(R.id.gallery_pager);
        // Three pictures, starting at 1/3. Moving to page 1 shows 2/3 together with the second
        // picture's text.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("1/3", text(activity, R.id.gallery_index));
        assertEquals("清晨的茶山", text(activity, R.id.gallery_title));
        pager.setCurrentItem(1);
        assertEquals("2/3", text(activity, R.id.gallery_index));
        assertEquals("老师傅在铁锅里翻炒新叶。", text(activity, R.id.gallery_text));
    }

    @Test
    public void anOpenedNewsPushOpensMainThenTheDetail() {
        // The push carries its target in the JSON extra. The receiver is expected to start
        // MainActivity and then the detail for id 5005.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "东山县开通三条乡村公交线路")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":0,\"id\":5005,\"tid\":5005,\"url\":\"\",\"classid\":104}"));
        // The broadcast reaches its receiver when the main looper is idled.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The latest started comes first: the detail, over the main screen started before it.
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        NewsDetailActivity activity = open(detail);
        assertTrue(page(activity).contains("三条线路覆盖十四个行政村"));
        assertEquals("东山县开通三条乡村公交线路", text(activity, R.id.news_detail_title));
    }

    /** The gallery the detail has started, showing its picture "n/total". */
    private String galleryIndex() {
        // Takes the gallery start off the queue and builds the gallery from that same intent, so
        // the index shows the position the detail passed.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), opened.getComponent().getClassName());
        return text(Robolectric.buildActivity(GalleryActivity.class, opened).setup().get(), R.id.gallery_index);
    }

    @Test
    public void aPictureOfTheTextOpensTheArticlesPicturesAtIt() throws Exception {
        NewsDetailActivity activity = open(news("5001", "101", ""));
        // The second inline picture, n = 1, opens the gallery at 2/3.
        tap(activity, "onclick", 1);
        assertEquals("2/3", galleryIndex());
    }

    @Test
    public void aPictureAfterTheTextOpensTheArticlesPicturesAtIt() throws Exception {
        NewsDetailActivity activity = open(news("5001", "101", ""));
        // The first picture after the text opens the gallery at 3/3, the last of the three.
        tap(activity, "onClickImage", 0);
        assertEquals("3/3", galleryIndex());
    }

    @Test
    public void aShareIconSharesToItsPlatformAndTheLastCopiesTheLink() throws Exception {
        NewsDetailActivity activity = open(news("5001", "101", ""));
        // The second share icon shares to its platform and reports with a toast. The seventh
        // copies the article's page link.
        tap(activity, "onClickShare", 1);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        tap(activity, "onClickShare", 6);
        assertEquals(AppHost.server().baseUrl + "/page/news-5001.html", ((ClipboardManager) app.getSystemService(
                Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * Reads the current support count of a xiangying item from the server's live data; an unknown
     * ID fails the test.
     */
    private static int support(String id) throws Exception {
        for (int i = 0; i < AppHost.server().items("xiangying").length(); i++) {
            if (AppHost.server().items("xiangying").getJSONObject(i).getString("ID").equals(id)) {
                return AppHost.server().items("xiangying").getJSONObject(i).getInt("support");
            }
        }
        throw new AssertionError(id);
    }

    @Test
    public void aXiangyingArticleIsLikedOnce() throws Exception {
        // The count is read first, so the test does not depend on likes from earlier tests.
        int before = support("6001");
        NewsDetailActivity activity = open(xiangying("6001"));
        assertTrue(page(activity).contains("赞 " + before));
        tap(activity, "onClickZan", 0);
        assertTrue(AppHost.waitFor(() -> page(activity).contains("赞 " + (before + 1)), 10000));
        assertEquals(before + 1, support("6001"));

        // A second tap starts no service and leaves the count unchanged, so each article can be
        // liked only once.
        tap(activity, "onClickZan", 0);
        assertNull(shadowOf(app).peekNextStartedService());
        assertEquals(before + 1, support("6001"));
    }

    @Test
    public void theColumnNameOpensTheColumn() throws Exception {
        // For a xiangying article the column name opens the xiangying list with class 11 and the
        // title 资讯.
        tap(open(xiangying("6002")), "onClickToClass", 0);
        Intent category = shadowOf(app).getNextStartedActivity();
        assertEquals(XiangYingShowActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("11", category.getStringExtra("classid"));
        assertEquals("资讯", category.getStringExtra("title"));

        tap(open(news("5003", "102", "")), "onClickToClass", 0);
        Intent column = shadowOf(app).getNextStartedActivity();
        assertEquals(ZhuantiMoreListActivity.class.getName(), column.getComponent().getClassName());
        ZhuantiMoreListActivity list = Robolectric.buildActivity(ZhuantiMoreListActivity.class, column).setup().get();
        // The clock is advanced 200 ms so delayed work posted by the list runs before services are
        // drained.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        AppHost.runServices();
        // XiangyingTest.texts gathers the texts shown in the window, which must include the column
        // name and the article.
        assertTrue(XiangyingTest.texts(list.getWindow().getDecorView()).containsAll(List.of("民生", "老城区二十条背街小巷完成改造")));
    }

    @Test
    public void aRecommendationIsShownAndOpensItsAddress() throws Exception {
        NewsDetailActivity activity = open(news("5001", "101", ""));
        // The recommendation's summary is part of the rendered page.
        assertTrue(page(activity).contains("雨污分流、路面翻新和路灯更换同步完成。"));
        tap(activity, "onclicktuijian", 0);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), opened.getComponent().getClassName());
        // The tap opens the recommended article as a web page with its title, not as a native
        // detail.
        assertEquals(AppHost.server().baseUrl + "/page/news-5003.html", opened.getStringExtra("url"));
        assertEquals("老城区二十条背街小巷完成改造", opened.getStringExtra("title"));
    }

    @Test
    public void theTextSizeStepsUpAndIsKept() throws Exception {
        NewsDetailActivity activity = open(news("5002", "101", ""));
        // The text size starts at 100%. Each press steps it up, first to 108% and then to 125%,
        // and shows a toast with the matching icon.
        assertTrue(page(activity).contains("font-size:100%"));
        activity.findViewById(R.id.btn_textsize).performClick();
        assertTrue(page(activity).contains("font-size:108%"));
        assertEquals(R.mipmap.fontsize_mid_max, shadowOf(((ImageView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.btn_textsize).performClick();
        assertTrue(page(activity).contains("font-size:125%"));
        // A fresh open of the article renders at 125%, so the chosen size is kept.
        assertTrue(page(open(news("5002", "101", ""))).contains("font-size:125%"));
    }
}
