/*
 * Drives the JavaScript bridge that the web page screen registers as "vmobile", calling its Java
 * methods directly as script on the page would. Each test opens WebPageActivity on a local URL
 * with READ_PHONE_STATE already granted, then takes the bridge from the WebView's shadow. The
 * bridge answers the page by loading a javascript: URL into the same WebView. That happens only
 * after the Dexter permission screen has run, which answer() drives. The signed-in user is
 * whatever storeUser has written to the USERINFO shared preferences.
 */
package cn.com.elrotor.mobile.wxhn.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.GridView;

import com.karumi.dexter.DexterActivity;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cn.com.elrotor.mobile.wxhn.browser.WebPageActivity;
import cn.com.elrotor.mobile.wxhn.personal.LoginActivity;
import cn.com.elrotor.xhncloud.xinfurong.R;

/** The page's bridge "vmobile" in the web page screen, called as the page would. */
@RunWith(RobolectricTestRunner.class)
public class JsWebInterfaceTest {

    private Application app;
    private WebPageActivity activity;
    private WebView webView;

    @Before
    public void openPage() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granted up front so the permission check that runs before each answer succeeds.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity = Robolectric.buildActivity(WebPageActivity.class,
                new Intent(app, WebPageActivity.class).putExtra("url", "http://127.0.0.1/vote.html")).setup().get();
        webView = (WebView) activity.findViewById(R.id.web_page_webview);
    }

    private JsWebInterface bridge() {
        // Looked up on every call, so tests always reach the instance the activity registered.
        return (JsWebInterface) shadowOf(webView).getJavascriptInterface("vmobile");
    }

    private void storeUser() {
        // commit writes the values at once, so they are in place before the bridge reads them.
        app.getSharedPreferences("USERINFO", 0).edit().putString("uid", "27").putString("username", "芙蓉网友")
                .putString("oauth_token", "tk27").putString("photo", "http://127.0.0.1/u27.png").commit();
    }

    /** Lets the permission check run as the OS would, and returns what the page was answered with. */
    private JSONObject answer(String function) throws Exception {
        // Drains queued main-thread work so the bridge has already asked to start Dexter's
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent dexter = shadowOf(app).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), dexter.getComponent().getClassName());
        // Running the Dexter activity lets its permission request finish with the grant given in
        // openPage.
        Robolectric.buildActivity(DexterActivity.class, dexter).setup();
        shadowOf(Looper.getMainLooper()).idle();
        String url = shadowOf(webView).getLastLoadedUrl();
        // The answer looks like javascript:setUserInfo({...}). The JSON between the first '(' and
        // the last ')' is the argument, and the URL is the failure message if the prefix differs.
        assertTrue(url, url.startsWith("javascript:" + function + "("));
        return new JSONObject(url.substring(url.indexOf('(') + 1, url.lastIndexOf(')')));
    }

    @Test
    public void getUserInfoAnswersThePageWithTheStoredUser() throws Exception {
        storeUser();
        bridge().getUserInfo();

        JSONObject user = answer("setUserInfo");
        assertEquals("27", user.getString("uid"));
        assertEquals("芙蓉网友", user.getString("username"));
        assertEquals("tk27", user.getString("token"));
        assertEquals("http://127.0.0.1/u27.png", user.getString("photo"));
        assertEquals("1", user.getString("status"));
    }

    @Test
    public void getUserInfoSignedOutOpensLoginThenAnswersAfterIt() throws Exception {
        bridge().getUserInfo();

        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // receiveResult below matches the result to this started intent, so this login is the one
        // whose result triggers the answer.
        assertEquals(1001, login.requestCode);
        assertTrue(login.intent.getBooleanExtra("isCallBack", false));
        // Takes the same start off the application's queue, so answer() next sees the Dexter start
        // instead of the login.
        shadowOf(app).getNextStartedActivity();

        storeUser();
        // The user is stored before the result arrives, so the answer sent afterwards carries uid
        // 27.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertEquals("27", answer("setUserInfo").getString("uid"));
    }

    /** Clicks the share button and "复制链接" in the share board; returns the link it copied. */
    private String sharedLink() {
        activity.findViewById(R.id.common_right).performClick();
        // The share board is a popup window, not part of the activity's views, so it is looked up
        // through the latest popup.
        GridView board = (GridView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.gv_share);
        board.performItemClick(null, 6, 6);
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
                .getItemAt(0).getText().toString();
    }

    @Test
    public void sharingUsesThePagesShareOnceSet() {
        // Before the page sets anything, the shared link is the URL the screen was opened with.
        assertEquals("http://127.0.0.1/vote.html", sharedLink());
        // After setShare, its share_url replaces that link even though share_img is empty.
        bridge().setShare("{\"share_title\":\"投票\",\"share_des\":\"快来投票\","
                + "\"share_url\":\"http://127.0.0.1/vote.html?s=1\",\"share_img\":\"\"}");
        assertEquals("http://127.0.0.1/vote.html?s=1", sharedLink());
    }
}
