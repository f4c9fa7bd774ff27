/*
 * Runs third-party platform authorization by handing the activity, platform and listener to the
 * UMShareAPI instance for that activity.
 */
package com.torletor.sdk.share;

import android.app.Activity;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class OauthHelper {

    /**
     * 第三方平台认证
     * @param openAuthPlatform     认证平台
     * @param thirdPlatformAuthListener     认证后的响应
     */
    public static void doOauthVerify(Activity activity,
                                      SHARE_MEDIA openAuthPlatform,
                                      final UMAuthListener thirdPlatformAuthListener) {

        // Nothing is returned here; the authorization result arrives later on the given listener.
        UMShareAPI.get(activity).doOauthVerify(activity, openAuthPlatform, thirdPlatformAuthListener);
    }

}
