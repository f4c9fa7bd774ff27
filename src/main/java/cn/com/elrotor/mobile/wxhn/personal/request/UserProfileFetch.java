/*
 * Refreshes the locally stored profile. fetchUserProfile sends the saved oauth_token and
 * logintype, obtained through PreferenceHelper, to HttpService. On a non-zero statecode, handle
 * copies the fields from the reply's nested "data" object into "USERINFO", including the qq,
 * wechat and sina entries. The two values it sends use the same key names that the login handlers
 * in this package write, and handle leaves both of them untouched.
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
import cn.com.elrotor.xhncommon.util.LogUtils;
import cn.com.elrotor.xhncommon.util.SerializableMap;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获取个人资料
 */

public class UserProfileFetch implements IntentHandler {

    public static void fetchUserProfile(Context context, Messenger messenger) {
        Intent userInfo = new Intent(context, HttpService.class);
        userInfo.putExtra("api", 24);
        userInfo.putExtra("url", ApiConstants.userInfoUrl);
        userInfo.putExtra("msg", messenger);
        userInfo.putExtra("parser", ApiConstants.userInfoParser);
        HashMap<String, String> params = new HashMap<String, String>();
        CommonParams.putCommonParams(context, params);
        // Both values are looked up at the moment of the call and sent under the same key names
        // they are read by, alongside the common parameters.
        params.put("oauth_token", PreferenceHelper.getUserInfo(context, "oauth_token"));
        params.put("logintype", PreferenceHelper.getUserInfo(context, "logintype"));
        SerializableMap serializableMap = new SerializableMap();
        serializableMap.setParams(params);
        userInfo.putExtra("map", serializableMap);
        context.startService(userInfo);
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
        if (serializableMap != null) {
            params = serializableMap.getParams();
        }

        if (!TextUtils.isEmpty(url)) {
            String response = HttpClientUtil.postWithParams(url, params);
            if (response != null && !"".equals(response) && !response.equals("[]\n")) {
                JSONObject jsonObject = new JSONObject(response);
                // message is read before the statecode check, so it becomes the reply text on both
                // outcomes.
                errorText = jsonObject.getString("message");
                if (jsonObject.getInt("statecode") == 0) {
                    msgWhat = -1;
                } else {
                    // msgWhat is set to 1 before the data fields are read. If one of them is
                    // missing, the JSONException leaves handle and sendMessage is not reached.
                    msgWhat = 1;
                    // Unlike the login replies, the profile fields sit one level down in "data"
                    // rather than at the top of the response.
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    SharedPreferences.Editor editor = service.getSharedPreferences("USERINFO", Context.MODE_PRIVATE).edit();// 打开preferencs档
                    editor.putString("uid", dataObject.getString("uid"));
                    editor.putString("username", dataObject.getString("username"));
                    editor.putString("uname", dataObject.getString("uname"));
                    editor.putString("mobile", dataObject.getString("mobile"));
                    editor.putString("photo", dataObject.getString("photo"));
                    // The keys "2", "3" and "4" are read as integers and stored as their decimal
                    // strings (for example, 0 becomes "0"), so readers of qq, wechat and sina get
                    // strings.
                    editor.putString("qq", String.valueOf(dataObject.getInt("2")));
                    editor.putString("wechat", String.valueOf(dataObject.getInt("3")));
                    editor.putString("sina", String.valueOf(dataObject.getInt("4")));
                    // oauth_token and logintype are not written, so the values sent with the
                    // request stay as they were.
                    editor.commit();
                }
            } else if ("[]\n".equals(response)) {
                msgWhat = 3;
                errorText = "抱歉，出错了...";
            }
        }
        service.sendMessage(intent, msgWhat, errorText, null);

    }
}
