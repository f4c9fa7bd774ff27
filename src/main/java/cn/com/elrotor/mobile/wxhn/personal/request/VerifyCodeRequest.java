/*
 * Asks the server to send an SMS code by starting HttpService with api id 15, the SMS-send URL and
 * parser, and the caller's Messenger. The parameters are the common values plus "type" and
 * "phone".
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
 * 获取短信验证码
 */
public class VerifyCodeRequest {

    public static void sendVerifyCode(Context context, String type, String phone, Messenger messenger) {
        Intent phoneCodeSend = new Intent(context, HttpService.class);
        phoneCodeSend.putExtra("api", 15);
        phoneCodeSend.putExtra("url", ApiConstants.smsSendUrl);
        phoneCodeSend.putExtra("msg", messenger);
        phoneCodeSend.putExtra("parser", ApiConstants.smsSendParser);
        HashMap<String, String> params = new HashMap<String, String>();
        CommonParams.putCommonParams(context, params);
        // type is passed through exactly as the caller gives it; this method neither checks nor
        // interprets it.
        params.put("type", type);
        params.put("phone", phone);
        SerializableMap serializableMap = new SerializableMap();
        serializableMap.setParams(params);
        phoneCodeSend.putExtra("map", serializableMap);
        context.startService(phoneCodeSend);
    }
}
