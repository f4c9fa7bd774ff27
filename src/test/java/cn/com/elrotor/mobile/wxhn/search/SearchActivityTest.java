/*
 * Runs SearchActivity under Robolectric against AppHost's server. A word is typed and searched,
 * the result titles are read from the pull-to-refresh list's adapter, and loadMore asks for the
 * next page. A blank word is refused before any service starts. A word with no news hides the list
 * and shows the empty view with the shared empty text.
 */
package cn.com.elrotor.mobile.wxhn.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.elrotor.mobile.wxhn.AppHost;
import cn.com.elrotor.mobile.wxhn.news.db.News_list;
import cn.com.elrotor.mobile.wxhn.news.detail.NewsDetailActivity;
import cn.com.elrotor.xhncloud.xinfurong.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** News search: a word's results page by page, a row opening its article, and a word with none. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * JUnit makes a new test object for each test, so every test gets its own freshly set-up
     * screen.
     */
    private final SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
    private final PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list);

    private void search(String word) {
        ((EditText) activity.findViewById(R.id.search_word)).setText(word);
        activity.findViewById(R.id.search_button).performClick();
        // Runs the services the search started so the results are in the adapter before titles()
        // reads them.
        AppHost.runServices();
    }

    private List<String> titles() {
        ListAdapter adapter = pull.getRefreshableView().getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The adapter's items are News_list records; only their Title is compared.
            titles.add(((News_list) adapter.getItem(i)).Title);
        }
        return titles;
    }

    @Test
    public void aWordFindsItsNewsPageByPageAndARowOpensIt() {
        // A word of just a space is refused with a toast, and no service is started.
        search(" ");
        assertEquals("请输入搜索关键字", AppHost.toastText());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        search("芙蓉");
        // The server holds exactly these two items for this word, in this order.
        assertEquals(List.of("芙蓉湖环湖绿道全线贯通", "芙蓉古镇夜游线路开放"), titles());
        // Asks for the next page. The server has none, so the list stays at two and a no-more
        // toast appears.
        pull.loadMore();
        AppHost.runServices();
        assertEquals("没有更多了！", AppHost.toastText());
        assertEquals(2, titles().size());

        ListView list = pull.getRefreshableView();
        // Clicking position 1 opens NewsDetailActivity, with that news item's id passed as the
        // "id" extra.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("5008", opened.getStringExtra("id"));
    }

    @Test
    public void aWordWithNoNewsShowsTheEmptyView() {
        search("火星");
        assertTrue(titles().isEmpty());
        // With no results the list is made INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, pull.getVisibility());
        // The empty view is the list's sibling at index 1 in the same parent. Its child at index 1
        // holds the message text.
        View empty = ((ViewGroup) pull.getParent()).getChildAt(1);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(activity.getString(R.string.common_tips_empty), ((TextView) ((ViewGroup) empty).getChildAt(1)).getText().toString());
    }
}
