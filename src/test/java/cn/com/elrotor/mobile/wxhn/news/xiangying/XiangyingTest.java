/*
 * Tests the xiangying section against the item list that AppHost.server() keeps under "xiangying".
 * The first test seeds ten class-11 items and hosts XiangyingFragment. It follows a row click and
 * a type click into XiangYingShowActivity, then pages that list with loadMore until the "没有更多了！"
 * toast appears. The second test checks that a row opens its detail or its comments, and that a
 * like raises the server's support count only once. Every seeded object is recorded in added so
 * the @After method can remove it. texts() is public because XiangzhengTest also reads screens
 * through it.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import cn.com.elrotor.mobile.wxhn.AppHost;
import cn.com.elrotor.mobile.wxhn.news.db.xiangying.XY_list;
import cn.com.elrotor.xhncloud.xinfurong.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** The xiangying home, a category's list page by page, and a like, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class XiangyingTest {

    /**
     * Holds the exact JSONObjects this test put into the shared server list, so the cleanup
     * removes only those and leaves the server's own items for later tests.
     */
    private final List<JSONObject> added = new ArrayList<>();

    @After
    public void removeAddedItems() throws Exception {
        JSONArray items = AppHost.server().items("xiangying");
        // Walks from the end so that removing index i never shifts an index still to be visited.
        // For example, with 12 items, removing index 11 leaves indexes 0 to 10 where they were.
        for (int i = items.length() - 1; i >= 0; i--) {
            if (added.contains(items.getJSONObject(i))) {
                items.remove(i);
            }
        }
    }

    /** The texts of the TextViews shown under root, laid out as the screen shows them. */
    public static List<String> texts(View root) {
        // A fixed 480×4000 layout has to run before collecting, because an unlaid-out ListView has
        // no row children and its rows would be missed. The tall height lets ten or more rows be
        // laid out at once.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 4000);
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Hidden views (INVISIBLE or GONE) are skipped together with all their descendants, so the
        // result holds only what is on screen.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView is treated as a leaf. Children are visited depth-first in order, so index 0
        // is the first visible text, which the first.get(0) check relies on.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static ListView list(XiangYingShowActivity activity) {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    @Test
    public void homeShowsHeadsCategoriesAndItemsAndACategoryListsTwoPages() throws Exception {
        JSONArray items = AppHost.server().items("xiangying");
        // Seeds IDs 6101 to 6110 with PublishTime rising with i, so item 10 is the newest. The
        // first-row check expects it first.
        for (int i = 1; i <= 10; i++) {
            JSONObject item = new JSONObject().put("ID", 6100 + i).put("ClassID", 11).put("Title", "乡村快讯" + i)
                    .put("add", "东山县").put("avator", "").put("PublishTime", 1714500000 + i).put("support", 0)
                    .put("vhits", 1).put("IsAtlas", 0).put("PicUrl", "/img/xy-61.png").put("Url", "/page/xy-61.html");
            items.put(item);
            added.add(item);
        }
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow creates the fragment's view at once, so findViewById on the content can reach
        // it right away.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new XiangyingFragment()).commitNow();
        View root = host.findViewById(android.R.id.content);

        // The "故事" label appearing marks the home as loaded. Pending services are then run before
        // the texts are read.
        assertTrue(AppHost.waitFor(() -> texts(root).contains("故事"), 10000));
        AppHost.runServices();
        List<String> home = texts(root);
        // The seeded title "乡村快讯10" is expected split across two TextViews: its first character,
        // then the rest.
        assertTrue(home.toString(), home.containsAll(List.of("东山村的新戏台搭起来了", "资讯", "秀图", "故事",
                "乡", "村快讯10", "老", "篾匠的五十年")));

        ListView homeList = (ListView) root.findViewById(android.R.id.list);
        // Item-click positions count header views, so headers + 1 is the second data row. Its
        // click must start an activity carrying classid "12".
        int headers = homeList.getHeaderViewsCount();
        homeList.performItemClick(homeList.getChildAt(headers + 1), headers + 1, 0);
        assertEquals("12", shadowOf(host).getNextStartedActivity().getStringExtra("classid"));
        ViewGroup types = (ViewGroup) root.findViewById(R.id.xiangying_types);
        types.getChildAt(0).performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        // The intent started by the first type tab is reused here to build the category list.
        XiangYingShowActivity show = Robolectric.buildActivity(XiangYingShowActivity.class, opened).setup().get();
        // The first page shows 10 rows, newest first.
        assertTrue(AppHost.waitFor(() -> list(show).getCount() == 10, 10000));
        List<String> first = texts(list(show));
        assertEquals("乡村快讯10", first.get(0));
        assertTrue(texts(show.findViewById(R.id.common_center)).contains("资讯"));

        ((PullToRefreshListView) show.findViewById(R.id.pull_refresh_list)).loadMore();
        // The second page adds only 2 rows, the server's own class-11 items, so the class holds 12
        // in all.
        assertTrue(AppHost.waitFor(() -> list(show).getCount() == 12, 10000));
        assertEquals("河西乡办起了农民夜校", ((XY_list) list(show).getItemAtPosition(11)).getTitle());
        ((PullToRefreshListView) show.findViewById(R.id.pull_refresh_list)).loadMore();
        // A third load returns nothing. Only the toast signals this, and the count stays at 12.
        assertTrue(AppHost.waitFor(() -> "没有更多了！".equals(AppHost.toastText()), 10000));
        assertEquals(12, list(show).getCount());
    }

    /**
     * getString turns a numeric ID into text, so "6002" matches the number 6002. A missing ID
     * fails the test with that ID as the message.
     */
    private static int support(String id) throws Exception {
        JSONArray items = AppHost.server().items("xiangying");
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("ID").equals(id)) {
                return items.getJSONObject(i).getInt("support");
            }
        }
        throw new AssertionError(id);
    }

    @Test
    public void aRowOpensItsDetailOrCommentsAndALikeIsCountedOnce() throws Exception {
        // Opened directly with classid 11 and no seeding, so only the server's two own items are
        // listed.
        int before = support("6002");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XiangYingShowActivity.class)
                .putExtra("classid", "11").putExtra("title", "资讯");
        XiangYingShowActivity show = Robolectric.buildActivity(XiangYingShowActivity.class, intent).setup().get();
        assertTrue(AppHost.waitFor(() -> list(show).getCount() == 2, 10000));
        // Called only for its layout side effect, so that getChildAt(1) returns a real row.
        texts(list(show));
        View row = list(show).getChildAt(1);
        list(show).performItemClick(row, 1, 1);
        // The default of true makes a missing extra fail as well: a row click must ask for false.
        assertFalse(shadowOf(show).getNextStartedActivityForResult().intent.getBooleanExtra("isOpenPl", true));
        assertEquals("13", ((TextView) row.findViewById(R.id.xiangying_show_item_views)).getText().toString());
        row.findViewById(R.id.xiangying_show_item_comment).performClick();
        // The comment button opens for result with request code 10011 and isOpenPl true.
        ShadowActivity.IntentForResult comments = shadowOf(show).getNextStartedActivityForResult();
        assertEquals(10011, comments.requestCode);
        assertTrue(comments.intent.getBooleanExtra("isOpenPl", false));

        TextView zan = (TextView) row.findViewById(R.id.xiangying_show_item_zan);
        assertEquals(String.valueOf(before), zan.getText().toString());

        zan.performClick();
        // The first like updates the row's counter. After pending services run, the server holds
        // before + 1.
        assertTrue(AppHost.waitFor(() -> zan.getText().toString().equals(String.valueOf(before + 1)), 10000));
        AppHost.runServices();
        assertEquals(before + 1, support("6002"));

        // A second like must start no service and change neither the text nor the server count.
        zan.performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        assertEquals(String.valueOf(before + 1), zan.getText().toString());
        assertEquals(before + 1, support("6002"));
    }
}
