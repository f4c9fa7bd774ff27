/*
 * Returns every stored complaint hotline at once and asks HttpService for the current list;
 * handle() runs in the service, replaces the whole table with the reply and sends the rows back
 * through the Messenger in the intent. The reply is reported as 1 (rows), 3 (empty list) or -1 (no
 * usable reply).
 */
package cn.com.elrotor.mobile.wxhn.zhengwu.data.request;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;

import cn.com.elrotor.mobile.wxhn.api.ApiConstants;
import cn.com.elrotor.mobile.wxhn.db.DBHelper;
import cn.com.elrotor.mobile.wxhn.zhengwu.db.Wenzheng_complaints_hotline_item;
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

/**
 * Loads the complaint hotlines (投诉热线). It returns the cached rows at once; the reply replaces
 * the table and arrives through the Messenger.
 */
public class TelListLoader implements IntentHandler {

	/**
	 * 获取投诉热线列表
	 */
	public static List<Wenzheng_complaints_hotline_item> loadTelList(Context context, Messenger mMessenger) {
		RuntimeExceptionDao<Wenzheng_complaints_hotline_item, Integer> dao = DBHelper.getHelper(context).getDBDao(Wenzheng_complaints_hotline_item.class);
		// All stored rows are returned unfiltered and unpaged; an empty table gives an empty list
		// while the request still goes out.
		List<Wenzheng_complaints_hotline_item> result = dao.queryForAll();

		Intent intent = new Intent(context, HttpService.class);
		intent.putExtra("api", 68);
		intent.putExtra("url", ApiConstants.telListUrl);
		intent.putExtra("msg", mMessenger);
		intent.putExtra("parser", ApiConstants.telListParser);
		Map<String, String> params = new HashMap<String, String>();
		CommonParams.putCommonParams(context, params);
		SerializableMap map = new SerializableMap();
		map.setParams(params);
		intent.putExtra("map", map);
		context.startService(intent);
		return result;
	}

	@Override
	public void handle(HttpService httpService, Intent intent) throws Exception {
		if (httpService == null) {
			LogUtils.logInfoMessage("无法找到网络服务！");
			throw new NullPointerException();
		}

		int statusCode = -1;
		String message = "抱歉，出错了...";
		List<Wenzheng_complaints_hotline_item> items = new ArrayList<Wenzheng_complaints_hotline_item>();
		String url = intent.getStringExtra("url");
		SerializableMap paramsMap = (SerializableMap) intent.getSerializableExtra("map");
		// Without a map, params stays null and is passed to postWithParams as null.
		Map<String, String> params = null;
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
				// A statecode of 0 skips parsing and leaves statusCode at -1 with the server's
				// message.
				if (jo.getInt("statecode") != 0) {
					// "data" is the array of {gov_name, tel}.
					JSONArray ja = jo.getJSONArray("data");
					RuntimeExceptionDao<Wenzheng_complaints_hotline_item, Integer> dao = DBHelper.getHelper(httpService).getDBDao(Wenzheng_complaints_hotline_item.class);
					// The table is cleared before the new rows go in, so after a parsed reply it
					// holds exactly that reply; an empty array leaves it empty and reports 3.
					dao.delete(dao.queryForAll());
					for (int i = 0; i < ja.length(); i++) {
						JSONObject obj = ja.getJSONObject(i);
						Wenzheng_complaints_hotline_item item = new Wenzheng_complaints_hotline_item();
						item.setGov_name(obj.getString("gov_name"));
						item.setTel(obj.getString("tel"));
						items.add(item);
						dao.create(item);
					}
					statusCode = items.size() > 0 ? 1 : 3;
				}
			}
		}
		httpService.sendMessage(intent, statusCode, message, items);
	}
}
