/*
 * Signs in through a third-party account and records the session. registerThirdParty sends the
 * account's uid, screen name, profile image and logintype to HttpService, plus the device id as
 * "uuid" and the RegistrationID. handle posts the parameters from the intent's "map" and parses
 * the JSON reply. On success it saves the returned user fields into "USERINFO", tagged with the
 * logintype taken from the request rather than the reply. The outcome goes back through
 * sendMessage as -1, 1 or 3 with null data.
 */
package cn.com.elrotor.mobile.wxhn.personal.request;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Messenger;
import android.text.TextUtils;

import cn.com.elrotor.mobile.wxhn.api.ApiConstants;
import cn.com.elrotor.xhncommon.http.CommonParams;
import cn.com.elrotor.xhncommon.http.HttpClientUtil;
import cn.com.elrotor.xhncommon.http.HttpService;
import cn.com.elrotor.xhncommon.intent.IntentHandler;
import cn.com.elrotor.xhncommon.net.PreferenceHelper;
import cn.com.elrotor.xhncommon.util.CommonUtils;
import cn.com.elrotor.xhncommon.util.LogUtils;
import cn.com.elrotor.xhncommon.util.SerializableMap;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 第三方登陆
 */
public class ThirdPartyLogin implements IntentHandler {
    /**
     * 注册第三方账号
     * 
     * @param context
     * @param uid
     * @param screenName
     * @param profileImage
     * @param logintype
     * @param messenger
     */
    public static void registerThirdParty(Context context, String uid, String screenName, String profileImage, String logintype, Messenger messenger) {
        Intent userRegister = new Intent(context, HttpService.class);
        userRegister.putExtra("api", 14);
        userRegister.putExtra("url", ApiConstants.loginPassportUrl);
        userRegister.putExtra("msg", messenger);
        userRegister.putExtra("parser", ApiConstants.loginPassportParser);
        HashMap<String, String> params = new HashMap<String, String>();
        CommonParams.putCommonParams(context, params);
        // The device id goes under "uuid", a separate key from the account's "uid", so keep the
        // two apart when editing.
        params.put("uuid", CommonUtils.getDeviceId(context));
        params.put("uid", uid);
        params.put("screen_name", screenName);
        params.put("profile_image_url", profileImage);
        params.put("logintype", logintype);
        params.put("RegistrationID", PreferenceHelper.getRegistrationId(context));
        SerializableMap serializableMap = new SerializableMap();
        serializableMap.setParams(params);
        userRegister.putExtra("map", serializableMap);
        context.startService(userRegister);
    }

    @Override
    public void handle(HttpService service, Intent intent) throws Exception {
        if (service == null) {
            LogUtils.logInfoMessage("无法找到网络服务！");
            throw new NullPointerException();
        }
        String errorText = "抱歉，出错了...";
        int msgWhat = -1; // -1 失败，1 成功，3 返回空数据
        String url = intent.getStringExtra("url");
        SerializableMap serializableMap = (SerializableMap) intent.getSerializableExtra("map");
        Map<String, String> params = null;
        // logintype is captured from the outgoing parameters before the request is made. The reply
        // is never read for it, and the success branch needs it to label the stored session. If
        // the intent has no "map", it stays null.
        String logintype = null;
        if (serializableMap != null) {
            params = serializableMap.getParams();
            logintype = params.get("logintype");
        }
        if (!TextUtils.isEmpty(url)) {
            String response = HttpClientUtil.postWithParams(url, params);
            // For example, a body of "[]\n" gives 3 with the default text, a null or empty body
            // gives -1, and a JSON body is decided by its statecode.
            if (response != null && !"".equals(response) && !response.equals("[]\n")) {
                JSONObject jsonObject = new JSONObject(response);
                // message is read before the statecode check, so it is the reply text for both
                // failure and success. A reply without it throws out of handle.
                errorText = jsonObject.getString("message");
                if (jsonObject.getInt("statecode") == 0) {
                    msgWhat = -1;
                } else {
                    // 保存数据
                    SharedPreferences.Editor editor = service.getSharedPreferences("USERINFO", Context.MODE_PRIVATE).edit();// 打开preferencs档
                    editor.putString("uid", jsonObject.getString("uid"));
                    editor.putString("username", jsonObject.getString("username"));
                    editor.putString("uname", jsonObject.getString("uname"));
                    editor.putString("oauth_token", jsonObject.getString("auth"));
                    editor.putString("mobile", jsonObject.getString("mobile"));
                    editor.putString("photo", jsonObject.getString("photo"));
                    // PasswordLogin and PhoneRegister store a fixed "1" here, whereas this handler
                    // stores the caller-supplied value.
                    editor.putString("logintype", logintype);
                    // commit completes before sendMessage, so the session is saved before success
                    // is reported.
                    editor.commit();
                    msgWhat = 1;
                }
            } else if ("[]\n".equals(response)) {
                msgWhat = 3;
                errorText = "抱歉，出错了...";
            }
        }
        // null is passed for the data list on every outcome.
        service.sendMessage(intent, msgWhat, errorText, null);
    }
}
