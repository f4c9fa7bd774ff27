/*
 * Sends a reply to an item and reports the outcome. submitReply starts HttpService with the item
 * id, the reply text and the oauth_token saved in user preferences. handle posts the map and turns
 * the JSON answer into a state code and message, with no item list.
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
import cn.com.elrotor.xhncommon.net.PreferenceHelper;
import cn.com.elrotor.xhncommon.util.LogUtils;
import cn.com.elrotor.xhncommon.util.SerializableMap;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 提交回复请求
 *
 */
public class WenzhengReplySubmitter implements IntentHandler {

	/**
	 * 回复
	 *
	 */
	public static void submitReply(Context context, String wid,
			String content, Messenger messenger) {

		// Sends wid, content and the stored oauth_token. The result reaches messenger as a
		// statecode and message only.
		Intent intent = new Intent(context, HttpService.class);
		intent.putExtra("api", 62);
		// 注意，需要在ApiConstants进行参数配置
		intent.putExtra("url", ApiConstants.addPostUrl);
		intent.putExtra("msg", messenger); // 发送消息，用于更新activity
		intent.putExtra("parser", ApiConstants.addPostParser); // 分析每个类的数据
		HashMap<String, String> params = new HashMap<String, String>();
		CommonParams.putActParams(params); // 公共参数
		params.put("wid", wid);
		params.put("content", content);

		// The token is read from stored user info at call time; the caller does not pass it in.
		params.put(
				"oauth_token",
				PreferenceHelper.getUserInfo(context,
						"oauth_token"));

		SerializableMap map = new SerializableMap();
		map.setParams(params);
		intent.putExtra("map", map);// 声明params=map.getParams()，以获取参数Map
		context.startService(intent);

	}

	@Override
	public void handle(HttpService context, Intent intent) throws Exception {

		if (context == null) {
			LogUtils.logInfoMessage("无法找到网络服务！");
			throw new NullPointerException();
		}
		int statecode = -1;
		String message = "";

		// 直接发送网络请求
		String url = intent.getStringExtra("url");
		SerializableMap map = (SerializableMap) intent
				.getSerializableExtra("map");
		Map<String, String> maps = null;
		if (map != null) {
			maps = map.getParams();
		}

		if (!TextUtils.isEmpty(url)) {// 判断URL，是否需要从网络请求数据
			String rsp = HttpClientUtil.postWithParams(url, maps);
			// A body of exactly [] followed by a newline gives state 3; a null or empty body keeps
			// -1 with the error text.
			if (rsp != null && !"".equals(rsp) && !rsp.equals("[]\n")) {
				JSONObject jsonObject = new JSONObject(rsp);

				message = jsonObject.getString("message");
				statecode = jsonObject.getInt("statecode");
				
				// Server statecode 0 becomes 1000 when an errorcode of 1000 is present and -1
				// otherwise, and every nonzero statecode becomes 1. Callers therefore see only -1,
				// 1, 3 or 1000.
				if (statecode == 0) {
					//当errorcode为1000时，表示有错
					if(jsonObject.has("errorcode") && jsonObject.getInt("errorcode") == 1000){
						statecode = 1000;
					} else {
						statecode = -1;
					}
				} else {
					statecode = 1; // 正确
				}
			} else if ("[]\n".equals(rsp)) {
				statecode = 3;
				message = "抱歉，出错了...";
			} else {
				message = "抱歉，出错了..."; // 网络请求错误
			}
		} else {
			message = "抱歉，出错了...";
		}

		// No list is sent, only the state code and message.
		context.sendMessage(intent, statecode, message, null);

	}
}
