/*
 * Asks the share SDK for the profile of the platform account the user just authorized, and passes
 * the result to a ShareCallback. On success the callback gets the uid, icon URL, name and a login
 * type code; on error or cancel it gets the platform name.
 */
package com.torletor.share.login;

import android.app.Activity;

import com.torletor.sdk.share.ShareCallback;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * 第三方登录：授权完成后取账号资料，交给ShareCallback
 */
public class LoginHelper {

    /**
     * 取得资料后回调onShareData(uid, 头像url, 昵称, 登录类型)，登录类型与服务器一致：QQ "2"、微信 "3"、新浪微博 "4"；
     * 取消或出错时回调onShareSelected(平台名)
     */
    public void handleOauthResult(Activity activity, SHARE_MEDIA platform, final ShareCallback callback) {
        UMShareAPI.get(activity).getPlatformInfo(activity, platform, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                // Platforms other than QQ, WEIXIN and SINA get an empty login type from
                // getLoginType.
                callback.onShareData(data.get("uid"), data.get("iconurl"), data.get("name"), getLoginType(platform));
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                callback.onShareSelected(platform.toString());
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                // A cancel is reported exactly like an error, so the callback cannot tell the two
                // apart.
                callback.onShareSelected(platform.toString());
            }
        });
    }

    private static String getLoginType(SHARE_MEDIA platform) {
        switch (platform) {
            case QQ:
                return "2";
            case WEIXIN:
                return "3";
            case SINA:
                return "4";
            default:
                return "";
        }
    }
}
