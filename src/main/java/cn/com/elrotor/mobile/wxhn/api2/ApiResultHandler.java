/*
 * Posts an API request described by an Intent and reports the outcome back through the
 * HttpService's sendMessage as a status, a message and an optional list. It reads the URL and an
 * optional parameter map from the Intent, sends them with HttpClientUtil and parses the JSON
 * reply. The integer "api" extra chooses extra work on success: 31 saves a like for the given id
 * and returns the like count, 44 marks a like for the given id, and 23 stores three account values
 * in the USERINFO preferences.
 */
package cn.com.elrotor.mobile.wxhn.api2;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.com.elrotor.mobile.wxhn.news.xiangwen2.ZanApi;
import cn.com.elrotor.mobile.wxhn.news.xiangying2.XiangyingZanHelper;
import cn.com.elrotor.xhncommon.http.HttpClientUtil;
import cn.com.elrotor.xhncommon.http.HttpService;
import cn.com.elrotor.xhncommon.intent.IntentHandler;
import cn.com.elrotor.xhncommon.util.LogUtils;
import cn.com.elrotor.xhncommon.util.SerializableMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ApiResultHandler implements IntentHandler {
	/**
	 * These keep the last "id" read for api 31 or 44 and persist between calls on the same
	 * handler, so a call without a map reuses the earlier id.
	 */
	private String xiangwenZanId = "";
	private String xiangyingZanId = "";

	@Override
	public void handle(HttpService service, Intent intent) throws Exception {
		if (service == null) {
			LogUtils.logInfoMessage("无法找到网络服务！");
			throw new NullPointerException();
		}

		String url = intent.getStringExtra("url");
		String message = "抱歉，出错了...";
		int status = -1;
		Map<String, String> paramMap = null;
		List<Object> list = null;

		SerializableMap serializableParamMap = (SerializableMap) intent.getSerializableExtra("map");
		if (serializableParamMap != null) {
			paramMap = serializableParamMap.getParams();

			if (intent.getIntExtra("api", 0) == 31) {
				xiangwenZanId = paramMap.get("id");
			}

			if (intent.getIntExtra("api", 0) == 44) {
				xiangyingZanId = paramMap.get("id");
			}
		}
		if (TextUtils.isEmpty(url)) {// 错误 -1
		} else {
			String response = HttpClientUtil.postWithParams(url, paramMap);
			// A null or empty reply leaves status -1 and list null; only the exact text "[]\n"
			// gives status 3.
			if (response == null || "".equals(response) || response.equals("[]\n")) {
				if ("[]\n".equals(response)) {// 无数据 3
					status = 3;
					message = "抱歉，出错了...";
				}
			} else {
				JSONObject resultJson = new JSONObject(response);
				message = resultJson.getString("message");
				int statecode = resultJson.getInt("statecode");

				// A nonzero statecode counts as success: for example
				// {"statecode":1,"message":"ok","data":5} with api 31 gives status 1 and a list
				// holding 5.
				if (statecode != 0) {

					if (intent.getIntExtra("api", 0) == 31) {
						if (!TextUtils.isEmpty(xiangwenZanId)) {
							ZanApi.saveZan(service, Integer.parseInt(xiangwenZanId));
						}

						list = new ArrayList<Object>();
						int zanCount = resultJson.getInt("data");
						list.add(zanCount);
					}

					if (intent.getIntExtra("api", 0) == 44 && !TextUtils.isEmpty(xiangyingZanId)) {
						XiangyingZanHelper.markZan(service, Integer.parseInt(xiangyingZanId));
					}

					if (intent.getIntExtra("api", 0) == 23) {
						JSONObject resultObject = resultJson.getJSONObject("data");
						SharedPreferences preferences = service.getSharedPreferences("USERINFO", Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("qq", String.valueOf(resultObject.getInt("2")));
						editor.putString("wechat", String.valueOf(resultObject.getInt("3")));
						editor.putString("sina", String.valueOf(resultObject.getInt("4")));
						editor.commit();
					}

					status = 1;// 成功 1
				} else {
					if (resultJson.has("errorcode") && resultJson.getInt("errorcode") == 1000) {
						status = 1000;
					} else
						status = -1;// 服务自身的有误信息
				}
			}
		}
		// Every path that does not throw ends here; a JSON reply missing "message" or "statecode"
		// throws out of handle instead.
		service.sendMessage(intent, status, message, list);
	}
}
