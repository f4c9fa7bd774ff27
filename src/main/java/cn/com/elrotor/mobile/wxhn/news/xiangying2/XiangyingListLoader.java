/*
 * Loads one page of a list for a class id, returning cached rows at once and syncing the server's
 * page into the XY_list table. loadXiangyingList slices the local cache for page 0 or when
 * offline, 10 rows per page, and then queues an HttpService request with the Messenger. handle
 * posts it, parses the items, keeps the newest server time per class in PreferenceHelper, and
 * reconciles rows at cache position pageSize*page+i. For pages after the first, the parsed list is
 * sent before the database writes and no second message follows. Codes are -1 on failure, 3 for an
 * empty first page or "[]\n", 2 for an empty later page, 1 for changes, and 0 for an unchanged
 * first page.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangying2;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;

import cn.com.elrotor.mobile.wxhn.api.ApiConstants;
import cn.com.elrotor.mobile.wxhn.db.DBHelper;
import cn.com.elrotor.mobile.wxhn.news.db.xiangying.XY_list;
import cn.com.elrotor.xhncommon.http.CommonParams;
import cn.com.elrotor.xhncommon.http.HttpClientUtil;
import cn.com.elrotor.xhncommon.http.HttpService;
import cn.com.elrotor.xhncommon.intent.IntentHandler;
import cn.com.elrotor.xhncommon.net.PreferenceHelper;
import cn.com.elrotor.xhncommon.util.CommonUtils;
import cn.com.elrotor.xhncommon.util.LogUtils;
import cn.com.elrotor.xhncommon.util.SerializableMap;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XiangyingListLoader implements IntentHandler {

	public static List<XY_list> loadXiangyingList(Context context, int page,
			String classid, Messenger msg) {
		List<XY_list> list = null;
		// With an empty classid nothing is queued and null is returned.
		if (!TextUtils.isEmpty(classid)) {

			// Page size is fixed at 10, matching the size parameter sent below.
			int pageSize = Integer.parseInt("10");
			// 无网络或第一页时读取本地缓存
			if (!CommonUtils.isNetworkAvailable(context) || page == 0) {
				RuntimeExceptionDao<XY_list, Integer> dao = DBHelper
						.getHelper(context).getDBDao(XY_list.class);

				List<XY_list> localList = dao.queryForEq("ClassID", classid);

				// Example: page 1 with 14 cached rows returns subList(10, 14); with exactly 10
				// cached the slice is skipped and an empty list is returned.
				if (localList != null && localList.size() > pageSize * page) {
					list = localList.subList(
							pageSize * page,
							(page + 1) * pageSize > localList.size() ? localList
									.size() : (page + 1) * pageSize);
				}
			}

			if (null == list) {
				// standby
				list = new ArrayList<XY_list>();
			}
			
			//get news data
			Intent service = new Intent(context, HttpService.class);

			// The request is queued even when cached rows were returned, so the cache is
			// refreshed.
			service.putExtra("api", 43);

			service.putExtra("url", ApiConstants.baseUrlXiangyingList);
			service.putExtra("msg", msg);
			service.putExtra("parser", ApiConstants.newsClassXiangyingList); 

			HashMap<String, String> params = new HashMap<String, String>();
			CommonParams.putCommonParams(context, params);
			params.put("action", "get_xiangyin_list");
			params.put("classid", classid);

			params.put("page", String.valueOf(page));
			params.put("size", "10");

			SerializableMap smap = new SerializableMap();
			smap.setParams(params);
			service.putExtra("map", smap);

			context.startService(service);
		}
		return list;
	}

	@Override
	public void handle(HttpService context, Intent intent) throws Exception {
		if (null == context) {

			LogUtils.logInfoMessage("无法找到网络服务！");
			throw new NullPointerException();
		}

		List<XY_list> list = new ArrayList<XY_list>();

		// 结果已提前发送时为 true
		boolean flag = false;
		boolean hasNews = false;
		final int rtnCode;
		String message = "抱歉，出错了...";
		final String serviceURL = intent
				.getStringExtra("url");
		final int pageSize = Integer.parseInt("10");

		String classID = "";
		int page = 0;
		long lastNewsTime = 0;
		Map<String, String> param = null;

		SerializableMap smap = (SerializableMap) intent
				.getSerializableExtra("map");
		if (smap != null) {
			param = smap.getParams();
			// The map must carry a numeric page and the classid.
			page = Integer.parseInt(param.get("page"));
			classID = param.get("classid");

			// Last server time saved for this class; only pages after the first send it as rtime.
			long localLastNewsTime = PreferenceHelper.getLastTime(context,
					classID, 3);

			if (localLastNewsTime > 0 && page > 0) {

				param.put("rtime", String.valueOf(localLastNewsTime));
			}
			lastNewsTime = localLastNewsTime;
		}

		if (TextUtils.isEmpty(serviceURL) || TextUtils.isEmpty(classID)) {

			rtnCode = -1;
		} else {
			final String rtnStr = HttpClientUtil.postWithParams(serviceURL, param);

			if (rtnStr == null || "".equals(rtnStr) || rtnStr.equals("[]\n")) {
				if ("[]\n".equals(rtnStr)) {
					rtnCode = 3;
					message = "抱歉，出错了...";
				} else {
					rtnCode = -1;
					message = "抱歉，出错了...";
				}
			} else {

				XY_list element = null;
				JSONObject json = new JSONObject(rtnStr);
				message = json.getString("message");
				if (json.getInt("statecode") == 0) {

					rtnCode = -1;
				} else {

					long newestNewsTime = json.getLong("lasttime");
					// Only the first page advances the saved time, and hasNews becomes true only
					// if a time was stored before. Example: saved 100, server 150 gives hasNews
					// true and stores 150; saved 0 stores 150 with hasNews false.
					if ( page == 0 && newestNewsTime > lastNewsTime) {

						hasNews = lastNewsTime > 0 ? true : false;

						PreferenceHelper
								.saveLastTime(
										context, classID, newestNewsTime, 3);
						
					}

					RuntimeExceptionDao<XY_list, Integer> dao = DBHelper
							.getHelper(context).getDBDao(XY_list.class);

					JSONObject data = json.getJSONObject("data");
					final JSONArray jList = data.getJSONArray("value");

					List<XY_list> localList = dao.queryForEq("ClassID",
							classID);

					for (int i = 0; i < jList.length(); i++) {
						JSONObject json_elem = jList.getJSONObject(i);

						if ((element = parseXiangying(json_elem)) != null) {

							list.add(element);
						} 
					}
					
					// Later pages reply right away with the parsed items (2 if none, else 1); flag
					// suppresses the final send, but the rows are still written below.
					if (page > 0 ) {
						
						context.sendMessage(intent, (list.size()==0? 2 : 1), message, list);
						flag = true;
					}

					for (int i = 0; i < jList.length(); i++) {

						XY_list news = list.get(i);
						XY_list dbNews;
						// Item i of page p maps to cache index 10*p+i, so page 2 item 3 is index
						// 23; an index past the cache is created.
						if (localList.size() <= pageSize * page + i) {
							dao.create(news);
							hasNews = true;
						} else {
							dbNews = localList.get(pageSize * page + i);
							if (!dbNews.equals(news)) {
								news.setId(dbNews.getId());
								dao.update(news);
								hasNews = true;
							}
						}
					}
					
					// 清理页数的过多的数据。
					if (localList.size() > pageSize * page + jList.length() &&
							jList.length() < pageSize) {
						// Trimming happens only on a short page of fewer than 10 items; page 0
						// with 7 items and 12 cached deletes cached rows 7 to 11.
						List<XY_list> differList = localList.subList(pageSize
								* page + jList.length(), localList.size());

						dao.delete(differList);
						hasNews = true;
					}
					// 根据当前页的数据确定返回状态
					if (jList.length() == 0 || localList.size() < pageSize* page) {
						if (page == 0) {
							rtnCode = 3;
						} else {
							rtnCode = 2;
						}
					} else {
						// For the first page, code 1 means rows changed; a later page with items
						// always reports 1.
						if (hasNews || page > 0) {
							if (page > 0 && lastNewsTime < newestNewsTime) {
								message = "新闻有更新！";
							}
							rtnCode = 1;
						} else {
							rtnCode = 0;
						}
					}
				}
			}
		}
		// Skipped when the page result was already sent above.
		if (!flag) {
			context.sendMessage(intent, rtnCode, message, list);
		}

	}

	/**
	 * Maps one server item to XY_list; each listed key is required, so a missing one throws
	 * JSONException out of handle, and only a null input yields null.
	 */
	private XY_list parseXiangying(JSONObject json_elem)
			throws JSONException {
		XY_list element = null;
		if (json_elem != null) {

			element = new XY_list();
			element.setRealID(json_elem.getString("ID"));
			element.setTitle(json_elem.getString("Title"));
			element.setClassID(json_elem.getString("ClassID"));
			element.setClassCn(json_elem.getString("ClassCn"));
			element.setAdd(json_elem.getString("add"));
			element.setAvator(json_elem.getString("avator"));
			element.setPublishTime(json_elem.getString("PublishTime"));
			element.setSupport(json_elem.getString("support"));
			element.setVhits(json_elem.getString("vhits"));
			element.setIsAtlas(json_elem.getInt("IsAtlas"));
			element.setPicUrl(json_elem.getString("PicUrl"));
			element.setUrl(json_elem.getString("Url"));
			element.setWidth(json_elem.getInt("width"));
			element.setHeight(json_elem.getInt("height"));
		}
		return element;
	}

}
