package cn.com.elrotor.mobile.wxhn.personal.request;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;

import cn.com.elrotor.mobile.wxhn.api.ApiConstants;
import cn.com.elrotor.xhncommon.http.CommonParams;
import cn.com.elrotor.xhncommon.http.HttpService;
import cn.com.elrotor.xhncommon.util.SerializableMap;

import java.util.HashMap;

public class FetchRequest {

    /**
     * Sends only the common params. No token or uid is added, nothing is saved here, and the reply
     * reaches messenger.
     */
    public static void fetchList(Context context, Messenger messenger) {
        Intent userListFetch = new Intent(context, HttpService.class);
        userListFetch.putExtra("api", 12);
        userListFetch.putExtra("url", ApiConstants.logoutUrl);
        userListFetch.putExtra("msg", messenger);
        userListFetch.putExtra("parser", ApiConstants.logoutParser);
        HashMap<String, String> params = new HashMap<>();
        CommonParams.putCommonParams(context, params);
        SerializableMap serializableMap = new SerializableMap();
        serializableMap.setParams(params);
        userListFetch.putExtra("map", serializableMap);
        context.startService(userListFetch);
    }
}
