/*
 * Both entry points build their own params and funnel into request. request reads the
 * Wenzheng_department table on the calling thread and starts HttpService with api 59 or 60. handle
 * receives the service and the intent, posts the request, rebuilds the same table from the reply
 * and reports through sendMessage. The codes are 1 when rows came back, 3 when the reply holds
 * none, and -1 for a failed or zero-statecode reply. The full list and the by-area list share one
 * table, so each reply replaces whatever the other cached.
 */
package cn.com.elrotor.mobile.wxhn.zhengwu.data.request;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;

import cn.com.elrotor.mobile.wxhn.api.ApiConstants;
import cn.com.elrotor.mobile.wxhn.db.DBHelper;
import cn.com.elrotor.mobile.wxhn.zhengwu.db.Wenzheng_department;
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
 * Loads the departments (问政部门) for getGovList and getGovListById. Both return the cached
 * departments at once; the reply replaces the table and arrives through the Messenger.
 */
public class GovListLoader implements IntentHandler {

	/**
	 * 获取部门列表
	 */
	public static List<Wenzheng_department> loadGovList(Context context, String level, String type,
			String city_id, String area_id, String parent_id, Messenger mMessenger) {
		// Every value is put as given; none is checked here.
		Map<String, String> params = new HashMap<String, String>();
		CommonParams.putCommonParams(context, params);
		params.put("level", level);
		params.put("type", type);
		params.put("city_id", city_id);
		params.put("area_id", area_id);
		params.put("parent_id", parent_id);
		return request(context, 59, ApiConstants.govListUrl, ApiConstants.govListParser, params, mMessenger);
	}

	/**
	 * 按地区获取部门列表
	 */
	public static List<Wenzheng_department> loadGovListById(Context context, String area_id, String type,
			Messenger mMessenger) {
		Map<String, String> params = new HashMap<String, String>();
		CommonParams.putCommonParams(context, params);
		params.put("area_id", area_id);
		params.put("type", type);
		return request(context, 60, ApiConstants.govListByIdUrl, ApiConstants.govListByIdParser, params, mMessenger);
	}

	private static List<Wenzheng_department> request(Context context, int api, String url, Class parser,
			Map<String, String> params, Messenger mMessenger) {
		RuntimeExceptionDao<Wenzheng_department, Integer> dao = DBHelper.getHelper(context).getDBDao(Wenzheng_department.class);
		// Read before the request starts, so it reflects the previous reply, not this one, and is
		// empty on first use.
		List<Wenzheng_department> result = dao.queryForAll();

		Intent intent = new Intent(context, HttpService.class);
		intent.putExtra("api", api);
		intent.putExtra("url", url);
		intent.putExtra("msg", mMessenger);
		intent.putExtra("parser", parser);
		SerializableMap map = new SerializableMap();
		map.setParams(params);
		intent.putExtra("map", map);
		context.startService(intent);
		return result;
	}

	@Override
	public void handle(HttpService httpService, Intent intent) throws Exception {
		// Throws rather than returning, because without the service no reply can be sent.
		if (httpService == null) {
			LogUtils.logInfoMessage("无法找到网络服务！");
			throw new NullPointerException();
		}

		// These defaults hold unless the body parses with a non-zero statecode.
		int statusCode = -1;
		String message = "抱歉，出错了...";
		List<Wenzheng_department> items = new ArrayList<Wenzheng_department>();
		String url = intent.getStringExtra("url");
		SerializableMap paramsMap = (SerializableMap) intent.getSerializableExtra("map");
		Map<String, String> params = null;
		if (paramsMap != null) {
			params = paramsMap.getParams();
		}
		if (!TextUtils.isEmpty(url)) {
			// The post returns the whole body as one string, which the checks below classify.
			String content = HttpClientUtil.postWithParams(url, params);
			// A null or empty body keeps -1. Exactly "[]\n" gives 3.
			if ("[]\n".equals(content)) {
				statusCode = 3;
			} else if (content != null && !"".equals(content)) {
				JSONObject jo = new JSONObject(content);
				// getString throws if message is missing, so such a body ends handle with an
				// exception and no message is sent.
				message = jo.getString("message");
				// A non-zero statecode is the success branch here. Zero keeps -1 but still carries
				// the server's message.
				if (jo.getInt("statecode") != 0) {
					// "data" is the array of {gov_id, gov_name}.
					JSONArray ja = jo.getJSONArray("data");
					RuntimeExceptionDao<Wenzheng_department, Integer> dao = DBHelper.getHelper(httpService).getDBDao(Wenzheng_department.class);
					// The whole table is cleared before the new rows are written, so a reply with
					// an empty data array leaves the cache empty and reports 3.
					dao.delete(dao.queryForAll());
					for (int i = 0; i < ja.length(); i++) {
						JSONObject obj = ja.getJSONObject(i);
						Wenzheng_department item = new Wenzheng_department();
						item.setGov_id(obj.getString("gov_id"));
						item.setGov_name(obj.getString("gov_name"));
						items.add(item);
						// Each row is written as it is parsed. A malformed row midway throws after
						// the earlier rows were stored, leaving only those in the table.
						dao.create(item);
					}
					statusCode = items.size() > 0 ? 1 : 3;
				}
			}
		}
		// Reached unless parsing throws; items is empty for every code except 1.
		httpService.sendMessage(intent, statusCode, message, items);
	}
}
