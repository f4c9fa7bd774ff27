/*
 * Starts a password change by sending HttpService an intent with api id 13, the change-password
 * URL and parser, and the caller's Messenger. Its parameter map holds the common values plus the
 * old and new passwords.
 */
package cn.com.elrotor.mobile.wxhn.personal.request;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;

import cn.com.elrotor.mobile.wxhn.api.ApiConstants;
import cn.com.elrotor.xhncommon.http.CommonParams;
import cn.com.elrotor.xhncommon.http.HttpService;
import cn.com.elrotor.xhncommon.util.SerializableMap;

import java.util.HashMap;

/**
 * 修改密码
 */
public class PasswordChangeRequest {
    public static void changePassword(Context context, String uid, String oldPassword, String newPassword, Messenger messenger) {
        Intent updatePwd = new Intent(context, HttpService.class);
        updatePwd.putExtra("api", 13);
        updatePwd.putExtra("url", ApiConstants.changePwdUrl);
        updatePwd.putExtra("msg", messenger);
        updatePwd.putExtra("parser", ApiConstants.changePwdParser);
        HashMap<String, String> params = new HashMap<String, String>();
        // Both password fields are added after the common parameters, so they take precedence over
        // any common entry with the same key. They are sent as given, with no check for empty or
        // matching values.
        CommonParams.putCommonParams(context, params);
        params.put("pwdold", oldPassword);
        params.put("pwdnew", newPassword);
        SerializableMap serializableMap = new SerializableMap();
        serializableMap.setParams(params);
        updatePwd.putExtra("map", serializableMap);
        context.startService(updatePwd);
    }

}
