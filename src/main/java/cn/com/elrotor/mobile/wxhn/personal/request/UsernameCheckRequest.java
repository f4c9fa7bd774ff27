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
public class UsernameCheckRequest {

    /**
     * Sends the chosen username as given. Whether it was accepted is decided by the reply
     * delivered to messenger.
     */
    public static void checkUsername(Context context, String username, Messenger messenger) {
        Intent phoneVerfPhoneIn = new Intent(context, HttpService.class);
        phoneVerfPhoneIn.putExtra("api", 18);
        phoneVerfPhoneIn.putExtra("url", ApiConstants.setUsernameUrl);
        phoneVerfPhoneIn.putExtra("msg", messenger);
        phoneVerfPhoneIn.putExtra("parser", ApiConstants.setUsernameParser);
        HashMap<String, String> params = new HashMap<String, String>();
        CommonParams.putCommonParams(context, params);
        params.put("username", username);
        SerializableMap serializableMap = new SerializableMap();
        serializableMap.setParams(params);
        phoneVerfPhoneIn.putExtra("map", serializableMap);
        context.startService(phoneVerfPhoneIn);
    }
}
