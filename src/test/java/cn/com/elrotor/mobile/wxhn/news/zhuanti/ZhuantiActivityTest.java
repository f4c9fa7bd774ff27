/*
 * Tests ZhuantiActivity, opened with an "id" extra and an empty "pic", against the "topics" and
 * "news" lists of AppHost.server(). Topic 901 comes from the server's existing data. The tests
 * check its header, its tag RecyclerView and its expandable groups, one per tag, plus the Zhuanti
 * row stored in the database. serverTopic() adds one-tag topics for an atlas item and for an item
 * with an empty IsPic. Other tests tap a tag, follow a group's "more" into ZhuantiMoreListActivity
 * and page it, and toggle the topic's favorite on and off.
 */
package cn.com.elrotor.mobile.wxhn.news.zhuanti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import cn.com.elrotor.mobile.wxhn.AppHost;
import cn.com.elrotor.mobile.wxhn.db.DBHelper;
import cn.com.elrotor.mobile.wxhn.favorite.db.Favorite;
import cn.com.elrotor.mobile.wxhn.news.db.zhuanti.Zhuanti;
import cn.com.elrotor.mobile.wxhn.news.db.zhuanti.Zhuanti_data;
import cn.com.elrotor.xhncloud.xinfurong.R;

/** A topic opened as NewsNavigator opens it: its tags and items, a tag tapped, its "more" list, favorite. */
@RunWith(RobolectricTestRunner.class)
public class ZhuantiActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void bindSharedHelperToThisTestsApplication() throws Exception {
        // Called before each test for its side effect; the returned server is not used here.
        AppHost.server();
    }

    private ZhuantiActivity open() {
        return open("901");
    }

    private ZhuantiActivity open(String id) {
        Intent intent = new Intent(app, ZhuantiActivity.class).putExtra("id", id).putExtra("pic", "");
        ZhuantiActivity activity = Robolectric.buildActivity(ZhuantiActivity.class, intent).setup().get();
        // Pending services run before returning, so loads started by the activity have completed.
        AppHost.runServices();
        return activity;
    }

    private static ExpandableListView list(ZhuantiActivity activity) {
        return ((PullToRefreshExpandableListView) activity.findViewById(R.id.activity_zhuanti_list)).getRefreshableView();
    }

    private static View group(ZhuantiActivity activity, int position) {
        // Builds a fresh group view from the adapter, with isExpanded true, instead of reading
        // on-screen children. No layout is needed.
        return list(activity).getExpandableListAdapter().getGroupView(position, true, null, list(activity));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void topicIsLoadedWithItsTagsAndItemsAndStored() {
        ZhuantiActivity activity = open();

        assertEquals("蓉湖新生", text(activity.getWindow().getDecorView(), R.id.zhuanti_ad_title));
        assertEquals("记录蓉湖治理的每一步。", text(activity.getWindow().getDecorView(), R.id.tv_desc));
        RecyclerView tags = activity.findViewById(R.id.zhuanti_head_recyclerView);
        assertEquals(2, tags.getAdapter().getItemCount());
        ExpandableListAdapter adapter = list(activity).getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        assertEquals("湖区治理", text(group(activity, 0), R.id.zhuanti_expandable_parent_city));
        // Group 0, with 5 children, shows its "more" button, while group 1, with 1 child, hides
        // it.
        assertEquals(View.VISIBLE, group(activity, 0).findViewById(R.id.zhuanti_expandable_parent_more).getVisibility());
        assertEquals(5, adapter.getChildrenCount(0));
        assertEquals("亲水空间", text(group(activity, 1), R.id.zhuanti_expandable_parent_city));
        assertEquals(View.GONE, group(activity, 1).findViewById(R.id.zhuanti_expandable_parent_more).getVisibility());
        assertEquals(1, adapter.getChildrenCount(1));
        assertTrue(list(activity).isGroupExpanded(1));
        ExpandableListView rows = list(activity);
        Object first = rows.getItemAtPosition(rows.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)));
        assertEquals("蓉湖清淤工程进入收尾阶段", ((Zhuanti_data) first).title);

        // The topic is stored under its ID 901. The stored data holds a title from group 1, not
        // only group 0.
        Zhuanti stored = (Zhuanti) DBHelper.getHelper(app).getDBDao(Zhuanti.class).queryForId(901);
        assertEquals("蓉湖新生", stored.title);
        assertTrue(stored.data.contains("湖滨公园新增三处亲水平台"));
    }

    /** Stores a topic of one tag on the server, with one news item of that tag, and returns the item. */
    private static JSONObject serverTopic(int id, String tagName, String title) throws Exception {
        // Tag and item IDs derive from id. For id 902, the tag is 9020 and the item is 9021, with
        // ClassID 9020 linking the item to the tag. The item is returned, and the same object sits
        // in the server list, so callers can change its fields before opening the topic.
        AppHost.server().items("topics").put(new JSONObject().put("id", id).put("classid", id).put("title", tagName)
                .put("picurl", "/img/topic-" + id + ".png").put("descriptions", "").put("url", "/page/topic-" + id + ".html")
                .put("tags", new JSONArray().put(new JSONObject().put("ID", id * 10).put("ClassCN", tagName))));
        JSONObject item = new JSONObject().put("ID", id * 10 + 1).put("tid", id * 10 + 1).put("ClassID", id * 10)
                .put("ClassCn", tagName).put("title", title).put("absContent", "").put("PublishTime", 1714000000L)
                .put("IsPic", "1").put("IsAtlas", 0).put("IsBigPic", 0).put("pic", "/img/item-" + id + ".png")
                .put("Url", "/page/item-" + id + ".html");
        AppHost.server().items("news").put(item);
        return item;
    }

    @Test
    public void anAtlasOfTwoPicturesIsShownInItsTopic() throws Exception {
        // IsAtlas 1 with two tuji images makes the item render with the atlas row layout.
        serverTopic(902, "山乡新貌", "图集：梯田插秧").put("IsAtlas", 1).put("tuji", new JSONArray()
                .put(new JSONObject().put("ImageUrl", "/img/terrace-1.png")).put(new JSONObject().put("ImageUrl", "/img/terrace-2.png")));
        ZhuantiActivity activity = open("902");

        assertEquals("山乡新貌", text(activity.getWindow().getDecorView(), R.id.zhuanti_ad_title));
        View child = list(activity).getExpandableListAdapter().getChildView(0, 0, true, null, list(activity));
        assertEquals("图集：梯田插秧", text(child, R.id.list_item_atlas_title));
    }

    @Test
    public void aStoredTopicWithAnItemWithoutItsPictureFlagOpensAgain() throws Exception {
        serverTopic(903, "村道通达", "通村公路硬化完工").put("IsPic", "");
        // Opened twice. The second open must complete, and its list shows no groups.
        open("903");
        ZhuantiActivity again = open("903");

        assertEquals(0, list(again).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void tappingATagSelectsItsGroup() {
        ZhuantiActivity activity = open();
        RecyclerView tags = activity.findViewById(R.id.zhuanti_head_recyclerView);
        // Lets the RecyclerView lay out its tag views so getChildAt(1) returns the second tag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View tag = tags.getChildAt(1);
        float x = tag.getLeft() + tag.getWidth() / 2f, y = tag.getTop() + tag.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // A down and up at the same centre point 50 ms apart form a tap. It must select group 1
        // and show the back-to-top button.
        tags.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        tags.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));

        assertEquals(ExpandableListView.getPackedPositionForGroup(1), list(activity).getSelectedPosition());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_back_to_top).getVisibility());
    }

    @Test
    public void moreOpensTheTagListWithItsSecondPage() {
        ZhuantiActivity activity = open();
        group(activity, 0).findViewById(R.id.zhuanti_expandable_parent_more).performClick();

        // "more" on group 0 starts the tag list with the group's title as its "title" extra.
        Intent more = shadowOf(app).getNextStartedActivity();
        assertEquals("湖区治理", more.getStringExtra("title"));
        ZhuantiMoreListActivity tagList = Robolectric.buildActivity(ZhuantiMoreListActivity.class, more).setup().get();
        assertEquals("湖区治理", text(tagList.getWindow().getDecorView(), R.id.common_center));
        // Waits out the list's delayed first request, then runs the services it started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        AppHost.runServices();
        PullToRefreshListView refresh = tagList.findViewById(R.id.pull_refresh_list);
        ListView rows = refresh.getRefreshableView();
        assertEquals(10, rows.getAdapter().getCount());

        // The next page adds a single row, the eleventh, at index 10.
        refresh.loadMore();
        AppHost.runServices();
        assertEquals(11, rows.getAdapter().getCount());
        assertEquals("湖区护水志愿者突破千人",
                text(rows.getAdapter().getView(10, null, rows), R.id.list_item_text_title));
    }

    @Test
    public void favoriteGoesOnAndOffForTheTopic() {
        ZhuantiActivity activity = open();
        ImageView favorite = activity.findViewById(R.id.btn_shoucang);

        // After pending services run, the icon is the "ok" mipmap and one Favorite row holds
        // newsID "901" with IsAtlas 2.
        favorite.performClick();
        AppHost.runServices();
        assertEquals(R.mipmap.btn_shoucang_ok, shadowOf(favorite.getDrawable()).getCreatedFromResId());
        Favorite stored = (Favorite) DBHelper.getHelper(app).getDBDao(Favorite.class).queryForAll().get(0);
        assertEquals("901", stored.newsID);
        assertEquals(2, stored.IsAtlas);

        // A second click removes that row and restores the "no" icon.
        favorite.performClick();
        AppHost.runServices();
        assertEquals(R.mipmap.btn_shoucang_no, shadowOf(favorite.getDrawable()).getCreatedFromResId());
        assertEquals(0, DBHelper.getHelper(app).getDBDao(Favorite.class).countOf());
    }
}
