// Stand-in for Tencent X5's com.tencent.smtt.sdk.WebChromeClient: the callbacks the app overrides,
// called by the stand-in WebView from android.webkit's chrome client. Returning false leaves a JS
// dialog to the system WebView.
package com.tencent.smtt.sdk;

import com.tencent.smtt.export.external.interfaces.JsResult;

public class WebChromeClient {

    public void onReceivedTitle(WebView view, String title) {
    }

    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return false;
    }

    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return false;
    }
}
