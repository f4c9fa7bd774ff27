// Stand-in for Umeng share's com.umeng.socialize.ShareAction: no platform app is reached; a share
// completes through its listener on the main thread, as the real one does on returning.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction withTitle(String title) {
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        return this;
    }

    /**
     * Always reports success, even with no platform set; the library opens the platform's app and
     * may report an error or a cancel instead.
     */
    public void share() {
        final SHARE_MEDIA sharedTo = platform;
        final UMShareListener done = listener;
        if (done == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                done.onResult(sharedTo);
            }
        });
    }
}
