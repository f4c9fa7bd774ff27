/*
 * Opens WebPageActivity with the extras its callers pass, and hosts ServiceFragment and
 * NewspaperFragment in a plain FragmentActivity. It then checks what the shadow WebView recorded
 * as loaded and which activities were started. Page events are simulated by calling the clients
 * the screens installed on their WebView, since Robolectric's WebView loads nothing.
 */
package cn.com.elrotor.mobile.wxhn.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import cn.com.elrotor.mobile.wxhn.main.MainActivity;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.http.HttpConstants;

/** The web page screen as its callers open it, and the service tab's page. */
@RunWith(RobolectricTestRunner.class)
public class WebPageActivityTest {

    private static WebPageActivity open(Intent intent) {
        // setClass makes the bare intent explicit; setup brings the screen to resumed, so it has
        // already asked to load its URL when open returns.
        intent.setClass(RuntimeEnvironment.getApplication(), WebPageActivity.class);
        return Robolectric.buildActivity(WebPageActivity.class, intent).setup().get();
    }

    private static ShadowWebView page(WebPageActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.web_page_webview));
    }

    @Test
    public void loadsTheGivenUrlAndShowsItsTitle() {
        WebPageActivity activity = open(new Intent()
                .putExtra("url", "http://127.0.0.1/notice.html").putExtra("title", "用户投诉须知"));
        assertEquals("http://127.0.0.1/notice.html", page(activity).getLastLoadedUrl());
        TextView title = (TextView) activity.findViewById(R.id.common_center);
        assertEquals("用户投诉须知", title.getText().toString());

        // Given a title, the page's own title does not replace it; without one, it is shown.
        WebView webView = (WebView) activity.findViewById(R.id.web_page_webview);
        // Calling the chrome client directly stands for the page reporting its title.
        page(activity).getWebChromeClient().onReceivedTitle(webView, "页面标题");
        assertEquals("用户投诉须知", title.getText().toString());
        WebPageActivity untitled = open(new Intent().putExtra("url", "http://127.0.0.1/a.html"));
        page(untitled).getWebChromeClient().onReceivedTitle(webView, "页面标题");
        assertEquals("页面标题", ((TextView) untitled.findViewById(R.id.common_center)).getText().toString());
    }

    @Test
    public void leavingAPageFromTheWelcomeScreenOpensMain() {
        WebPageActivity activity = open(new Intent().putExtra("isFromWelcome", true)
                .putExtra("url", "http://127.0.0.1/ad.html").putExtra("needSB", false));

        // Back goes through the page's history first.
        page(activity).setCanGoBack(true);
        activity.onBackPressed();
        // getGoBackInvocations counts calls to goBack, so 1 means back went through the history
        // instead of closing the screen.
        assertEquals(1, page(activity).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        page(activity).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Coming from the welcome screen, leaving the last page starts MainActivity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void serviceTabLoadsItsPage() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ServiceFragment fragment = new ServiceFragment();
        Bundle args = new Bundle();
        args.putString("url", HttpConstants.URL_PAGE_SERVICE);
        args.putString("title", "服务");
        fragment.setArguments(args);
        // commitNow attaches the fragment synchronously, so its view exists on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        TextView title = (TextView) fragment.getView().findViewById(R.id.fragment_found_title);
        assertEquals("服务", title.getText().toString());
        // The fragment's WebView is found by walking its view tree.
        assertEquals(HttpConstants.URL_PAGE_SERVICE, shadowOf(webViewIn(fragment.getView())).getLastLoadedUrl());
    }

    @Test
    public void linksToAnotherSiteOpenInTheBrowserAwayFromTheBridge() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NewspaperFragment paper = new NewspaperFragment();
        Bundle args = new Bundle();
        args.putString("url", "http://127.0.0.1/epaper/");
        args.putString("title", "读报");
        paper.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, paper).commitNow();
        WebView webView = webViewIn(paper.getView());

        // A link on the same host loads inside the WebView, so the last loaded URL becomes page2.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://127.0.0.1/epaper/page2.html");
        assertEquals("http://127.0.0.1/epaper/page2.html", shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://elsewhere.example/offer.html");
        // A link to another host leaves page2 loaded and instead starts an ACTION_VIEW intent
        // carrying that link.
        assertEquals("http://127.0.0.1/epaper/page2.html", shadowOf(webView).getLastLoadedUrl());
        Intent browser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://elsewhere.example/offer.html", browser.getDataString());

        WebPageActivity page = open(new Intent().putExtra("url", "http://127.0.0.1/notice.html"));
        WebView pageView = (WebView) page.findViewById(R.id.web_page_webview);
        // WebPageActivity's client acts the same: the foreign link goes to a started activity
        // while notice.html stays loaded.
        page(page).getWebViewClient().shouldOverrideUrlLoading(pageView, "http://elsewhere.example/");
        assertEquals("http://127.0.0.1/notice.html", page(page).getLastLoadedUrl());
        assertEquals("http://elsewhere.example/", shadowOf(page).getNextStartedActivity().getDataString());
    }

    /**
     * Depth-first search that returns the first WebView found, or null if there is none.
     */
    private static WebView webViewIn(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webViewIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
