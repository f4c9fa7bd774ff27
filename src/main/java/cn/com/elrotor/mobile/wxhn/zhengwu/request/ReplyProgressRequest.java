/*
 * Asks the server for the reply progress of one item identified by wid, with no local cache
 * involved. requestReplyProgress only starts HttpService with an intent holding the url,
 * messenger, parser reference and form parameters, and returns nothing. handle posts those
 * parameters and, on a nonzero statecode, sends the whole JSON reply as a single string to
 * httpService.sendMessage, leaving parsing to the receiver.
 */
package cn.com.elrotor.mobile.wxhn.zhengwu.request;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;

import cn.com.elrotor.mobile.wxhn.api.ApiConstants;
import cn.com.elrotor.xhncommon.http.CommonParams;
import cn.com.elrotor.xhncommon.http.HttpClientUtil;
import cn.com.elrotor.xhncommon.http.HttpService;
import cn.com.elrotor.xhncommon.intent.IntentHandler;
import cn.com.elrotor.xhncommon.util.LogUtils;
import cn.com.elrotor.xhncommon.util.SerializableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReplyProgressRequest implements IntentHandler{

	/**
	 * 请求指定的政务问政回复进度
	 * @param context
	 * @param wid
	 * @param messenger
	 */
	public static void requestReplyProgress(Context context, String wid, Messenger messenger) {
		Intent intent = new Intent(context, HttpService.class);
		intent.putExtra("api", 64);
		intent.putExtra("url", ApiConstants.viewUrl);
		intent.putExtra("msg", messenger);
		intent.putExtra("parser", ApiConstants.replyProgressParser);
		Map<String, String> params = new HashMap<String, String>();
		CommonParams.putCommonParams(context, params);
		// The item is sent under the key "wid", beside the common parameters.
		params.put("wid", wid);
		SerializableMap map = new SerializableMap();
		map.setParams(params);
		intent.putExtra("map", map);
		context.startService(intent);
	}

	@Override
	public void handle(HttpService httpService, Intent intent) throws Exception {
		// With no service it logs and throws before any request.
		if (httpService == null) {
			LogUtils.logInfoMessage("无法找到网络服务！");
			throw new NullPointerException();
		}

		int statusCode = -1;
		String message = "抱歉，出错了...";
		List<String> data = new ArrayList<String>();
		String url = intent.getStringExtra("url");
		SerializableMap paramsMap = (SerializableMap) intent.getSerializableExtra("map");
		Map<String, String> params = null;
		String tid = "";
		if (paramsMap != null) {
			params = paramsMap.getParams();
			tid = params.get("tid");
		}
		String content = null;
		if (!TextUtils.isEmpty(url)) {
			content = HttpClientUtil.postWithParams(url, params);
			// A null or empty body keeps statusCode -1. Exactly "[]\n" gives 3.
			if (content == null || "".equals(content) || content.equals("[]\n")) {
				if ("[]\n".equals(content)) {
					message = "抱歉，出错了...";
					statusCode = 3;
				} else {
					message = "抱歉，出错了...";
				}
			} else {
				// A body that is not JSON, or that lacks message or statecode, throws out of
				// handle and nothing is sent.
				JSONObject jo = new JSONObject(content);
				message = jo.getString("message");
				int stateCode = jo.getInt("statecode");
				if (stateCode != 0) {
					// The reply is added before the data and progress lookups. If either is
					// missing, the lookup throws before statusCode becomes 1 and sendMessage is
					// skipped.
					data.add(jo.toString());
					JSONObject jd = jo.getJSONObject("data");
					JSONArray ja = jd.getJSONArray("progress");

					statusCode = 1;
				}
			}
		}
		// data holds either nothing or the one serialized reply.
		httpService.sendMessage(intent, statusCode, message, data);
	}

	/**
	 * 判断进度是否与此条问政相关，当前始终返回false
	 * @param ja
	 * @param tid
	 * @return
	 */
	private boolean isProgressValid(HttpService httpService, JSONArray ja, String tid) {
		return false;
	}
}
