/*
 * Shows one department's cached posts at once, ten per zero-based page, and starts a network
 * request that refreshes that cache. loadDepartmentPosts slices the cached rows for the page, then
 * packs the url, the reply messenger, a parser reference and the form parameters into an intent
 * started against HttpService. handle reads back the same "url" and "map" extras and posts the
 * form. It rebuilds the cached rows for that gov_id from the JSON reply and passes a status code,
 * a message and the parsed rows to httpService.sendMessage. The server page is one-based, so the
 * cache is cleared only for a request made with local page 0.
 */
package cn.com.elrotor.mobile.wxhn.zhengwu.request;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;

import cn.com.elrotor.mobile.wxhn.api.ApiConstants;
import cn.com.elrotor.mobile.wxhn.db.DBHelper;
import cn.com.elrotor.mobile.wxhn.zhengwu.db.Wenzheng_department_post_item;
import cn.com.elrotor.xhncommon.http.CommonParams;
import cn.com.elrotor.xhncommon.http.HttpClientUtil;
import cn.com.elrotor.xhncommon.http.HttpService;
import cn.com.elrotor.xhncommon.intent.IntentHandler;
import cn.com.elrotor.xhncommon.util.CommonUtils;
import cn.com.elrotor.xhncommon.util.LogUtils;
import cn.com.elrotor.xhncommon.util.SerializableMap;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DepartmentPostLoader implements IntentHandler{

	/**
	 * 获取部门问政bean集合
	 * @param context
	 */
	public static List<Wenzheng_department_post_item> loadDepartmentPosts(Context context, String pageStr, String gov_id, Messenger mMessenger) {
		RuntimeExceptionDao<Wenzheng_department_post_item, Integer> dao = DBHelper.getHelper(context).getDBDao(Wenzheng_department_post_item.class);
		int pageSize = 10;
		// pageStr must be a decimal integer, or Integer.parseInt throws NumberFormatException
		// before any request is started.
		int page = Integer.parseInt(pageStr);
		List<Wenzheng_department_post_item> result = new ArrayList<Wenzheng_department_post_item>();
//		无网络或第一页时读取本地缓存
		if(!CommonUtils.isNetworkAvailable(context) || page == 0){
			result = dao.queryForEq("gov_id", gov_id);
		}
		List<Wenzheng_department_post_item> items = new ArrayList<Wenzheng_department_post_item>();
		// With the network up on a later page, result stays the empty list, so items is empty and
		// only the service reply supplies rows. Offline example: 25 cached rows and page 2 give
		// fromIndex 20 and toIndex 30, clipped to 25, so rows 20 to 24.
		if(result != null && result.size() > page * pageSize){
			int toIndex = (page + 1) * pageSize;
			if(toIndex > result.size()){
				toIndex = result.size();
			}
			// subList returns a view backed by result, not a copy.
			items = result.subList(page * pageSize, toIndex);
		}
		
		Intent intent = new Intent(context, HttpService.class);
		intent.putExtra("api", 66);
		intent.putExtra("url", ApiConstants.zhengwuUrl);
		intent.putExtra("msg", mMessenger);
		intent.putExtra("parser", ApiConstants.departmentPostParser);
		Map<String, String> params = new HashMap<String, String>();
		CommonParams.putCommonParams(context, params);
		// The server page is the local page plus one. pageStr "0" sends "1", which is the value
		// handle checks before deleting this department's cached rows.
		params.put("page", (Integer.parseInt(pageStr) + 1) + "");
		params.put("gov_id", gov_id);
		params.put("rtime", "0");
		params.put("udid", CommonUtils.getDeviceId(context));
		SerializableMap map = new SerializableMap();
		map.setParams(params);
		intent.putExtra("map", map);
		context.startService(intent);
		
		return items;
	}

	@Override
	public void handle(HttpService httpService, Intent intent) throws Exception {
		// With no service to report through, it logs and throws before any request is posted.
		if (httpService == null) {
			LogUtils.logInfoMessage("无法找到网络服务！");
			throw new NullPointerException();
		}

		int statusCode = -1;
		String message = "抱歉，出错了...";
		List<Wenzheng_department_post_item> posts = new ArrayList<Wenzheng_department_post_item>();
		String url = intent.getStringExtra("url");
		SerializableMap paramsMap = (SerializableMap) intent.getSerializableExtra("map");
		Map<String, String> params = null;
		if (paramsMap != null) {
			params = paramsMap.getParams();
		}
		String content = null;
		if (!TextUtils.isEmpty(url)) {
			content = HttpClientUtil.postWithParams(url, params);
			// A null or empty body leaves statusCode at -1. A body of exactly "[]\n" gives 3.
			if (content == null || "".equals(content) || content.equals("[]\n")) {
				if ("[]\n".equals(content)) {
					message = "抱歉，出错了...";
					statusCode = 3;
				} else {
					message = "抱歉，出错了...";
				}
			} else {
				// A body that is not JSON, or that lacks message or statecode, throws out of
				// handle, so sendMessage is not reached.
				JSONObject jo = new JSONObject(content);
				message = jo.getString("message");
				int stateCode = jo.getInt("statecode");
				// Rows are parsed only for a nonzero statecode. Otherwise the server message is
				// passed on with an empty list and statusCode -1.
				if (stateCode != 0) {
					JSONObject jd = jo.getJSONObject("data");
					JSONArray ja = jd.getJSONArray("data");
					
					RuntimeExceptionDao<Wenzheng_department_post_item, Integer> dao = DBHelper.getHelper(httpService).getDBDao(Wenzheng_department_post_item.class);
					// The first page replaces this department's rows; later pages are added after
					// them. A missing JSON field throws after this delete, leaving only the rows
					// created before it.
					if ("1".equals(params.get("page"))) {
						dao.delete(dao.queryForEq("gov_id", params.get("gov_id")));
					}
					
					for (int i = 0; i < ja.length(); i++) {
						JSONObject obj = ja.getJSONObject(i);
						Wenzheng_department_post_item post = new Wenzheng_department_post_item();
						post.setTid(obj.getString("tid"));
						post.setPublishTime(obj.getString("PublishTime"));
						post.setTitle(obj.getString("title"));
						post.setGov_id(params.get("gov_id"));
						
						posts.add(post);
						dao.create(post);
					}
					
					// A nonzero statecode with an empty data array also gives 3, the same code as
					// the "[]\n" body.
					if (posts.size() > 0) {
						statusCode = 1;
					} else statusCode = 3;
				}
			}
		}

		// Reached on every path that does not throw. posts is empty unless rows were parsed.
		httpService.sendMessage(intent, statusCode, message, posts);

	}
}
