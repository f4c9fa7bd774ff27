/*
 * Builds a FragmentTabHost in code with two tabs of plain Fragments, each with a TextView
 * indicator. It checks that only the current tab's fragment is added, and that getFragment gives
 * null for a tab never shown. Switching tabs must attach the second fragment and detach the first.
 */
package cn.com.elrotor.xhncommon.widget;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Tabs of support Fragments, set up as MainActivity does; getFragment(tag) finds the one a tab shows. */
@RunWith(RobolectricTestRunner.class)
public class FragmentTabHostTest {

    private static TextView indicator(FragmentActivity activity, String title) {
        TextView view = new TextView(activity);
        view.setText(title);
        return view;
    }

    @Test
    public void switchingTabsShowsTheOtherFragment() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentTabHost tabHost = new FragmentTabHost(activity);
        activity.setContentView(tabHost);
        // setup must come before addTab, and it names the container the fragments go into.
        tabHost.setup(activity, activity.getSupportFragmentManager(), android.R.id.tabcontent);
        tabHost.addTab(tabHost.newTabSpec("新闻").setIndicator(indicator(activity, "新闻")), Fragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("我的").setIndicator(indicator(activity, "我的")), Fragment.class, null);
        tabHost.setCurrentTab(0);
        // Tab changes are committed as pending transactions, so they are run here before the
        // checks.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(tabHost.getFragment("新闻").isAdded());
        assertNull(tabHost.getFragment("我的"));

        tabHost.setCurrentTabByTag("我的");
        activity.getSupportFragmentManager().executePendingTransactions();

        assertTrue(tabHost.getFragment("我的").isAdded());
        // The first fragment is detached, not removed, so getFragment still finds it.
        assertTrue(tabHost.getFragment("新闻").isDetached());
    }
}
