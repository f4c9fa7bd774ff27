/*
 * Registers an account by phone number and SMS code and, when the server accepts, stores the
 * returned session in the "USERINFO" preferences. registerWithPhone builds the HttpService intent
 * with the code, password, phone and RegistrationID. handle reads the "url" and "map" extras,
 * posts them and parses the JSON reply. It then answers through sendMessage with -1, 1 or 3 and no
 * list.
 */
package cn.com.elrotor.mobile.wxhn.personal.request;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;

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

import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 手机注册
 */
public class PhoneRegister implements IntentHandler {

	public static void registerWithPhone(Context context, String code,
			String password, String phone, Messenger messenger) {
		Intent phoneRegister = new Intent(context, HttpService.class);
		phoneRegister.putExtra("api", 16);
		phoneRegister.putExtra("url", ApiConstants.smsRegisterUrl);
		phoneRegister.putExtra("msg", messenger);
		phoneRegister.putExtra("parser", ApiConstants.smsRegisterParser);
		HashMap<String, String> params = new HashMap<String, String>();
		CommonParams.putCommonParams(context, params);
		params.put("RegistrationID", PreferenceHelper.getRegistrationId(context));
		params.put("code", code);
		params.put("password", password);
		params.put("phone", phone);
		SerializableMap serializableMap = new SerializableMap();
		serializableMap.setParams(params);
		phoneRegister.putExtra("map", serializableMap);
		context.startService(phoneRegister);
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
		SerializableMap serializableMap = (SerializableMap) intent
				.getSerializableExtra("map");
		Map<String, String> params = null;
		if (serializableMap != null) {
			params = serializableMap.getParams();
		}
		// An empty or missing url skips the request, so the reply is -1 with the default text.
		if (!TextUtils.isEmpty(url)) {
			String response = HttpClientUtil.postWithParams(url, params);
			if (response != null && !"".equals(response)
					&& !response.equals("[]\n")) {
				JSONObject jsonObject = new JSONObject(response);
				// Unlike PasswordLogin, this handler reads the server message before the statecode
				// check. The message therefore becomes the reply text on success as well as on
				// failure, and a reply without "message" throws before the check.
				errorText = jsonObject.getString("message");
				if (jsonObject.getInt("statecode") == 0) {
					msgWhat = -1;
				} else {
					// 保存数据
					SharedPreferences.Editor editor = service
							.getSharedPreferences("USERINFO", Context.MODE_PRIVATE).edit();// 打开preferencs档
					editor.putString("uid",
							jsonObject.getString("uid"));
					editor.putString("username",
							jsonObject.getString("username"));
					editor.putString("uname",
							jsonObject.getString("uname"));
					editor.putString("oauth_token",
							jsonObject.getString("auth"));
					editor.putString("mobile",
							jsonObject.getString("mobile"));
					editor.putString("photo",
							jsonObject.getString("photo"));
					// The stored fields match PasswordLogin's except user_agent, which is not
					// saved here. logintype is fixed to "1".
					editor.putString("logintype", "1");
					// commit completes before sendMessage, so the session is saved by the time
					// success is reported.
					editor.commit();
					msgWhat = 1;
				}
			} else if ("[]\n".equals(response)) {
				msgWhat = 3;
				errorText = "抱歉，出错了...";
			}
		}
		// null is passed where PasswordLogin passes an empty list.
		service.sendMessage(intent, msgWhat, errorText, null);

	}

}
