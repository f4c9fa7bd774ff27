/*
 * Builds an Activity whose content is a LinearLayout holding only a ListView, and hands the list
 * to a TipsController. Its retry callback counts its calls in retries. Each test drives the list
 * through loading, empty and failed states and back. shown() checks how every state appears: the
 * list stays in place but INVISIBLE, and its parent holds exactly two children, the second being
 * the state view. After a hide call, the list must be back in page and VISIBLE.
 */
package cn.com.elrotor.xhncommon.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.elrotor.xhncommon.R;
import cn.com.elrotor.xhncommon.http.ResultCodes;
import cn.com.elrotor.xhncommon.tips.note.NoNetworkActivity;

/** TipsController lays the loading, empty and failed states over a list, as the list screens use it. */
@RunWith(RobolectricTestRunner.class)
public class TipsControllerTest {

    private Activity activity;
    private LinearLayout page;
    private ListView list;
    private int retries;
    private TipsController tips;

    @Before
    public void listOnAPage() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        page = new LinearLayout(activity);
        list = new ListView(activity);
        page.addView(list);
        activity.setContentView(page);
        tips = new TipsController(activity, list, () -> retries++);
    }

    /** The state view shown over the list, the list itself hidden under it. */
    private View shown() {
        ViewGroup container = (ViewGroup) list.getParent();
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(2, container.getChildCount());
        return container.getChildAt(1);
    }

    @Test
    public void loadingThenEmptyRetriedThenFailedThenTheListAgain() {
        tips.showLoading(true);
        // The loading state is an ImageView whose AnimationDrawable is running.
        assertTrue(((AnimationDrawable) ((ImageView) shown()).getDrawable()).isRunning());

        tips.showStatus(true, ResultCodes.CODE_NO_CONTENT, null);
        View empty = shown();
        // The empty state is a ViewGroup whose second child holds the empty text.
        assertEquals(activity.getString(R.string.common_tips_empty), ((TextView) ((ViewGroup) empty).getChildAt(1)).getText());

        // Tapping the empty state runs the retry callback once and brings back the loading
        // ImageView.
        empty.findViewById(R.id.icon).performClick();
        assertEquals(1, retries);
        assertTrue(shown() instanceof ImageView);

        // An empty message still shows the standard loading-failed text on R.id.icon, which is a
        // TextView in this view.
        tips.showStatus(true, ResultCodes.CODE_ERROR, "");
        View failed = shown();
        assertEquals(activity.getString(R.string.common_tips_loading_failed), ((TextView) failed.findViewById(R.id.icon)).getText());
        // The test's network reports connected here, so the no-network banner stays GONE; the last
        // test clears the network to show it.
        assertEquals(View.GONE, failed.findViewById(R.id.iv_top_no_network).getVisibility());

        tips.hideLoadingFailed();
        assertSame(page, list.getParent());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void aListWithATagOfItsOwnComesBackWhenLoadingEnds() {
        // The list carries a tag of its own, and hideLoading must restore it regardless.
        list.setTag("news");
        tips.showLoading(true);
        tips.hideLoading();
        assertSame(page, list.getParent());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void offlineFailureOffersTheNoNetworkPage() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means offline, which makes the failed state show the no-network
        // banner.
        shadowOf(manager).setActiveNetworkInfo(null);

        tips.showLoadingFailed(true, "");
        View banner = shown().findViewById(R.id.iv_top_no_network);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Clicking the banner must start NoNetworkActivity.
        banner.performClick();

        assertEquals(NoNetworkActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
