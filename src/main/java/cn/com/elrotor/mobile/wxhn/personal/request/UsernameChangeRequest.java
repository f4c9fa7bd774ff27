/*
 * Sends a nickname change to HttpService as api 18, with the setUsername URL and parser. The
 * caller's Messenger receives the reply, and the method returns once the service is started,
 * before any answer exists.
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
 * 设置用户昵称
 */
public class UsernameChangeRequest {

    /**
     * Sends the chosen username as given. Whether it was accepted is decided by the reply
     * delivered to messenger.
     */
    public static void changeUsername(Context context, String username, Messenger messenger) {
        Intent changeUsername = new Intent(context, HttpService.class);
        changeUsername.putExtra("api", 18);
        changeUsername.putExtra("url", ApiConstants.setUsernameUrl);
        changeUsername.putExtra("msg", messenger);
        changeUsername.putExtra("parser", ApiConstants.setUsernameParser);
        HashMap<String, String> params = new HashMap<String, String>();
        CommonParams.putCommonParams(context, params);
        // Put after the common params, so a common param with the key username would be
        // overwritten by this value.
        params.put("username", username);
        SerializableMap serializableMap = new SerializableMap();
        serializableMap.setParams(params);
        changeUsername.putExtra("map", serializableMap);
        context.startService(changeUsername);
    }
}
