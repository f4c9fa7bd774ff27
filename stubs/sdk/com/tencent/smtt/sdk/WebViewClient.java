// Stand-in for Tencent X5's com.tencent.smtt.sdk.WebViewClient: the callbacks the app overrides,
// called by the stand-in WebView from android.webkit's client.
package com.tencent.smtt.sdk;

public class WebViewClient {

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageFinished(WebView view, String url) {
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }
}
