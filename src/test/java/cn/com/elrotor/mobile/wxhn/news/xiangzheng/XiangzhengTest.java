/*
 * Tests the leaders section against the "news" and "leaders" lists of AppHost.server().
 * directory() hosts LeaderFragment and waits for the grouped directory. openLeader() turns a child
 * row of group 0 into a LeaderDetailActivity, and newsPage() waits for that activity's first page
 * of news. Other tests page XiangzhengFragment's news tab through loadMore, and check that a
 * XiangzhengListFragment shows its rows again after its view is recreated. Seeded news and leaders
 * are recorded in added and removed after each test.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangzheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.com.elrotor.mobile.wxhn.AppHost;
import cn.com.elrotor.mobile.wxhn.db.DBHelper;
import cn.com.elrotor.mobile.wxhn.news.db.dingyue.Dingyue_list;
import cn.com.elrotor.mobile.wxhn.news.xiangying.XiangyingTest;
import cn.com.elrotor.xhncloud.xinfurong.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** The leaders section: the directory grouped, a leader's detail, the section's news paged. */
@RunWith(RobolectricTestRunner.class)
public class XiangzhengTest {

    /**
     * The exact objects this test added, matched against both server lists in the cleanup.
     */
    private final List<JSONObject> added = new ArrayList<>();

    @After
    public void removeAddedNewsAndLeaders() throws Exception {
        // Pending services run before removal, so work the test started still sees its seeded
        // items.
        AppHost.runServices();
        for (String kind : List.of("news", "leaders")) {
            JSONArray items = AppHost.server().items(kind);
            for (int i = items.length() - 1; i >= 0; i--) {
                if (added.contains(items.getJSONObject(i))) {
                    items.remove(i);
                }
            }
        }
    }

    private static FragmentActivity host(Fragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow builds the fragment's view before the host is returned.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    private static FragmentActivity directory() {
        FragmentActivity host = host(LeaderFragment.newInstance());
        View root = host.findViewById(android.R.id.content);
        // Waits until a leader's name is shown, then runs pending services so the directory is
        // settled.
        assertTrue(AppHost.waitFor(() -> XiangyingTest.texts(root).contains("苏晴"), 10000));
        AppHost.runServices();
        return host;
    }

    @Test
    public void directoryGroupsTheLeadersWithTheirNews() {
        // assertEquals on the whole list fixes the order: for each group, its title, then each
        // leader's name, description and latest news title. Any extra visible text fails the test.
        List<String> shown = XiangyingTest.texts(directory().findViewById(android.R.id.content));
        assertEquals(List.of("省委常委", "何明远", "主持市政府全面工作。", "市政府常务会议部署夏季防汛",
                "市州领导", "苏晴", "负责城乡建设、交通和农业农村工作。", "东山县开通三条乡村公交线路"), shown);
    }

    private JSONObject addNews(int id, int leader, String title) throws Exception {
        // ClassID 2637 matches the channel used by the section tests. PublishTime rises with id,
        // so higher ids sort as newer. The leader field ties the item to a leader's ID.
        JSONObject item = new JSONObject().put("ID", id).put("tid", id).put("ClassID", 2637)
                .put("ClassCn", "乡政").put("title", title).put("absContent", "调研。")
                .put("PublishTime", 1714600000 + id).put("IsPic", "0").put("IsAtlas", 0).put("IsBigPic", 0)
                .put("pic", "").put("Url", "/page/news-51.html").put("leader", leader);
        AppHost.server().items("news").put(item);
        added.add(item);
        return item;
    }

