/*
 * Runs the launch screens under Robolectric. launchWithAd starts WelcomeActivity as a later
 * launch, moves the main looper past the default image's second, and waits until the server's ad
 * is shown. Tests then check the stored ads, the countdown, skip, tapping the ad, and back.
 * HelpActivity's guide is checked for its begin button. With the server failing or down, the main
 * screen is still reached after the countdown. started and classOf turn the next launched Intent
 * into the class it names.
 */
package cn.com.elrotor.mobile.wxhn.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import cn.com.elrotor.mobile.wxhn.AppHost;
import cn.com.elrotor.mobile.wxhn.browser.WebPageActivity;
import cn.com.elrotor.mobile.wxhn.db.DBHelper;
import cn.com.elrotor.mobile.wxhn.help.HelpActivity;
import cn.com.elrotor.mobile.wxhn.main.MainActivity;
import cn.com.elrotor.mobile.wxhn.welcome.db.Welcome_ad;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.net.PreferenceHelper;
import server.XhnServer;

/** The way in: the splash ad from the server, its countdown, skip and page, the help guide, and MainActivity reached whatever the server does. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can take the last launched screen through pause, stop and destroy itself.
     */
    private ActivityController<WelcomeActivity> screen;

    /** A later launch: after the default image's second, the ad the server holds is fetched and shown. */
    private WelcomeActivity launchWithAd() {
        // Called only for its effect before the screen starts. Its result is unused.
        AppHost.server();
        // Marks the app as launched before, so this launch counts as a later one.
        PreferenceHelper.markNotFirstLaunch(app);
        screen = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity welcome = screen.get();
        // Moves the main looper's clock one second forward, past the default image.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewFlipper flipper = welcome.findViewById(R.id.vf_main);
        ImageView ad = welcome.findViewById(R.id.img);
        // Waits up to 15000 ms until the flipper shows child 1 and the ad image holds a drawable.
        assertTrue(AppHost.waitFor(() -> flipper.getDisplayedChild() == 1 && ad.getDrawable() != null, 15000));
        return welcome;
    }

    private static Class<?> started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Returns null when nothing was started.
        return next == null ? null : classOf(next);
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // An unknown class name is rethrown unchecked so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void splashAdIsFetchedStoredAndShownThenMainActivityStarts() {
        WelcomeActivity welcome = launchWithAd();

        List<Welcome_ad> stored = DBHelper.getHelper(app).getDBDao(Welcome_ad.class).queryForAll();
        // Both ads the server held are stored. The first one's image URL begins with the server's
        // base URL plus its path.
        assertEquals(2, stored.size());
        assertTrue(stored.get(0).ImageUrl.startsWith(AppHost.server().baseUrl + "/img/ad-spring.png"));
        // The two stored rows differ in hasShow.
        assertTrue(stored.get(1).hasShow != stored.get(0).hasShow);
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.fl_count_down_middle).getVisibility());
        assertTrue(((TextView) welcome.findViewById(R.id.tv_count_down_middle)).getText().toString().startsWith("跳过"));

        // Waits up to 6000 ms for the countdown to end and start the next screen.
        assertTrue(AppHost.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null, 6000));
        assertEquals(MainActivity.class, started(welcome));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void skipGoesOnAtOnceAndTheAdOpensItsPage() {
        WelcomeActivity skipped = launchWithAd();
        skipped.findViewById(R.id.fl_count_down_middle).performClick();
        // Runs the work the skip click posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class, started(skipped));
        assertTrue(skipped.isFinishing());

        // A second launch; the screen field now refers to this one.
        WelcomeActivity tapped = launchWithAd();
        tapped.findViewById(R.id.img).performClick();
        Intent page = shadowOf(tapped).getNextStartedActivity();
        assertEquals(WebPageActivity.class, classOf(page));
        // The ad's page URL comes from the server, and the isFromWelcome extra is set to true.
        assertTrue(page.getStringExtra("url").startsWith(AppHost.server().baseUrl + "/page/ad-"));
        assertTrue(page.getBooleanExtra("isFromWelcome", false));
        assertTrue(tapped.isFinishing());
    }

    @Test
    public void backDuringTheCountdownOpensNothingLater() {
        WelcomeActivity welcome = launchWithAd();
        welcome.onBackPressed();
        // After back, the screen is destroyed while its countdown is still running.
        screen.pause().stop().destroy();

        // The condition is never true, so this simply lets 4000 ms pass for any late timer to
        // fire.
        AppHost.waitFor(() -> false, 4000);
        assertNull(started(welcome));
    }

    @Test
    public void helpGuideBeginsMainActivityFromItsLastPage() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ViewPager pager = help.findViewById(R.id.viewpager);
        // The guide has four pages. The begin button is hidden on the first page, and back is
        // ignored there.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.GONE, pager.getChildAt(0).findViewById(R.id.btn_begin).getVisibility());
        help.onBackPressed();
        assertFalse(help.isFinishing());

        // Jumps to the last page without animation, then runs what the page change posted.
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        View begin = null;
        // Searches the pager's laid-out pages for the one whose begin button is visible.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.btn_begin);
            if (button.getVisibility() == View.VISIBLE) {
                begin = button;
            }
        }
        begin.performClick();
        assertEquals(MainActivity.class, started(help));
        assertTrue(help.isFinishing());
    }

    @Test
    public void withTheServerFailingOrDownTheAppStillReachesMainActivity() throws Exception {
        XhnServer server = AppHost.server();
        try {
            // While the server fails, no ads are stored, and three seconds later the main screen
            // still starts.
            server.setFailing(true);
            WelcomeActivity failed = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            AppHost.runServices();
            assertEquals(0, DBHelper.getHelper(app).getDBDao(Welcome_ad.class).countOf());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(MainActivity.class, started(failed));

            server.setFailing(false);
            // With the server down entirely, the launch still ends on the main screen.
            AppHost.setServerDown(true);
            WelcomeActivity offline = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            AppHost.runServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(MainActivity.class, started(offline));
        } finally {
            // Both switches are reset even if an assertion fails, so later tests see a working
            // server.
            server.setFailing(false);
            AppHost.setServerDown(false);
        }
    }
}
