/*
 * Returns every cached hot tag at once and starts HttpService with an intent that asks the server
 * for up to twelve fresh tags. handle posts the stored parameters and reads a top-level "data"
 * array. It replaces the whole tag table with the rows parsed from that array and reports a status
 * code, the server message and the new rows through httpService.sendMessage.
 */
package cn.com.elrotor.mobile.wxhn.zhengwu.request;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;

import cn.com.elrotor.mobile.wxhn.api.ApiConstants;
import cn.com.elrotor.mobile.wxhn.db.DBHelper;
import cn.com.elrotor.mobile.wxhn.zhengwu.db.Wenzheng_hot_tag_item;
import cn.com.elrotor.xhncommon.http.CommonParams;
import cn.com.elrotor.xhncommon.http.HttpClientUtil;
import cn.com.elrotor.xhncommon.http.HttpService;
import cn.com.elrotor.xhncommon.intent.IntentHandler;
import cn.com.elrotor.xhncommon.util.LogUtils;
import cn.com.elrotor.xhncommon.util.SerializableMap;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotTagLoader implements IntentHandler{

	/**
	 *获取热门标签bean集合
	 * @param context
	 */
	public static List<Wenzheng_hot_tag_item> loadHotTags(Context context, Messenger mMessenger) {
		RuntimeExceptionDao<Wenzheng_hot_tag_item, Integer> dao = DBHelper.getHelper(context).getDBDao(Wenzheng_hot_tag_item.class);
		// The cache is returned whole, with no paging and no network check; fresh rows arrive only
		// through the messenger.
		List<Wenzheng_hot_tag_item> result = dao.queryForAll();
		
		Intent intent = new Intent(context, HttpService.class);
		intent.putExtra("api", 71);
		intent.putExtra("url", ApiConstants.hotTagsUrl);
		intent.putExtra("msg", mMessenger);
		intent.putExtra("parser", ApiConstants.hotTagParser);
		Map<String, String> params = new HashMap<String, String>();
		CommonParams.putCommonParams(context, params);
		// The server is asked for at most twelve tags.
		params.put("limit", "12");
		SerializableMap map = new SerializableMap();
		map.setParams(params);
		intent.putExtra("map", map);
		context.startService(intent);
		return result;
	}

	@Override
	public void handle(HttpService httpService, Intent intent) throws Exception {
		// Without a service it logs and throws before posting anything.
		if (httpService == null) {
			LogUtils.logInfoMessage("无法找到网络服务！");
			throw new NullPointerException();
		}

		int statusCode = -1;
		String message = "抱歉，出错了...";
		List<Wenzheng_hot_tag_item> items = new ArrayList<Wenzheng_hot_tag_item>();
		String url = intent.getStringExtra("url");
		SerializableMap paramsMap = (SerializableMap) intent.getSerializableExtra("map");
		Map<String, String> params = null;
		if (paramsMap != null) {
			params = paramsMap.getParams();
		}
		String content = null;
		if (!TextUtils.isEmpty(url)) {
			content = HttpClientUtil.postWithParams(url, params);
			// A null or empty body leaves statusCode at -1. Exactly "[]\n" gives 3.
			if (content == null || "".equals(content) || content.equals("[]\n")) {
				if ("[]\n".equals(content)) {
					message = "抱歉，出错了...";
					statusCode = 3;
				} else {
					message = "抱歉，出错了...";
				}
			} else {
				// A body that is not JSON, or that lacks message or statecode, throws here and
				// skips sendMessage.
				JSONObject jo = new JSONObject(content);
				message = jo.getString("message");
				int stateCode = jo.getInt("statecode");
				if (stateCode != 0) {
					// Unlike the department loaders, the tag array sits directly under "data", not
					// inside a nested object.
					JSONArray ja = jo.getJSONArray("data");

					RuntimeExceptionDao<Wenzheng_hot_tag_item, Integer> dao = DBHelper.getHelper(httpService).getDBDao(Wenzheng_hot_tag_item.class);
					// Every nonzero-statecode reply wipes the whole table first. A missing tag_id,
					// tag_name or create_time then throws mid-loop and leaves only the rows
					// created so far.
					dao.delete(dao.queryForAll());
					
					for (int i = 0; i < ja.length(); i++) {
						JSONObject obj = ja.getJSONObject(i);
						Wenzheng_hot_tag_item item = new Wenzheng_hot_tag_item();
						item.setTag_id(obj.getString("tag_id"));
						item.setTag_name(obj.getString("tag_name"));
						item.setCreate_time(obj.getString("create_time"));
						items.add(item);
						dao.create(item);
					}
					
					// An empty array gives 3, the same code as a "[]\n" body; a zero statecode
					// leaves -1.
					if (items.size() > 0) {
						statusCode = 1;
					} else statusCode = 3;
				}
			}
		}
		// Reached on every non-throwing path; items is empty unless rows were parsed.
		httpService.sendMessage(intent, statusCode, message, items);
	}
}
