/*
 * Searches interaction posts by keyword. searchXiangwen starts HttpService with op "search", the
 * keyword and the page. handle posts those parameters, parses each entry of the reply's "data"
 * array into an XW_list, and sends a state code, a message and the list through
 * service.sendMessage. Pages here count from 1: an empty result on page 1 or below means "no data"
 * (3), and on a later page "no more data" (2). parseSearchItem joins each entry's image objects
 * into one comma-separated string.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangwen2;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;

import cn.com.elrotor.mobile.wxhn.api.ApiConstants;
import cn.com.elrotor.mobile.wxhn.news.db.xiangwen.XW_list;
import cn.com.elrotor.xhncommon.http.CommonParams;
import cn.com.elrotor.xhncommon.http.HttpClientUtil;
import cn.com.elrotor.xhncommon.http.HttpConstants;
import cn.com.elrotor.xhncommon.http.HttpService;
import cn.com.elrotor.xhncommon.intent.IntentHandler;
import cn.com.elrotor.xhncommon.util.LogUtils;
import cn.com.elrotor.xhncommon.util.SerializableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向问帖子搜索器。
 */
public class XiangwenSearchLoader implements IntentHandler {

	/**
	 * 请求搜索向问帖子。
	 * @param context 上下文
	 * @param keyword 搜索关键字
	 * @param page 分页页码
	 * @param msg 用于返回结果的Messenger
	 */
	public static void searchXiangwen(Context context, String keyword, int page, Messenger msg) {
		Intent intent = new Intent(context, HttpService.class);
		intent.putExtra("api", 39);
		intent.putExtra("url", HttpConstants.URL_TS_API_PHP);
		intent.putExtra("msg", msg);
		intent.putExtra("parser", ApiConstants.xiangwenSearchParser);
		
		HashMap<String, String> maps = new HashMap<>();
		// Act parameters go in first, so op, keyword and page replace any same-named key. No limit
		// key is sent.
		CommonParams.putActParams(maps);
		maps.put("op", "search");
		maps.put("keyword", keyword);
		maps.put("page", String.valueOf(page));
		
		SerializableMap serializableMap = new SerializableMap();
		serializableMap.setParams(maps);
		intent.putExtra("map", serializableMap);
		context.startService(intent);
	}

	@Override
	public void handle(HttpService service, Intent intent) throws Exception {
		if (service == null) {
			LogUtils.logInfoMessage("无法找到网络服务！");
			throw new NullPointerException();
		}
		// 状态：-1 失败，1 成功，2 没有更多数据，3 没有数据。
		int state = -1;
		String message = "抱歉，出错了...";
		List<Object> result = new ArrayList<>();

		String url = intent.getStringExtra("url");
		Map<String, String> maps = null;
		SerializableMap serializableMap = (SerializableMap) intent.getSerializableExtra("map");
		// actPage defaults to 1, so when the map is missing an empty reply counts as the first
		// page.
		int actPage = 1;
		if (serializableMap != null) {
			maps = serializableMap.getParams();
			// The page is parsed without a catch, so a missing or non-numeric "page" throws out of
			// handle before any message is sent.
			actPage = Integer.parseInt(maps.get("page"));
		}
		if (!TextUtils.isEmpty(url)) {
			String ret = HttpClientUtil.postWithParams(url, maps);
			if (ret != null && !"".equals(ret) && !ret.equals("[]\n")) {
				org.json.JSONObject jsonObj = new org.json.JSONObject(ret);
				message = jsonObj.getString("message");
				int statecode = jsonObj.getInt("statecode");
				
				if (statecode == 0) {
					state = -1;
				} else {
					JSONArray dataArray = jsonObj.getJSONArray("data");
					XW_list item;
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject jsItem = dataArray.getJSONObject(i);
						item = parseSearchItem(jsItem);
						if (item != null)
							result.add(item);
					}
					if (result.size() <= 0) {
						// For example, page 1 with no results gives 3 and page 3 with none gives
						// 2.
						state = actPage > 1 ? 2 : 3;
					} else {
						state = 1;
					}
				}
			} else if ("[]\n".equals(ret)) {
				state = 3;
			}
		}
		service.sendMessage(intent, state, message, result);
	}
	
	/**
	 * Every key read here is required, and a missing one throws JSONException out of handle. null
	 * is returned only for a null object.
	 */
	private XW_list parseSearchItem(JSONObject jsItem) throws JSONException {
		XW_list item = null;
		if (jsItem != null) {
			item = new XW_list();
			item.setDID(jsItem.getInt("id"));
			item.setIsNews(jsItem.getInt("isNews"));
			item.setTitle(jsItem.getString("title"));
			item.setFormat_time(jsItem.getString("format_time"));
			item.setViews(jsItem.getString("views"));
			item.setCat_name(jsItem.getString("cat_name"));
			item.setPushTitle(jsItem.getString("pushTitle"));
			// The URLs are joined with commas between them and none after the last. For example,
			// [{"url":"a"},{"url":"b"}] gives "a,b", and an empty array gives "".
			JSONArray imgArray = jsItem.getJSONArray("imgs");
			String imgStr = "";
			for (int j = 0; j < imgArray.length(); j++) {
				JSONObject imgItem = imgArray.getJSONObject(j);
				String imgUrl = imgItem.getString("url");
				imgStr += imgUrl;
				if (j < imgArray.length() - 1)
					imgStr += ",";
			}
			item.setImgs(imgStr);
			item.setLocation(jsItem.getString("location"));
			item.setCid(jsItem.getString("cid"));
			// area is read as an integer and stored as its decimal string, while zan stays an int.
			item.setArea(String.valueOf(jsItem.getInt("area")));
			item.setZan(jsItem.getInt("zan"));
		}
		return item;
	}
}
