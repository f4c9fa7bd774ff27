package cn.com.elrotor.mobile.wxhn.news.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


import cn.com.elrotor.mobile.wxhn.AppHost;
import cn.com.elrotor.mobile.wxhn.db.DBHelper;
import cn.com.elrotor.mobile.wxhn.favorite.FavoritesActivity;
import cn.com.elrotor.mobile.wxhn.favorite.db.Favorite;
import cn.com.elrotor.mobile.wxhn.main.MainActivity;
import cn.com.elrotor.mobile.wxhn.news.db.CommentForNews;
import cn.com.elrotor.mobile.wxhn.news.db.News_detail;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.jpush.android.api.JPushInterface;

/** An article opened as its callers open it: detail, comments, favorites, gallery, and from a push. */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void bindSharedHelperToThisTestsApplication() throws Exception {
        AppHost.server();
    }

    private static Intent news(String id, String classid, String title) {
        return new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class).putExtra("id", id)
                .putExtra("newsID", id).putExtra("classid", classid).putExtra("title", title).putExtra("zt", 0);
    }

    private static NewsDetailActivity open(Intent intent) {
        NewsDetailActivity activity = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        AppHost.runServices();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String page(NewsDetailActivity activity) {
        return shadowOf((android.webkit.WebView) activity.findViewById(R.id.news_detail_web)).getLastLoadDataWithBaseURL().data;
    }

    private static Adapter comments(NewsDetailActivity activity) {
        return ((HeaderViewListAdapter) ((ListView) activity.findViewById(R.id.news_detail_list)).getAdapter()).getWrappedAdapter();
    }

    private static String comment(NewsDetailActivity activity, int position) {
        return ((TextView) comments(activity).getView(position, null, null).findViewById(R.id.comment_content)).getText().toString();
    }

    @Test
    public void detailIsLoadedStoredAndShownFromTheStoreWhenTheServerIsDown() throws Exception {
        NewsDetailActivity activity = open(news("5001", "101", "芙蓉湖环湖绿道全线贯通"));

        News_detail stored = (News_detail) DBHelper.getHelper(app).getDBDao(News_detail.class).queryForId(5001);
        assertEquals("芙蓉湖环湖绿道全线贯通", stored.title);
        assertTrue(stored.Content.contains("沿途设有十二处驿站"));
        assertEquals(2, DBHelper.getHelper(app).getDBDao(CommentForNews.class).queryForEq("forID", "5001").size());
        assertTrue(text(activity, R.id.news_detail_info).startsWith("要闻"));
        assertTrue(page(activity).contains("沿途设有十二处驿站"));
        assertTrue(page(activity).contains("市政府常务会议部署夏季防汛"));
        assertEquals("周末就去骑一圈！", comment(activity, 1));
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
        assertEquals(1, comments(activity).getCount());

        activity.findViewById(R.id.btn_send).performClick();
        assertEquals("请填写评论内容！", AppHost.toastText());
        assertNull(shadowOf(activity.getApplication()).peekNextStartedService());

        ((TextView) activity.findViewById(R.id.et_comment)).setText("巷口的路灯终于亮了");
        activity.findViewById(R.id.btn_send).performClick();
        assertTrue(AppHost.waitFor(() -> comments(activity).getCount() == 2, 10000));
        assertEquals("巷口的路灯终于亮了", comment(activity, 0));
        assertEquals("下雨天再也不积水了。", comment(activity, 1));
        assertEquals("", text(activity, R.id.et_comment));
    }

    @Test
    public void favoriteIsAddedListedInFavoritesAndRemoved() throws Exception {
        ActivityController<FavoritesActivity> favorites = Robolectric.buildActivity(FavoritesActivity.class).setup();
        AppHost.runServices();
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView)
                favorites.get().findViewById(R.id.favorites_list)).getRefreshableView();
        assertEquals(0, list.getAdapter().getCount());
        favorites.pause().stop();

        NewsDetailActivity activity = open(news("5002", "101", "市政府常务会议部署夏季防汛"));
        activity.findViewById(R.id.btn_shoucang).performClick();
        AppHost.runServices();
        assertEquals(R.mipmap.btn_shoucang_ok,
                shadowOf(((android.widget.ImageView) activity.findViewById(R.id.btn_shoucang)).getDrawable()).getCreatedFromResId());
        assertEquals("5002", ((Favorite) DBHelper.getHelper(app).getDBDao(Favorite.class).queryForAll().get(0)).newsID);

        // The shoucang broadcast makes the favorites list reload when it comes back.
        favorites.restart().resume();
        AppHost.runServices();
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("[要闻]市政府常务会议部署夏季防汛", ((TextView) row.findViewById(R.id.plaintext_item_title)).getText().toString());

        row.findViewById(R.id.fav_del).performClick();
        AppHost.runServices();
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
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("1/3", text(activity, R.id.gallery_index));
        assertEquals("清晨的茶山", text(activity, R.id.gallery_title));
        pager.setCurrentItem(1);
        assertEquals("2/3", text(activity, R.id.gallery_index));
        assertEquals("老师傅在铁锅里翻炒新叶。", text(activity, R.id.gallery_text));
    }

    @Test
    public void anOpenedNewsPushOpensMainThenTheDetail() {
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "东山县开通三条乡村公交线路")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":0,\"id\":5005,\"tid\":5005,\"url\":\"\",\"classid\":104}"));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The latest started comes first: the detail, over the main screen started before it.
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        NewsDetailActivity activity = open(detail);
        assertTrue(page(activity).contains("三条线路覆盖十四个行政村"));
        assertEquals("东山县开通三条乡村公交线路", text(activity, R.id.news_detail_title));
    }
}
