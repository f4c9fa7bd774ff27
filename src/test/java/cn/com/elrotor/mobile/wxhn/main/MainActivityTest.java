/*
 * Exercises MainActivity under Robolectric against the in-process server started by
 * AppHost.server. AppHost.runServices drains the server's pending background work. CityGeocoder
 * replaces the Geocoder so that any location resolves to one fixed address, which lets the
 * location tests check exactly what lands in the current-city preferences. The tests cover the
 * five tabs and the back keys, forum navigation, the area tree sync, Dexter permission requests,
 * the clipboard code lookup and the update offer.
 */
package cn.com.elrotor.mobile.wxhn.main;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.karumi.dexter.DexterActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import cn.com.elrotor.mobile.wxhn.AppHost;
import cn.com.elrotor.mobile.wxhn.browser.NewspaperFragment;
import cn.com.elrotor.mobile.wxhn.browser.ServiceFragment;
import cn.com.elrotor.mobile.wxhn.browser.WebPageActivity;
import cn.com.elrotor.mobile.wxhn.navigation.NewsNavigator;
import cn.com.elrotor.mobile.wxhn.news.db.News_list;
import cn.com.elrotor.mobile.wxhn.news.main.NewsIndicatorFragment;
import cn.com.elrotor.mobile.wxhn.news.xiangwen.XiangWenMainActivity;
import cn.com.elrotor.mobile.wxhn.personal.PersonalCenterFragment;
import cn.com.elrotor.mobile.wxhn.zhengwu.area.AreaTreeLoader;
import cn.com.elrotor.mobile.wxhn.zhengwu.db.area.AreaTree;
import cn.com.elrotor.mobile.wxhn.zhengwu.zhengwu_main.ZhengwuMainFragment;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.SweetAlert.SweetAlertDialog;
import cn.com.elrotor.xhncommon.net.PreferenceHelper;
import cn.com.elrotor.xhncommon.util.ClipboardUtils;
import cn.com.elrotor.xhncommon.widget.FragmentTabHost;

