/*
 * Logs in with a username and password in two halves. loginWithPassword packs the credentials, a
 * "type" of "0" and the stored RegistrationID into an intent for HttpService. handle reads the
 * "url" and "map" extras, makes the POST, parses the JSON reply and, on success, writes the
 * session fields into the "USERINFO" preferences before reporting back. The outcome goes through
 * sendMessage as -1 for failure, 1 for success or 3 for a "[]\n" body.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 密码登录
 */
public class PasswordLogin implements IntentHandler {

	public static void loginWithPassword(Context context, String username,
			String password, Messenger messenger) {
		Intent login = new Intent(context, HttpService.class);
		login.putExtra("api", 11);
		login.putExtra("url", ApiConstants.loginUrl);
		login.putExtra("msg", messenger);
		login.putExtra("parser", ApiConstants.loginParser);
		HashMap<String, String> params = new HashMap<String, String>();
		CommonParams.putCommonParams(context, params);
		params.put("username", username);
		params.put("password", password);
		params.put("type", "0");
		params.put("RegistrationID", PreferenceHelper.getRegistrationId(context));
		SerializableMap serializableMap = new SerializableMap();
		serializableMap.setParams(params);
		login.putExtra("map", serializableMap);
		context.startService(login);
	}

	@Override
	public void handle(HttpService service, Intent intent) throws Exception {
		if (service == null) {
			LogUtils.logInfoMessage("无法找到网络服务！");
			throw new NullPointerException();
		}
		String errorText = "抱歉，出错了...";
		int msgWhat = -1; // -1 失败，1 成功，3 返回空数据
		ArrayList list = new ArrayList();
		String url = intent.getStringExtra("url");
		SerializableMap serializableMap = (SerializableMap) intent
				.getSerializableExtra("map");
		Map<String, String> params = null;
		if (serializableMap != null) {
			params = serializableMap.getParams();
		}
		// An empty or missing url skips the request entirely, leaving msgWhat at -1 with the
		// default text.
		if (!TextUtils.isEmpty(url)) {
			String response = HttpClientUtil.postWithParams(url, params);
			// Only the exact body "[]\n" maps to 3. A null or empty body stays at -1, and anything
			// else, including "[]" without the newline, goes to the JSON parser.
			if (response != null && !"".equals(response)
					&& !response.equals("[]\n")) {
				JSONObject jsonObject = new JSONObject(response);
				// A statecode of 0 is the failure case, and any other value counts as success. For
				// example, {"statecode":0,"message":"x"} yields msgWhat -1 with text "x". org.json
				// getInt and getString throw when a key is missing, and handle lets that exception
				// out.
				if (jsonObject.getInt("statecode") == 0) {
					msgWhat = -1;
					errorText = jsonObject.getString("message");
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
					// The server's "auth" field is saved under "oauth_token", the same key name
					// that UserProfileFetch asks PreferenceHelper for.
					editor.putString("oauth_token",
							jsonObject.getString("auth"));
					editor.putString("mobile",
							jsonObject.getString("mobile"));
					editor.putString("photo",
							jsonObject.getString("photo"));
					editor.putString("user_agent",
							jsonObject.getString("user_agent"));
					// logintype is fixed to "1" here rather than taken from the reply.
					editor.putString("logintype", "1");
					// commit writes synchronously, so the saved session is in place before
					// sendMessage reports success.
					editor.commit();
					msgWhat = 1;
					// On success the text goes back to the default string, so the server's message
					// reaches the caller only on failure.
					errorText = "抱歉，出错了...";
				}
			} else if ("[]\n".equals(response)) {
				msgWhat = 3;
			}
		}
		// Runs for every outcome that does not throw, passing the original intent along with the
		// code, the text and the list.
		service.sendMessage(intent, msgWhat, errorText, list);

	}

}
