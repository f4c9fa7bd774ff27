/*
 * Starts a password reset by SMS code. The intent to HttpService carries api id 17, the reset URL
 * and parser, and the caller's Messenger. Its parameters are the common values plus "code",
 * "password" and "phone".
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
 * 重置密码
 */
public class PasswordResetRequest {

    public static void resetPassword(Context context, String verifyCode, String newPassword, String phoneNumber, Messenger messenger) {
        Intent phoneResetPassword = new Intent(context, HttpService.class);
        phoneResetPassword.putExtra("api", 17);
        phoneResetPassword.putExtra("url", ApiConstants.smsPasswordUrl);
        phoneResetPassword.putExtra("msg", messenger);
        phoneResetPassword.putExtra("parser", ApiConstants.smsPasswordParser);
        HashMap<String, String> params = new HashMap<String, String>();
        // All three values are sent as given, with no validation. Because all three are Strings,
        // swapping two arguments at a call site would still compile and would send the wrong
        // values.
        CommonParams.putCommonParams(context, params);
        params.put("code", verifyCode);
        params.put("password", newPassword);
        params.put("phone", phoneNumber);
        SerializableMap serializableMap = new SerializableMap();
        serializableMap.setParams(params);
        phoneResetPassword.putExtra("map", serializableMap);
        context.startService(phoneResetPassword);
    }
}