/** MainActivity: its tabs and back keys, the area tree, permissions and location, the clipboard code, the update check. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.CityGeocoder.class)
public class MainActivityTest {

    /** The device's geocoder: every place it is asked about is in 芙城区. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as present, so code that checks isPresent goes on to geocode.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setAdminArea("湖南省");
            address.setLocality("芙蓉市");
            address.setSubLocality("芙城区");
            address.setAddressLine(0, "芙蓉市芙城区解放路1号");
            return Collections.singletonList(address);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /** No request of this test answers into the next one. */
    @After
    public void finishRequests() {
        AppHost.runServices();
    }

    private static MainActivity launch() {
        // Started before the activity so its first requests have a server to reach.
        AppHost.server();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void back(MainActivity main) {
        // Only ACTION_DOWN is sent, so the activity must act on the down event alone.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void eachTabShowsItsFragmentAndBackTwiceOnNewsExits() {
        MainActivity main = launch();
        FragmentTabHost tabHost = main.findViewById(android.R.id.tabhost);
        TabWidget tabs = tabHost.getTabWidget();
        assertEquals(View.VISIBLE, tabs.getVisibility());
        String[] titles = {"新闻", "读报", "政务", "服务", "我的"};
        Class<?>[] fragments = {NewsIndicatorFragment.class, NewspaperFragment.class, ZhengwuMainFragment.class,
                ServiceFragment.class, PersonalCenterFragment.class};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            View tab = tabs.getChildTabViewAt(i);
            assertEquals(titles[i], ((TextView) tab.findViewById(R.id.tab_tv)).getText().toString());
            // After each click the main looper is idled so the fragment transaction commits. The
            // fragment stored under the tab's title is then checked for its type.
            tab.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(tab.isSelected());
            assertTrue(fragments[i].isInstance(tabHost.getFragment(titles[i])));
        }

        // The last tab clicked was the personal tab, so the first back press returns to the news
        // tab at index 0 instead of leaving. The second back press only shows the toast, and the
        // third finishes the activity.
        back(main);
        assertEquals(0, tabHost.getCurrentTab());
        back(main);
        assertFalse(main.isFinishing());
        assertEquals("再按一次退出新芙蓉", AppHost.toastText());
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void aForumItemOpensTheForumHomeFromMainActivity() {
        MainActivity main = launch();
        News_list forum = new News_list();
        // With IsAtlas set to 11, the navigator is expected to start XiangWenMainActivity.
        forum.IsAtlas = 11;
        NewsNavigator.openItem(main, forum);
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened;
        // Other starts from launch may be queued ahead, so started intents are read until the
        // forum screen appears or the queue is empty.
        do {
            opened = shadowOf(main).getNextStartedActivity();
        } while (opened != null && !XiangWenMainActivity.class.getName().equals(opened.getComponent().getClassName()));
        assertTrue(opened != null);
    }

    @Test
    public void areaTreeIsStoredAndItsRefreshTimeSet() {
        launch();
        // Drains the sync that launch started, so the area tree is stored before it is read.
        AppHost.runServices();
        List<Integer> dongshan = new ArrayList<>();
        for (AreaTree area : AreaTreeLoader.getAreaTreesByPid(app, 1503)) {
            dongshan.add(area.getId());
        }
        // List equality checks order, so the children of 1503 must come back as 1601 then 1602.
        assertEquals(List.of(1601, 1602), dongshan);
        assertEquals(1504, AreaTreeLoader.getAreaTreeByTitle(app, "西岭县").getId());
        // The refresh time is kept in whole hours since the epoch, so it equals the current millis
        // divided by 3,600,000, unless the hour turns during the test.
        assertEquals(System.currentTimeMillis() / 3600000, PreferenceHelper.getAreasRefreshTime(app));
    }

    @Test
    public void firstLaunchAsksForPermissionsAndSavesTheLocationToTheCityPreferences() {
        // A recent last-known fix on the network provider, so a location is available as soon as
        // the app may read it.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(28.19);
        here.setLongitude(112.97);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        launch();

        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), ask.getComponent().getClassName());
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        // The first Dexter request includes coarse location among the permissions it asks for.
        assertTrue(List.of(request.requestedPermissions).contains(ACCESS_COARSE_LOCATION));
        // Nothing is saved to the city preferences before permission is granted.
        assertTrue(PreferenceHelper.getCurrentCityInfo(app)[0].isEmpty());
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION);
        // Results are built from what the app holds after the grant, so only coarse location reads
        // as granted, as the OS would report it.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = app.checkSelfPermission(request.requestedPermissions[i]);
        }
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);

        // Location and geocoding finish off the test's thread, so the saved city is polled for up
        // to five seconds.
        assertTrue(AppHost.waitFor(() -> !PreferenceHelper.getCurrentCityInfo(app)[0].isEmpty(), 5000));
        // City slots hold 0 locality, 1 address line, 2 admin area and 4 sub-locality, which
        // matches CityGeocoder's address.
        String[] city = PreferenceHelper.getCurrentCityInfo(app);
        assertEquals("芙蓉市", city[0]);
        assertEquals("芙蓉市芙城区解放路1号", city[1]);
        assertEquals("湖南省", city[2]);
        assertEquals("芙城区", city[4]);
    }

    @Test
    public void locationGrantedBeforeTheFirstLaunchRunsOneClientThatStopsAfterItsFix() {
        // Granted before launch, so the location client can start straight away.
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION);
        launch();
        // The bulk request's report names location as granted too, while its client is already running.
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = app.checkSelfPermission(request.requestedPermissions[i]);
        }
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);

        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(28.19);
        here.setLongitude(112.97);
        here.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Delivers one fix to the registered listeners.
        shadowOf(manager).simulateLocation(here);
        assertTrue(AppHost.waitFor(() -> !PreferenceHelper.getCurrentCityInfo(app)[0].isEmpty(), 5000));
        // The one client stops after its fix, so nothing goes on asking for updates.
        assertTrue(AppHost.waitFor(() -> shadowOf(manager).getLocationUpdateListeners().isEmpty(), 5000));
    }

    @Test
    public void clipboardCodeAnsweredByTheServerOpensItsDialog() {
        // The copied text carries a code between two currency signs. MainActivity reads it on
        // start and asks the server about it.
        ClipboardUtils.setText(app, "复制整段文字￥FR2024￥打开新芙蓉");
        AppHost.server();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The lookup runs in the background, so the dialog is polled for up to ten seconds.
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog, 10000));
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("芙蓉湖灯会", ((TextView) dialog.findViewById(R.id.sweet_title)).getText().toString());
        // The clipboard is emptied once its code has been used, so the same code is not offered
        // twice.
        assertEquals("", ClipboardUtils.getText(app));

        dialog.findViewById(R.id.sweet_confirm).performClick();
        assertFalse(dialog.isShowing());
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), page.getComponent().getClassName());
        // Confirming opens the page the server returned, resolved against the test server's base
        // URL.
        assertEquals(AppHost.server().baseUrl + "/page/lantern.html", page.getStringExtra("url"));

        // This text gets no answer from the server. After pause and resume the clipboard is still
        // read and cleared, but no new dialog replaces the first one.
        ClipboardUtils.setText(app, "ZZ9");
        controller.pause().resume();
        AppHost.runServices();
        assertEquals("", ClipboardUtils.getText(app));
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aNewerVersionOnTheServerIsSavedAndOffered() throws Exception {
        // versions is the server's live list, so the added entry is removed in finally and later
        // tests see only the original entries.
        JSONArray versions = AppHost.server().items("versions");
        versions.put(new JSONObject().put("versionCode", 2).put("versionName", "1.1")
                .put("url", "/download/xinfurong-1.1.apk").put("description", "新增政务栏目。"));
        try {
            launch();
            assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("发现新版本：V1.1", shadowOf(offer).getTitle().toString());
            // The offered version name is saved, and the app no longer counts itself as the latest
            // version.
            assertEquals("1.1", PreferenceHelper.getNewVersion(app)[0]);
            assertFalse(PreferenceHelper.isLatestVersion(app));
        } finally {
            versions.remove(versions.length() - 1);
        }
    }
}
