/*
 * Puts ZhengwuMainFragment into a bare FragmentActivity, lets AppHost.runServices answer its
 * requests, and reads the screen as the visible texts of a view tree. It checks the focus list and
 * column bar, then that a list item opens GalleryActivity and that a column swaps the content
 * pages. With the server down, a new fragment must still show the focus items and columns stored
 * by the first.
 */
package cn.com.elrotor.mobile.wxhn.zhengwu.zhengwu_main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.com.elrotor.mobile.wxhn.AppHost;
import cn.com.elrotor.mobile.wxhn.db.DBHelper;
import cn.com.elrotor.mobile.wxhn.news.detail.GalleryActivity;
import cn.com.elrotor.mobile.wxhn.zhengwu.db.ZhengwuOpenColumn;
import cn.com.elrotor.xhncloud.xinfurong.R;

/** The zhengwu tab shows the server's focus items and open columns, and keeps showing them, stored, with the server down. */
@RunWith(RobolectricTestRunner.class)
public class ZhengwuMainFragmentTest {


    /**
     * Depth-first, so texts come out in child order, which the exact column-bar string depends on.
     * isShown() also needs every ancestor visible, so the texts of a hidden page are left out.
     */
    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    private static FragmentActivity showTab() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views exist when this returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ZhengwuMainFragment()).commitNow();
        return activity;
    }

    @Test
    public void tabShowsFocusItemsAndColumnsThenTheStoredOnesWithServerDown() throws Exception {
        FragmentActivity activity = showTab();
        // Runs the fragment's queued requests so the focus list and column bar get filled.
        AppHost.runServices();
        List<String> shown = texts(activity.findViewById(R.id.zhengwu_content), new ArrayList<String>());
        assertTrue(shown.toString(), shown.contains("市政府常务会议部署夏季防汛")); // news_top, in the banner
        assertTrue(shown.contains("东山县开通三条乡村公交线路"));
        assertEquals("[要闻, 政务公开, 便民服务]", texts(activity.findViewById(R.id.zhengwu_column_layout), new ArrayList<String>()).toString());
        // The bar shows three titles while the table holds two rows, so not every title is a
        // stored column.
        assertEquals(2, DBHelper.getHelper(activity).getDBDao(ZhengwuOpenColumn.class).countOf());

        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Child index 2 matches adapter position 2 only while the list is scrolled to its top.
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2)); // the gallery item
        // getNextStartedActivity returns the intent of the next started activity and removes it
        // from the queue.
        assertEquals(GalleryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ViewGroup columns = (ViewGroup) activity.findViewById(R.id.zhengwu_column_layout);
        ViewGroup content = (ViewGroup) activity.findViewById(R.id.zhengwu_content);
        columns.getChildAt(1).performClick(); // a column: its own list page replaces the focus list
        assertTrue(columns.getChildAt(1).isSelected());
        // Content child 0 is the focus list page and child 1 the column page; only one of them is
        // visible at a time.
        assertEquals(View.GONE, content.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, content.getChildAt(1).getVisibility());
        columns.getChildAt(0).performClick();
        assertEquals(View.GONE, content.getChildAt(1).getVisibility());

        AppHost.setServerDown(true);
        try {
            // A new activity and fragment, so everything shown here must come from the database.
            FragmentActivity offline = showTab();
            AppHost.runServices();
            assertTrue(texts(offline.findViewById(R.id.zhengwu_content), new ArrayList<String>()).contains("东山县开通三条乡村公交线路"));
            assertEquals(3, ((ViewGroup) offline.findViewById(R.id.zhengwu_column_layout)).getChildCount());
        } finally {
            AppHost.setServerDown(false);
        }
    }
}
