/*
 * Serves the paged item list in two halves: fetchList returns cached rows from the local ORMLite
 * table at once and starts HttpService to request the same page, and handle posts that request,
 * parses the JSON, updates the cache and reports a state code, message and item list through the
 * service. The two halves share the url and map intent extras and the Wenzheng_item table, which
 * is wiped when the first page comes back.
 */
package cn.com.elrotor.mobile.wxhn.zhengwu.request;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;

import cn.com.elrotor.mobile.wxhn.api.ApiConstants;
import cn.com.elrotor.mobile.wxhn.db.DBHelper;
import cn.com.elrotor.mobile.wxhn.zhengwu.db.Wenzheng_item;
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
 * 加载稿件列表，进行缓存到数据库中
 * 
 */
public class WenzhengListLoader implements IntentHandler {

	/**
	 * Returns the cached rows for the requested zero-based page at once and starts HttpService to
	 * fetch that page. The fresh list arrives later through messenger.
	 */
	public static List<Wenzheng_item> fetchList(Context context,String gov,
			String type, String area, String pageStr, Messenger messenger) {

		RuntimeExceptionDao<Wenzheng_item, String> dao = DBHelper
					.getHelper(context).getDBDao(Wenzheng_item.class);

		// Throws NumberFormatException if pageStr is not an integer.
		int page = Integer.parseInt(pageStr);
		int perpage = 10;// 每页显示数量
		List<Wenzheng_item> list = new ArrayList<Wenzheng_item>();
		// 无网络或请求首页时，先读取本地缓存
		if (!CommonUtils.isNetworkAvailable(context) || page == 0) {
			// Online, only page 0 reads the cache; any later page gets an empty list here and
			// waits for the network result.
			list = dao.queryForAll();
		}
		List<Wenzheng_item> datas;

		// With 10 per page and 25 cached rows, page 0 gives rows 0 to 9. Page 2 gives rows 20 to
		// 24 because the end is clamped to 25, and page 3 gives an empty list since 25 is not
		// greater than 30. The sub-list is a view backed by list.
		if (list != null && list.size() > perpage * page) {
			datas = list.subList(
					perpage * (page),
					(((page + 1) * perpage) > list.size() ? list.size()
							: ((page + 1) * perpage)));
		} else {
			datas = new ArrayList<Wenzheng_item>();
		}
		
		Intent intent = new Intent(context, HttpService.class);
		intent.putExtra("api", 61);
		intent.putExtra("url", ApiConstants.zhengwuListUrl);
		intent.putExtra("msg", messenger);
		intent.putExtra("parser", ApiConstants.zhengwuListParser);

		HashMap<String, String> params = new HashMap<String, String>();
		CommonParams.putCommonParams(context, params); // 添加公共参数
		params.put("gov_id",gov);// 政府ID
		params.put("type_id", type);// 类型ID
		params.put("area_id", area);// 地区ID
		// The server pages from 1, so pageStr 0 is sent as 1; handle relies on this value to
		// decide when to clear the cache.
		params.put("page", (Integer.parseInt(pageStr) + 1) + ""); // 页码
		SerializableMap map = new SerializableMap();
		map.setParams(params);
		intent.putExtra("map", map);

		context.startService(intent);
		return datas;
		
	}

	@Override
	public void handle(HttpService context, Intent intent) throws Exception {

		if (context == null) {
			LogUtils.logInfoMessage("无法找到网络服务！");
			throw new NullPointerException();
		}
		int statecode = -1;
		String message = "";
		List<Wenzheng_item> items = new ArrayList<Wenzheng_item>();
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
			// A body of exactly [] followed by a newline is not parsed and is reported as state 3
			// with the error text.
			if (rsp != null && !"".equals(rsp) && !rsp.equals("[]\n")) {
				// If message, statecode or data is missing, org.json throws, and the exception
				// leaves handle before sendMessage is called.
				JSONObject jsonObject = new JSONObject(rsp);
				
				message = jsonObject.getString("message");
				statecode = jsonObject.getInt("statecode");
				
				// A server statecode of 0 is reported as -1; any other value is taken as success
				// and the rows are parsed.
				if (statecode == 0) {

					statecode = -1;

				} else {
					JSONObject datas = jsonObject.getJSONObject("data");
					JSONArray results = datas.getJSONArray("data");

					RuntimeExceptionDao<Wenzheng_item, String> dao = DBHelper
							.getHelper(context).getDBDao(Wenzheng_item.class);
					// 第一页先清空数据库中的旧数据，后面的页接在其后
					if ("1".equals(maps.get("page"))) {
						// Page 1 here is page 0 in fetchList, so refreshing the first page
						// replaces the whole cache.
						dao.delete(dao.queryForAll());
					}

					for (int i = 0; i < results.length(); i++) {
						JSONObject r = results.getJSONObject(i);

						Wenzheng_item item = new Wenzheng_item();

						// Each field is read with getString, so a row missing any of these keys
						// throws and stops the loop after the earlier rows have been saved.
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
						item.setArea_name(r.getString("area_name"));
						item.setAction(r.getString("action"));
						item.setType_name(r.getString("type_name"));
						item.setTags(r.getString("tags"));

						items.add(item);

						// A row that moved down from an earlier page is updated in place.
						dao.createOrUpdate(item);
					}
					// State 1 means at least one row came back; 3 means the data array was empty.
					statecode = items.size() > 0 ? 1 : 3;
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

		context.sendMessage(intent, statecode, message, items);

	}
}
