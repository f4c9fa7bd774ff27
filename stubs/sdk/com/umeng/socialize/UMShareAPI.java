// Stand-in for Umeng share's com.umeng.socialize.UMShareAPI: no platform is reached. A sign-in
// completes, on the main thread, with the account a run or test has given through setAccount, and
// is cancelled when none was given.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    private static final int ACTION_AUTHORIZE = 0;
    private static final int ACTION_GET_PROFILE = 2;

    private static final UMShareAPI instance = new UMShareAPI();
    private static Map<String, String> account = null;

    /**
     * Gives the third-party account that the next sign-ins answer with (the fields as the
     * platform reports them, e.g. uid, name, iconurl, accessToken), or null for none.
     */
    public static synchronized void setAccount(Map<String, String> signedInAccount) {
        account = signedInAccount == null ? null : new HashMap<String, String>(signedInAccount);
    }

    public static UMShareAPI get(Context context) {
        return instance;
    }

    /**
     * Answers with the same account fields as getPlatformInfo and starts no activity; the library
     * opens the platform's app or login page.
     */
    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        signIn(platform, ACTION_AUTHORIZE, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        signIn(platform, ACTION_GET_PROFILE, listener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No platform app is started, so no result comes back here.
    }

    private void signIn(final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
        final Map<String, String> data;
        synchronized (UMShareAPI.class) {
            data = account == null ? null : new HashMap<String, String>(account);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (data == null) {
                    listener.onCancel(platform, action);
                } else {
                    listener.onComplete(platform, action, data);
                }
            }
        });
    }
}
