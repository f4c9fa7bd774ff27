/*
 * Serves one page of a post's comments from the local table and, in the same call, asks
 * HttpService to fetch that page; handle() then runs in the service, parses the reply, rewrites
 * the table and sends the rows back through the Messenger carried in the intent. The two halves
 * share the Wenzheng_Comment_List_item table and the intent extras. The caller gets cached rows at
 * once and fresh ones later as a message with status 1 (rows), 3 (empty list) or -1 (no usable
 * reply).
 */
package cn.com.elrotor.mobile.wxhn.zhengwu.data.request;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;

import cn.com.elrotor.mobile.wxhn.api.ApiConstants;
import cn.com.elrotor.mobile.wxhn.db.DBHelper;
import cn.com.elrotor.mobile.wxhn.zhengwu.db.Wenzheng_Comment_List_item;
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

/**
 * Loads the comments (问政评论) posted under one wen. It serves the cached page of that wid at
 * once and asks HttpService for the same page, delivered through the Messenger.
 */
public class PostListLoader implements IntentHandler {

	/**
	 * 获取问政评论列表，pageStr从0开始
	 */
	public static List<Wenzheng_Comment_List_item> loadPostList(Context context, String wid, String pageStr, Messenger mMessenger) {
		RuntimeExceptionDao<Wenzheng_Comment_List_item, Integer> dao = DBHelper.getHelper(context).getDBDao(Wenzheng_Comment_List_item.class);
		int pageSize = 10;
		// pageStr must be a decimal integer; anything else makes Integer.parseInt throw
		// NumberFormatException before any request is sent.
		int page = Integer.parseInt(pageStr);
		List<Wenzheng_Comment_List_item> result = new ArrayList<Wenzheng_Comment_List_item>();
		// The cache is read only for page 0 or when offline; online, a later page starts empty
		// here and comes only from the reply.
		if (!CommonUtils.isNetworkAvailable(context) || page == 0) {
			result = dao.queryForEq("wid", wid);
		}
		List<Wenzheng_Comment_List_item> items = new ArrayList<Wenzheng_Comment_List_item>();
		// Page p covers cached rows p*10 to p*10+9; with 25 rows page 1 gives rows 10 to 19, page
		// 2 gives 20 to 24, and page 3 (30 > 25) stays empty.
		if (result != null && result.size() > page * pageSize) {
			items = result.subList(page * pageSize, Math.min((page + 1) * pageSize, result.size()));
		}

		Intent intent = new Intent(context, HttpService.class);
		intent.putExtra("api", 63);
		intent.putExtra("url", ApiConstants.postListUrl);
		intent.putExtra("msg", mMessenger);
		intent.putExtra("parser", ApiConstants.postListParser);
		Map<String, String> params = new HashMap<String, String>();
		CommonParams.putCommonParams(context, params);
		params.put("wid", wid);
		// The server counts pages from 1.
		params.put("page", (page + 1) + "");
		SerializableMap map = new SerializableMap();
		map.setParams(params);
		intent.putExtra("map", map);
		context.startService(intent);
		return items;
	}

	@Override
	public void handle(HttpService httpService, Intent intent) throws Exception {
		if (httpService == null) {
			LogUtils.logInfoMessage("无法找到网络服务！");
			throw new NullPointerException();
		}

		int statusCode = -1;
		String message = "抱歉，出错了...";
		List<Wenzheng_Comment_List_item> items = new ArrayList<Wenzheng_Comment_List_item>();
		String url = intent.getStringExtra("url");
		SerializableMap paramsMap = (SerializableMap) intent.getSerializableExtra("map");
		Map<String, String> params = null;
		String wid = "";
		// Without the params map, page stays "1", so the reply is treated as a first page; with
		// the map it is what loadPostList put, e.g. "1" for pageStr "0".
		String page = "1";
		if (paramsMap != null) {
			params = paramsMap.getParams();
			wid = params.get("wid");
			page = params.get("page");
		}
		if (!TextUtils.isEmpty(url)) {
			String content = HttpClientUtil.postWithParams(url, params);
			// A null or empty body keeps -1. Exactly "[]\n" gives 3.
			if ("[]\n".equals(content)) {
				statusCode = 3;
			} else if (content != null && !"".equals(content)) {
				// A malformed body or a missing key throws a JSONException out of handle, and
				// sendMessage below is then never reached.
				JSONObject jo = new JSONObject(content);
				message = jo.getString("message");
				// A statecode of 0 skips parsing and leaves statusCode at -1 with the server's
				// message.
				if (jo.getInt("statecode") != 0) {
					// The list sits one level down, at data.data.
					JSONArray ja = jo.getJSONObject("data").getJSONArray("data");
					RuntimeExceptionDao<Wenzheng_Comment_List_item, Integer> dao = DBHelper.getHelper(httpService).getDBDao(Wenzheng_Comment_List_item.class);
					// The first page replaces this wid's rows; later pages are added after them.
					if ("1".equals(page)) {
						dao.delete(dao.queryForEq("wid", wid));
					}
					for (int i = 0; i < ja.length(); i++) {
						JSONObject obj = ja.getJSONObject(i);
						Wenzheng_Comment_List_item item = new Wenzheng_Comment_List_item();
						item.set_id(obj.getString("id"));
						item.setWid(obj.getString("wid"));
						item.setNickname(obj.getString("nickname"));
						item.setContent(obj.getString("content"));
						item.setCreate_time(obj.getString("create_time"));
						items.add(item);
						// Every create gets a new generated id, so a later page fetched twice is
						// stored twice; only a page-1 reply clears this wid's rows.
						dao.create(item);
					}
					statusCode = items.size() > 0 ? 1 : 3;
				}
			}
		}
		httpService.sendMessage(intent, statusCode, message, items);
	}
}