    private static LeaderDetailActivity openLeader(FragmentActivity directory, int child) {
        ExpandableListView list = (ExpandableListView) directory.findViewById(R.id.pull_refresh_list)
                .findViewById(android.R.id.list);
        // Maps (group 0, child) to a flat position. getChildAt needs an index relative to the
        // first visible row, hence the subtraction.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child));
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 0);
        Intent opened = shadowOf(directory).getNextStartedActivity();
        return Robolectric.buildActivity(LeaderDetailActivity.class, opened).setup().get();
    }

    /** The leader's news page, once it has shown its first page of rowsShown rows. */
    private static PullToRefreshListView newsPage(LeaderDetailActivity detail, int rowsShown) {
        // The list asks for its first page 100 ms after it is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The detail's news list sits inside the vp_xz_detail pager.
        PullToRefreshListView pull = (PullToRefreshListView) detail.findViewById(R.id.vp_xz_detail)
                .findViewById(R.id.pull_refresh_list);
        ListView list = pull.getRefreshableView();
        // Rows are counted after the header views.
        assertTrue(AppHost.waitFor(() -> list.getCount() == list.getHeaderViewsCount() + rowsShown, 10000));
        return pull;
    }

    @Test
    public void leaderDetailShowsHisOwnNewsPagedAndHisIntroduction() throws Exception {
        // A colleague in 何明远's group (省委常委), each with news of his own.
        JSONObject colleague = new JSONObject().put("ID", 7003).put("Title", "芙蓉市副市长 罗青")
                .put("absContent", "负责教育和卫生工作。").put("PicUrl", "/img/leader-7003.png?w=200&h=260")
                .put("KeyWords", "罗青").put("ClassID", 3345).put("column", 2637).put("Content", "<p>罗青</p>");
        AppHost.server().items("leaders").put(colleague);
        added.add(colleague);
        // Nine items for leader 7001 plus the server's one existing item make exactly ten rows, a
        // full first page.
        for (int i = 1; i <= 9; i++) {
            addNews(5200 + i, 7001, "市长调研第" + i + "站");
        }
        // A news item for the colleague, which must not appear on the first leader's page.
        addNews(5300, 7003, "副市长走访学校");
        FragmentActivity host = directory();

        LeaderDetailActivity detail = openLeader(host, 0);
        assertEquals("何明远", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("主持市政府全面工作。", ((TextView) detail.findViewById(R.id.tv_desc)).getText().toString());
        PullToRefreshListView pull = newsPage(detail, 10);
        List<String> shown = XiangyingTest.texts(pull.getRefreshableView());
        assertTrue(shown.toString(), shown.containsAll(List.of("市长调研第9站", "市政府常务会议部署夏季防汛")));
        assertFalse(shown.contains("副市长走访学校"));
        // All ten rows fit on one page, so the next load only toasts and the count stays the same.
        pull.loadMore();
        assertTrue(AppHost.waitFor(() -> "没有更多了！".equals(AppHost.toastText()), 10000));
        assertEquals(pull.getRefreshableView().getHeaderViewsCount() + 10, pull.getRefreshableView().getCount());

        // The rb_lljs tab moves the pager to page 1, whose introduction text loads asynchronously.
        detail.findViewById(R.id.rb_lljs).performClick();
        TextView intro = (TextView) detail.findViewById(R.id.tv_lljs);
        assertTrue(AppHost.waitFor(() -> intro.getText().toString().contains("分管财政、审计"), 10000));
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.vp_xz_detail)).getCurrentItem());

        // Child 1 of group 0 is the colleague, whose page holds only his one item.
        LeaderDetailActivity other = openLeader(host, 1);
        assertEquals("罗青", ((TextView) other.findViewById(R.id.tv_name)).getText().toString());
        shown = XiangyingTest.texts(newsPage(other, 1).getRefreshableView());
        assertTrue(shown.toString(), shown.contains("副市长走访学校"));
        assertFalse(shown.contains("市政府常务会议部署夏季防汛"));
    }

    @Test
    public void sectionNewsTabPagesTheLeadersNews() throws Exception {
        for (int i = 1; i <= 10; i++) {
            addNews(5100 + i, 7001, "市长调研第" + i + "站");
        }
        // A Dingyue_list row with classid 2637 is stored through DBHelper, matching the ClassID of
        // the seeded news.
        Dingyue_list channel = new Dingyue_list();
        channel.setClassid(2637);
        channel.setTitle("乡政");
        DBHelper.getHelper(RuntimeEnvironment.getApplication()).getDBDao(Dingyue_list.class).create(channel);
        XiangzhengFragment section = new XiangzhengFragment();
        host(section).findViewById(R.id.rb_news).performClick();
        // The list asks for its first page 100 ms after it is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The news tab's list fragment is looked up by the tag "TAG2" in the section's child
        // fragment manager.
        PullToRefreshListView pull = (PullToRefreshListView) section.getChildFragmentManager().findFragmentByTag("TAG2")
                .getView().findViewById(R.id.pull_refresh_list);
        ListView list = pull.getRefreshableView();
        int headers = list.getHeaderViewsCount();
        // The first page holds the ten seeded items.
        assertTrue(AppHost.waitFor(() -> list.getCount() == headers + 10, 10000));
        assertTrue(XiangyingTest.texts(list).contains("市长调研第10站"));

        pull.loadMore();
        // The second page adds the server's two existing items (12 rows). A third load only
        // toasts.
        assertTrue(AppHost.waitFor(() -> list.getCount() == headers + 12, 10000));
        List<String> shown = XiangyingTest.texts(list);
        assertTrue(shown.toString(), shown.containsAll(List.of("东山县开通三条乡村公交线路", "市政府常务会议部署夏季防汛")));
        pull.loadMore();
        assertTrue(AppHost.waitFor(() -> "没有更多了！".equals(AppHost.toastText()), 10000));
        assertEquals(headers + 12, list.getCount());
    }

    @Test
    public void sectionNewsShowAgainWhenTheirViewIsMadeAnew() {
        Dingyue_list channel = new Dingyue_list();
        channel.setClassid(2637);
        Bundle args = new Bundle();
        args.putSerializable("dingyue_indicator", channel);
        XiangzhengListFragment fragment = new XiangzhengListFragment();
        fragment.setArguments(args);
        FragmentActivity host = host(fragment);
        // Idling covers the 100 ms delayed first request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(AppHost.waitFor(() -> XiangyingTest.texts(fragment.getView()).contains("东山县开通三条乡村公交线路"), 10000));
        AppHost.runServices();

        // Detach destroys the fragment's view and attach creates it again. The check right after
        // runs with no wait, so the rows must come back from data the fragment still holds.
        host.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        assertTrue(XiangyingTest.texts(fragment.getView()).contains("东山县开通三条乡村公交线路"));
    }
}
