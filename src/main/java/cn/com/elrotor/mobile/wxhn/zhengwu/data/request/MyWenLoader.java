/*
 * loadMyWen only starts HttpService with api 77 and the caller's page shifted to 1-based. It
 * returns nothing, so the caller waits for the Messenger. handle posts the params, parses
 * data.data into Wenzheng_item objects kept in memory only, and sends code 1, 3 or -1 with the
 * list. Neither side touches the database.
 */
package cn.com.elrotor.mobile.wxhn.zhengwu.data.request;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;

import cn.com.elrotor.mobile.wxhn.api.ApiConstants;
import cn.com.elrotor.mobile.wxhn.zhengwu.db.Wenzheng_item;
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

/**
 * Loads the wens the signed-in user (oauth_token) has posted. They are read like search results:
 * nothing is cached, because Wenzheng_item holds the public list of WenzhengListLoader.
 */
public class MyWenLoader implements IntentHandler {

	/**
	 * 获取我的问政列表，pageStr从0开始
	 */
	public static void loadMyWen(Context context, String pageStr, Messenger mMessenger) {
		Intent intent = new Intent(context, HttpService.class);
		intent.putExtra("api", 77);
		intent.putExtra("url", ApiConstants.myWenUrl);
		intent.putExtra("msg", mMessenger);
		intent.putExtra("parser", ApiConstants.myWenParser);
		Map<String, String> params = new HashMap<String, String>();
		CommonParams.putCommonParams(context, params);
		// The server counts pages from 1.
		params.put("page", (Integer.parseInt(pageStr) + 1) + "");
		SerializableMap map = new SerializableMap();
		map.setParams(params);
		intent.putExtra("map", map);
		context.startService(intent);
	}

	@Override
	public void handle(HttpService httpService, Intent intent) throws Exception {
		if (httpService == null) {
			LogUtils.logInfoMessage("无法找到网络服务！");
			throw new NullPointerException();
		}

		// -1 stays for a missing URL, a null or empty body, or a zero statecode.
		int statusCode = -1;
		String message = "抱歉，出错了...";
		List<Wenzheng_item> items = new ArrayList<Wenzheng_item>();
		String url = intent.getStringExtra("url");
		SerializableMap paramsMap = (SerializableMap) intent.getSerializableExtra("map");
		Map<String, String> params = null;
		// Without the map, params stays null and is passed to the post as it is.
		if (paramsMap != null) {
			params = paramsMap.getParams();
		}
		if (!TextUtils.isEmpty(url)) {
			String content = HttpClientUtil.postWithParams(url, params);
			// A null or empty body keeps -1. Exactly "[]\n" gives 3.
			if ("[]\n".equals(content)) {
				statusCode = 3;
			} else if (content != null && !"".equals(content)) {
				JSONObject jo = new JSONObject(content);
				message = jo.getString("message");
				// A non-zero statecode is the success branch; zero keeps -1 with the server's
				// message.
				if (jo.getInt("statecode") != 0) {
					// The list sits at data.data, with the fields of the wen list.
					JSONArray ja = jo.getJSONObject("data").getJSONArray("data");
					for (int i = 0; i < ja.length(); i++) {
						JSONObject r = ja.getJSONObject(i);
						Wenzheng_item item = new Wenzheng_item();
						// Every field is read with getString, so one missing key throws and no
						// message is sent. Numeric values such as hits arrive as their string
						// form.
						item.setWid(r.getString("wid"));
						item.setGov_id(r.getString("gov_id"));
						item.setType_id(r.getString("type_id"));
						item.setTitle(r.getString("title"));
						item.setHits(r.getString("hits"));
						item.setReplays(r.getString("replays"));
						item.setLikes(r.getString("likes"));
						item.setNickname(r.getString("nickname"));
						item.setAnonymity(r.getString("anonymity"));
						item.setArea_id(r.getString("area_id"));
						item.setCreate_time(r.getString("create_time"));
						item.setUpdate_time(r.getString("update_time"));
						item.setStatus(r.getString("status"));
						item.setGov_name(r.getString("gov_name"));
						item.setPics(r.getString("pics"));
						items.add(item);
					}
					// 3 covers both a body that is exactly "[]" plus a newline and an empty
					// data.data array.
					statusCode = items.size() > 0 ? 1 : 3;
				}
			}
		}
		httpService.sendMessage(intent, statusCode, message, items);
	}
}
