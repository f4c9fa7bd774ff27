/*
 * Takes the forum screens through the jobs a user does, against AppHost's server, by clicking
 * views and then waiting with AppHost.waitFor until the expected text shows. The rows and collect
 * helpers flatten each adapter row into its TextView texts joined by '|'; this string serves for
 * contains checks and, in choose, is split back into rows to find a popup entry. The server and
 * database are shared across tests, so counts are taken relative to their current contents, and
 * @After runs the remaining services so that no answer reaches the next test. Publishing passes
 * through a Dexter permission screen, which publish answers.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangwen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import cn.com.elrotor.mobile.wxhn.AppHost;
import cn.com.elrotor.mobile.wxhn.db.DBHelper;
import cn.com.elrotor.mobile.wxhn.news.db.xiangwen.XW_jzxd;
import cn.com.elrotor.mobile.wxhn.news.db.xiangwen.XW_list;
import cn.com.elrotor.mobile.wxhn.news.db.xiangwen.XW_mzjb;
import cn.com.elrotor.mobile.wxhn.news.xiangwen2.FavoriteRepository;
import cn.com.elrotor.mobile.wxhn.news.xiangwen2.NewsListApi;
import cn.com.elrotor.xhncloud.xinfurong.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.karumi.dexter.DexterActivity;

import server.XhnServer;

/** The citizen forum's screens against the server stand-in, each job as a user goes through it. */
@RunWith(RobolectricTestRunner.class)
public class XiangWenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final XhnServer server = AppHost.server();

    @Before
    public void freshDatabaseAndPermissionHelper() throws Exception {
        // READ_PHONE_STATE is granted before each test; publishing still opens the Dexter screen,
        // which publish answers.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** No request of this test answers into the next one. */
    @After
    public void finishRequests() {
        // Running the services here answers every request still queued, so that no answer lands in
        // the next test.
        AppHost.runServices();
    }

    @Test
    public void homeFeedShowsTheNewestPostsAndTheHotLists() {
        XiangWenMainActivity home = Robolectric.buildActivity(XiangWenMainActivity.class).setup().get();
        ListView list = list(home, R.id.xiangwen_main_list);
        // Both the briefing post and the complaint must appear, so both of the home screen's
        // requests must have been answered.
        await(() -> rows(list).contains("每周简报：本周办结群众诉求二十三件") && rows(list).contains("蓉湖小区夜间施工噪音扰民"));

        home.findViewById(R.id.xiangwen_main_jzxd).performClick();
        await(() -> rows(list).contains("解放路口红绿灯时间太短"));
        assertFalse(rows(list).contains("蓉湖小区夜间施工噪音扰民"));
        // After two refreshes, the stored XW_jzxd rows must equal the number of server posts with
        // cid 3, so the second refresh adds no duplicates.
        assertEquals(count("cid", 3), refreshedTwiceThenStored(home, XW_jzxd.class));

        home.findViewById(R.id.xiangwen_main_mzjb).performClick();
        await(() -> rows(list).contains("每周简报：本周办结群众诉求二十三件") && list.getAdapter().getCount() == 1);
        assertEquals(count("cid", 113), refreshedTwiceThenStored(home, XW_mzjb.class));
    }

    /** A second refresh of the same first page keeps one stored row per post. */
    private long refreshedTwiceThenStored(XiangWenMainActivity home, Class<?> table) {
        // The tab's initial load is finished first, so that the manual refresh counts as the
        // second refresh.
        AppHost.runServices();
        ((PullToRefreshListView) home.findViewById(R.id.xiangwen_main_list)).setRefreshing(true);
        AppHost.runServices();
        return DBHelper.getHelper(app).getDBDao(table).countOf();
    }

    @Test
    public void listFilteredByTypeAndAreaPagesOnToTheEndAndSearches() throws Exception {
        for (int i = 1; i <= 12; i++) {
            server.items("posts").put(new JSONObject().put("id", 3100 + i).put("isNews", 0).put("cid", 1).put("area", 2)
                    .put("title", "蓉湖区路灯不亮第" + i + "处").put("content", "路灯坏了").put("time", 1714000000 + i)
                    .put("views", 1).put("zan", 0).put("location", "蓉湖区").put("imgs", new JSONArray()));
        }
        XiangWenListActivity activity = Robolectric.buildActivity(XiangWenListActivity.class).setup().get();
        ListView list = list(activity, R.id.xiangwen_list_list);
        await(() -> list.getAdapter().getCount() >= 10);

        choose(activity, R.id.xiangwen_list_type, "投诉");
        // The area list arrives by request, so the popup is opened, read and dismissed until it
        // offers 蓉湖区; dismissing it each time keeps choose from reading a stale popup.
        await(() -> {
            activity.findViewById(R.id.xiangwen_list_area).performClick();
            boolean loaded = popupRows().contains("蓉湖区");
            shadowOf(app).getLatestPopupWindow().dismiss();
            return loaded;
        });
        choose(activity, R.id.xiangwen_list_area, "蓉湖区");
        // The stored rows of the filter show at once; a pull up waits for the server's first page.
        PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.xiangwen_list_list);
        // The filter's first page shows ten rows, including a post that was already on the server
        // and excluding one from another area.
        await(() -> !pull.isRefreshing() && list.getAdapter().getCount() == 10 && rows(list).contains("蓉湖小区夜间施工噪音扰民"));
        assertFalse(rows(list).contains("茶园乡何时通自来水"));

        pull.loadMore();
        await(() -> list.getAdapter().getCount() > 10);
        // The next page takes the filtered list to 13 rows and brings in the oldest of the added
        // posts.
        assertEquals(13, list.getAdapter().getCount());
        assertTrue(rows(list).contains("蓉湖区路灯不亮第1处"));

        pull.loadMore();
        // The last page brings nothing, so the toast is awaited and the count stays at 13.
        await(() -> "没有更多了！".equals(AppHost.toastText()));
        assertEquals(13, list.getAdapter().getCount());

        ((EditText) activity.findViewById(R.id.xiangwen_list_search_et)).setText("路灯不亮第12");
        // Searching for the exact title of the twelfth post must leave one row.
        activity.findViewById(R.id.xiangwen_list_search).performClick();
        await(() -> list.getAdapter().getCount() == 1 && rows(list).contains("蓉湖区路灯不亮第12处"));
    }

    /** Area "0" (AreaApi's id when no area is known) lists every area, so a refresh keeps one stored row per post. */
    @Test
    public void listOfAreaZeroIsStoredOncePerPost() {
        // The same first-page request is made twice with area "0", and each call's answer is run
        // before the next call.
        for (int i = 0; i < 2; i++) {
            NewsListApi.getNewsList(app, 0, "", "0", new Messenger(new Handler(Looper.getMainLooper())));
            AppHost.runServices();
        }
        // The stored count equals the first page, capped at ten: with 25 server posts it is 10,
        // with 4 it is 4.
        assertEquals(Math.min(10, server.items("posts").length()), DBHelper.getHelper(app).getDBDao(XW_list.class).countOf());
    }

    @Test
    public void postWithTwoPhotosIsListedThenCommentedAndLikedOnce() throws Exception {
        // Two blank 640x480 JPEGs are written to public Pictures, for the picker to offer through
        // the action sheet's first entry.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        for (String name : new String[] {"stop-1.jpg", "stop-2.jpg"}) {
            ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", new File(pictures, name));
        }
        // Uploads are counted relative to this value because the server's files are shared across
        // tests.
        int uploadsBefore = server.files.size();
        WriteActivity write = Robolectric.buildActivity(WriteActivity.class, new Intent().putExtra("position", 0)).setup().get();
        AdapterView<?> grid = (AdapterView<?>) write.findViewById(R.id.publish_gridview);
        grid.performItemClick(null, 0, 0);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_items)).getChildAt(0).performClick();
        assertEquals(3, grid.getAdapter().getCount());

        fill(write, "解放路公交站台顶棚破损", "站台顶棚破了个大洞，下雨天没法候车。", "周先生", "13900000002");
        publish(write);
        // Publishing runs asynchronously, so the test waits for the activity to finish before it
        // checks the result code and toast.
        await(write::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(write).getResultCode());
        assertEquals("发布成功！", AppHost.toastText());
        assertEquals(uploadsBefore + 2, server.files.size());
        JSONObject post = last(server.items("posts"));
        assertEquals(2, post.getJSONArray("imgs").length());
        // The second image's URL, with the server's baseUrl prefix removed, must be a key in
        // server.files, which ties the post to an uploaded file.
        assertTrue(server.files.containsKey(post.getJSONArray("imgs").getJSONObject(1).getString("url").substring(server.baseUrl.length())));

        XiangWenListActivity listScreen = Robolectric.buildActivity(XiangWenListActivity.class).setup().get();
        ListView list = list(listScreen, R.id.xiangwen_list_list);
        await(() -> rows(list).contains("解放路公交站台顶棚破损"));
        // The new post is the first row, so clicking position 0 opens it, and its id is passed as
        // a string extra.
        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(listScreen).getNextStartedActivity();
        assertEquals(String.valueOf(post.getInt("id")), opened.getStringExtra("id"));

        XiangWenDetailActivity detail = Robolectric.buildActivity(XiangWenDetailActivity.class, opened).setup().get();
        TextView zan = (TextView) detail.findViewById(R.id.xiangwen_detail_zan);
        await(() -> "站台顶棚破了个大洞，下雨天没法候车。".equals(text(detail, R.id.xiangwen_detail_content)));
        assertEquals("0", zan.getText().toString());

        ((EditText) detail.findViewById(R.id.xiangwen_detail_comment_et)).setText("已转交公交公司维修");
        detail.findViewById(R.id.xiangwen_detail_send).performClick();
        ListView comments = list(detail, R.id.xiangwen_detail_list);
        await(() -> rows(comments).contains("已转交公交公司维修"));
        assertEquals("评论成功", AppHost.toastText());

        zan.performClick();
        await(() -> "1".equals(zan.getText().toString()));
        // The second like starts no service, so a post is liked only once and the server's zan
        // stays at 1.
        zan.performClick();
        assertNull(shadowOf(app).peekNextStartedService());
        AppHost.runServices();
        assertEquals("1", zan.getText().toString());
        assertEquals(1, post.getInt("zan"));
    }

    @Test
    public void complaintWithATooShortTitleIsRefused() throws Exception {
        // The post count is read first, so the test can show that nothing was added after the
        // refusal.
        int posts = server.items("posts").length();
        WriteActivity write = Robolectric.buildActivity(WriteActivity.class).setup().get();
        fill(write, "站台破", "站台顶棚破了。", "周先生", "13900000002");
        publish(write);

        assertEquals("请填写5~20个字的标题！", AppHost.toastText());
        assertFalse(write.isFinishing());
        // Running the services after the refusal proves that no request was queued.
        AppHost.runServices();
        assertEquals(posts, server.items("posts").length());
    }

    @Test
    public void collectedPostIsListedAndRemovedInCollectFragment() {
        // The detail opens directly by id "3002", with isNews "0", and common_right stores it as a
        // favourite.
        XiangWenDetailActivity detail = Robolectric.buildActivity(XiangWenDetailActivity.class,
                new Intent().putExtra("id", "3002").putExtra("isNews", "0")).setup().get();
        await(() -> "茶园乡何时通自来水".equals(text(detail, R.id.xiangwen_detail_title)));
        detail.findViewById(R.id.common_right).performClick();
        assertEquals("收藏成功", AppHost.toastText());

        XiangWenMyActivity my = Robolectric.buildActivity(XiangWenMyActivity.class).setup().get();
        // Focusing the collect tab switches the fragments, and idling lets that switch complete
        // before the list is read.
        my.findViewById(R.id.xiangwen_my_collect).requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) fragment(my, CollectFragment.class).getView().findViewById(android.R.id.list);
        assertTrue(rows(list).contains("茶园乡何时通自来水"));

        // Deleting from the first row empties the adapter at once and clears the stored favourite.
        list.getAdapter().getView(0, null, list).findViewById(R.id.fragment_fav_item_del).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(FavoriteRepository.isFavorite(app, 3002));
    }

    @Test
    public void myPostsAreListedInThemeFragment() {
        // The uid stored in USERINFO decides whose posts ThemeFragment asks for.
        app.getSharedPreferences("USERINFO", Context.MODE_PRIVATE).edit().putString("uid", "1001").commit();
        XiangWenMyActivity my = Robolectric.buildActivity(XiangWenMyActivity.class).setup().get();
        ListView list = (ListView) fragment(my, ThemeFragment.class).getView().findViewById(android.R.id.list);
        await(() -> rows(list).contains("解放路口红绿灯时间太短"));
        assertFalse(rows(list).contains("茶园乡何时通自来水"));
    }

    private static void await(BooleanSupplier condition) {
        // The test fails if the condition is still false after AppHost.waitFor's 20000 ms limit.
        assertTrue(AppHost.waitFor(condition, 20000));
    }

    private static ListView list(Activity activity, int id) {
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of every row the list's adapter gives, as a user would read them. */
    private static String rows(ListView list) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            collect(list.getAdapter().getView(i, null, list), texts);
        }
        return texts.toString();
    }

    /**
     * The walk is depth-first, so a row holding a title view and then a time view adds
     * "title|time|".
     */
    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private String popupRows() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        return rows((ListView) popup.getContentView().findViewById(R.id.xw_list_popup_layout_lv));
    }

    /** Opens a filter's popup and taps the row with the given name. */
    private void choose(Activity activity, int filter, String name) {
        activity.findViewById(filter).performClick();
        ListView rows = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.xw_list_popup_layout_lv);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (rows(rows).split("\\|")[i].equals(name)) {
                rows.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " not offered");
    }

    private static void fill(WriteActivity write, String title, String content, String name, String tel) {
        ((EditText) write.findViewById(R.id.publish_title_et)).setText(title);
        ((EditText) write.findViewById(R.id.publish_content_et)).setText(content);
        ((EditText) write.findViewById(R.id.publish_name_et)).setText(name);
        ((EditText) write.findViewById(R.id.publish_tel_et)).setText(tel);
    }

    /** Taps publish and answers the permission request that it makes, as the system would. */
    private void publish(WriteActivity write) {
        // Publish starts DexterActivity; building that activity from the captured intent and then
        // idling delivers the permission answer back to the write screen.
        write.findViewById(R.id.publish_ok).performClick();
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), request.getComponent().getClassName());
        Robolectric.buildActivity(DexterActivity.class, request).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int count(String field, int value) {
        JSONArray posts = server.items("posts");
        int count = 0;
        for (int i = 0; i < posts.length(); i++) {
            // optInt gives 0 for a missing field, so posts without the field match only when value
            // is 0.
            count += posts.optJSONObject(i).optInt(field) == value ? 1 : 0;
        }
        return count;
    }

    private static JSONObject last(JSONArray items) throws Exception {
        // An empty array makes the index -1, which getJSONObject rejects with a JSONException.
        return items.getJSONObject(items.length() - 1);
    }

    private static Fragment fragment(XiangWenMyActivity activity, Class<?> type) {
        // The first attached fragment of the given type is returned; if none is attached, an
        // AssertionError names the type.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }
}
