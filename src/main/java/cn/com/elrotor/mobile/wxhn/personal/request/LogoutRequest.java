/*
 * Builds a logout call for HttpService and starts the service. The intent carries api 12, the
 * logout URL and parser, the caller's Messenger for the reply, and a SerializableMap holding the
 * common params. The method returns as soon as the service is started.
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

public class LogoutRequest {

    /**
     * Sends only the common params. No token or uid is added, nothing is saved here, and the reply
     * reaches messenger.
     */
    public static void logout(Context context, Messenger messenger) {
        Intent logout = new Intent(context, HttpService.class);
        logout.putExtra("api", 12);
        logout.putExtra("url", ApiConstants.logoutUrl);
        logout.putExtra("msg", messenger);
        logout.putExtra("parser", ApiConstants.logoutParser);
        HashMap<String, String> params = new HashMap<>();
        CommonParams.putCommonParams(context, params);
        // The params travel under the key map as a SerializableMap, the key and type that the
        // handlers read back with getSerializableExtra.
        SerializableMap serializableMap = new SerializableMap();
        serializableMap.setParams(params);
        logout.putExtra("map", serializableMap);
        context.startService(logout);
    }
}
