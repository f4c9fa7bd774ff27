/*
 * Pages through news items filtered by type (cid) and area, pairing a local cache with a server
 * request. getNewsList returns a page sliced from the stored rows, but only when the network is
 * unavailable or page 0 is asked for. In every case it also starts HttpService with a "list"
 * request for the same page. handle then posts that request, parses the items and syncs them into
 * the cache by position. It sends a status and the parsed items back to the caller. Both methods
 * page with size 10 over the same filtered rows from queryStored.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangwen2;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;

import cn.com.elrotor.mobile.wxhn.api.ApiConstants;
import cn.com.elrotor.mobile.wxhn.db.DBHelper;
import cn.com.elrotor.mobile.wxhn.news.db.xiangwen.XW_list;
import cn.com.elrotor.xhncommon.http.CommonParams;
import cn.com.elrotor.xhncommon.http.HttpClientUtil;
import cn.com.elrotor.xhncommon.http.HttpConstants;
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
import org.json.JSONException;
import org.json.JSONObject;

public class NewsListApi implements IntentHandler {

	public static List<XW_list> getNewsList(Context context, int page, String cid,
			String area, Messenger msg) {
		List<XW_list> list = null;
		
		String LIMIT = "10";
		int PAGESIZE = Integer.parseInt(LIMIT);
		
		// When online and asking past page 0, the cache is skipped and an empty list is returned,
		// so later pages come only from the server reply.
		if (CommonUtils.isNetworkAvailable(context) && page != 0) {
			list = null;
		} else {
			RuntimeExceptionDao<XW_list, String> dbDao = DBHelper.getHelper(
					context).getDBDao(XW_list.class);
			list = queryStored(dbDao, cid, area);
		}

		List<XW_list> ms = new ArrayList<XW_list>();
		if (list != null) {
			// Example: page 2 with 25 stored rows gives 25 > 20, so subList(20, 25) returns 5
			// rows. Page 3 gives 25 > 30, which is false, so the list stays empty.
			if (list.size() > PAGESIZE * page) {
				ms = list.subList(
						PAGESIZE * page,
						(PAGESIZE * (page + 1)) > list.size() ? list.size()
								: PAGESIZE * (page + 1));
			}
		}
		Intent intent = new Intent(context, HttpService.class);
		intent.putExtra("api", 35);
		intent.putExtra("url", HttpConstants.URL_TS_API_PHP);
		intent.putExtra("msg", msg);
		intent.putExtra("parser",
				ApiConstants.xiangwenListParser);
		HashMap<String, String> params = new HashMap<String, String>();
		CommonParams.putActParams(params);
		params.put("op", "list");
		// The page is sent zero-based, and handle uses it unchanged as its cache offset.
		params.put("page", page+"");
		// The limit must stay equal to PAGESIZE, because handle's offsets assume 10 items per
		// page.
		params.put("limit", "10");
		params.put("cid", cid);
		params.put("area", area);
		
		SerializableMap map = new SerializableMap();
		map.setParams(params);
		intent.putExtra("map", map);
		context.startService(intent);
		return ms;
	}

	/**
	 * The stored rows of a type (cid) and area. An empty cid or area, and area "0", do not filter,
	 * as on the server.
	 */
	private static List<XW_list> queryStored(RuntimeExceptionDao<XW_list, String> dbDao, String cid, String area) {
		Map<String, Object> fieldValues = new HashMap<String, Object>();
		if(!TextUtils.isEmpty(cid)){
			fieldValues.put("cid", cid);
		}
		if(!TextUtils.isEmpty(area) && !area.equals("0")){
			fieldValues.put("area", area);
		}
		return fieldValues.isEmpty() ? dbDao.queryForAll() : dbDao.queryForFieldValues(fieldValues);
	}

	@Override
	public void handle(HttpService context, Intent intent) throws Exception {
		// The status is -1 on failure, 0 when nothing changed, 1 when the cache changed or a later
		// page loaded, 2 when a later page had no items, and 3 when the first page was empty.
		int status = -1;
		if (context == null) {
			LogUtils.logInfoMessage("无法找到网络服务！");
			throw new NullPointerException();
		}
		String aStateMsg = "抱歉，出错了...";
		List<XW_list> mms = new ArrayList<XW_list>();
		// This flag stops a second message once a later page has already been reported.
		boolean notified = false;
		String url = intent.getStringExtra("url");
		String LIMIT = "10";
		int PAGESIZE = Integer.parseInt(LIMIT);//每页显示多少个数
		int pageIndex = 0;
		String cid= "";
		String area= "";
		SerializableMap map = (SerializableMap) intent
				.getSerializableExtra("map");
		Map<String, String> params = null;
		if (map != null) {
			params = map.getParams();
			// The map must carry "page" as written by getNewsList; a null or non-numeric value
			// makes Integer.parseInt throw, and handle ends without sending a message.
			String page = params.get("page");
			// pageIndex, the page as sent in the request, sets the cache offset PAGESIZE*pageIndex.
			pageIndex = Integer.parseInt(page);
			cid = params.get("cid");
			area = params.get("area");
		}
		//---------创建返回参数data json-----start---
		if (!TextUtils.isEmpty(url)) {
			String httpResult = HttpClientUtil.postWithParams(url, params);
			if (httpResult != null && !"".equals(httpResult) && !httpResult.equals("[]\n")) {
				JSONObject httpJson = new JSONObject(httpResult);
				aStateMsg = httpJson.getString("message");
				int flag = httpJson.getInt("statecode");
				// A statecode of 0 stores nothing and sends the server's message with status -1.
				if (flag == 0) {
					status = -1;
				} else {
					RuntimeExceptionDao<XW_list, String> dbDao = DBHelper
							.getHelper(context).getDBDao(XW_list.class);
					JSONArray newsJson = httpJson.getJSONArray("data");
					// The rows compared are those getNewsList shows.
					List<XW_list> old = queryStored(dbDao, cid, area);
					
					for (int i = 0; i < newsJson.length(); i++) {
						JSONObject noteobj = newsJson.getJSONObject(i);
						XW_list m = null;
						// For each element getJSONObject returns an object or throws, so
						// parseNewsList never yields null here and mms has one entry per array
						// element. The second loop's mms.get(i) depends on that.
						m = parseNewsList(noteobj);
						if (m != null) {
							mms.add(m);
						}
					}
					boolean hasChange = false;
					// For a later page the caller gets the parsed items at once, before the cache
					// is written: status 2 if there are none, 1 otherwise.
					if (pageIndex > 0) {//加载更多
						int st = mms.size() == 0 ? 2 : 1;
						context.sendMessage(intent, st, aStateMsg,mms);
						notified = true;//已经通知过更新，后面无论如何都不再更新了
					}
					for (int i = 0; i < newsJson.length(); i++) {
						XW_list m = mms.get(i);
						// Items are matched by position within the filtered rows. Item i goes to
						// cached row PAGESIZE*pageIndex + i. A new row is created past the end,
						// and a differing row is updated under the cached id.
						if(old.size() <= PAGESIZE*pageIndex + i){
							dbDao.create(m);
							hasChange = true;
						} else {
							XW_list o = old.get(PAGESIZE*pageIndex + i);
							// Whether a cached row counts as unchanged depends on XW_list.equals.
							if(!o.equals(m)){
								m.setId(o.getId());
								dbDao.update(m);
								hasChange = true;
							}
						}
					}
					// The tail is trimmed only on a short page, fewer than 10 items. For example,
					// pageIndex=2 with 3 items and 30 filtered rows deletes rows 23 to 29.
					if(old.size() > PAGESIZE*pageIndex + newsJson.length() && newsJson.length() < PAGESIZE){
						dbDao.delete(old.subList(PAGESIZE*pageIndex + newsJson.length(), old.size()));
						hasChange = true;
					}
					// Later pages were already reported, so this final status is sent only for
					// page 0. There the offset check always holds, giving 1 if anything changed, 0
					// if not, and 3 for an empty array.
					if (newsJson.length() != 0 && old.size() >= PAGESIZE*pageIndex) {
						// 查询到数据
						if (hasChange || pageIndex > 0) {
							status = 1;
						} else {
							status = 0;
						}
					} else {
						if (pageIndex == 0) {
							status = 3;
						} else {
							status = 2;
						}
					}
				}
			} else {
				if("[]\n".equals(httpResult)){
					status = 3;
				}
			}
		}
		//---------创建返回参数data json-----end---
		if(!notified)
			context.sendMessage(intent, status, aStateMsg, mms);
	}

	/**解析mms数据
	 */
	private XW_list parseNewsList(JSONObject newsobj) throws JSONException {
		XW_list mms = null;
		if (newsobj != null) {
			XW_list m = new XW_list();
			m.setDID(newsobj.getInt("id"));
			m.setIsNews(newsobj.getInt("isNews"));
			m.setTitle(newsobj.getString("title"));
			m.setFormat_time(newsobj.getString("format_time"));
			m.setViews(newsobj.getString("views"));
			m.setCat_name(newsobj.getString("cat_name"));
			m.setPushTitle(newsobj.getString("pushTitle"));
			JSONArray imgJson = newsobj.getJSONArray("imgs");
			String imgsString = "";
			for(int st=0;st<imgJson.length();st++){
				imgsString += imgJson.getJSONObject(st).getString("url");
				if(st<imgJson.length()-1){
					imgsString += ",";
				}

			}
			m.setImgs(imgsString);
			m.setLocation(newsobj.getString("location"));
			m.setCid(newsobj.getString("cid"));
			// The area is stored as the decimal string of its integer, the form that queryStored
			// compares against.
			m.setArea(newsobj.getInt("area")+"");
			m.setZan(newsobj.getInt("zan"));
			
			mms = m;
		}
		return mms;
	}
}
