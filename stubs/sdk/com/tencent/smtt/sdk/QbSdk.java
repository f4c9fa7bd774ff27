// Stand-in for Tencent X5's com.tencent.smtt.sdk.QbSdk: there is no X5 core to load, so web pages
// run in the system WebView and the set-up reports at once that the X5 core is not in use.
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    public static void preInit(Context context) {
        // Nothing to preload: the system WebView needs no set-up.
    }

    /**
     * Runs both callbacks before returning; X5 calls them later, once its core has loaded.
     */
    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }
}
