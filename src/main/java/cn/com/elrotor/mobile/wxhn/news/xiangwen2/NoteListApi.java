/*
 * Pages through notes, pairing a local cache with a server request, in the same way as the news
 * list but without local filtering. getNoteList slices a page from all stored XW_jzxd rows when
 * offline or for page 0. It always starts HttpService with a "noteList" request that has a fixed
 * cid of "3". handle posts the request and parses each note. It then syncs the whole table by
 * position against the response and sends a status and the notes back. The request page is
 * one-based, while both local slicing and handle's offsets are zero-based.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangwen2;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;

import cn.com.elrotor.mobile.wxhn.api.ApiConstants;
import cn.com.elrotor.mobile.wxhn.db.DBHelper;
import cn.com.elrotor.mobile.wxhn.news.db.xiangwen.XW_jzxd;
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

public class NoteListApi implements IntentHandler {

	public static List<XW_jzxd> getNoteList(Context context, int page,
			Messenger msg) {
		List<XW_jzxd> list = null;
		
		String LIMIT = "10";
		int PAGESIZE = Integer.parseInt(LIMIT);
		
		// When online and asking past page 0, an empty list is returned and the notes come only
		// from the server reply.
		if (CommonUtils.isNetworkAvailable(context) && page != 0) {
			list = null;
		} else {
			RuntimeExceptionDao<XW_jzxd, String> dbDao = DBHelper.getHelper(
					context).getDBDao(XW_jzxd.class);
			// No filter is applied, so the whole table is treated as the one ordered list being
			// paged, and handle compares against the same list.
			list = dbDao.queryForAll();
		}

		List<XW_jzxd> ms = new ArrayList<XW_jzxd>();
		if (list != null) {
			// Example: page 1 with 14 stored rows gives subList(10, 14), which holds 4 notes.
			if (list.size() > PAGESIZE * page) {
				ms = list.subList(
						PAGESIZE * page,
						(PAGESIZE * (page + 1)) > list.size() ? list.size()
								: PAGESIZE * (page + 1));
			}
		}
		Intent intent = new Intent(context, HttpService.class);
		intent.putExtra("api", 29);
		intent.putExtra("url", HttpConstants.URL_TS_API_PHP);
		intent.putExtra("msg", msg);
		intent.putExtra("parser",
				ApiConstants.xiangwenNoteListParser);
		HashMap<String, String> params = new HashMap<String, String>();
		CommonParams.putActParams(params);
		params.put("op", "noteList");
		params.put("cid", "3");
		// The local page plus one is sent, so local page 0 goes out as "1".
		params.put("page", page+1+"");
		params.put("limit", "10");
		
		SerializableMap map = new SerializableMap();
		map.setParams(params);
		intent.putExtra("map", map);
		context.startService(intent);
		return ms;
	}


	@Override
	public void handle(HttpService context, Intent intent) throws Exception {
		// The status codes match the news list: -1 failure, 0 unchanged, 1 changed or a later page
		// loaded, 2 a later page was empty, 3 the first page was empty.
		int status = -1;
		if (context == null) {
			LogUtils.logInfoMessage("无法找到网络服务！");
			throw new NullPointerException();
		}
		String aStateMsg = "抱歉，出错了...";
		List<XW_jzxd> mms = new ArrayList<XW_jzxd>();
		boolean notified = false;
		String url = intent.getStringExtra("url");
		String LIMIT = "10";
		int PAGESIZE = Integer.parseInt(LIMIT);//每页显示多少个数
		int pageIndex = 0;
		SerializableMap map = (SerializableMap) intent
				.getSerializableExtra("map");
		Map<String, String> params = null;
		if (map != null) {
			params = map.getParams();
			// A missing or non-numeric "page" makes parseInt throw, and no message is sent.
			String page = params.get("page");
			// The request sends the local page index plus one, so pageIndex is that value less one.
			pageIndex = Integer.parseInt(page) - 1;
		}
		//---------创建返回参数data json-----start---
		if (!TextUtils.isEmpty(url)) {
			String httpResult = HttpClientUtil.postWithParams(url, params);
			if (httpResult != null && !"".equals(httpResult) && !httpResult.equals("[]\n")) {
				JSONObject httpJson = new JSONObject(httpResult);
				aStateMsg = httpJson.getString("message");
				int flag = httpJson.getInt("statecode");
				// A statecode of 0 leaves the cache untouched and reports the server's message
				// with status -1.
				if (flag == 0) {
					status = -1;
				} else {
					RuntimeExceptionDao<XW_jzxd, String> dbDao = DBHelper
							.getHelper(context).getDBDao(XW_jzxd.class);
					JSONArray noteJson = httpJson.getJSONArray("data");
					// The cache is read before any write, so positions refer to the rows as they
					// were before this response.
					List<XW_jzxd> old = dbDao.queryForAll();
					
					for (int i = 0; i < noteJson.length(); i++) {
						JSONObject noteobj = noteJson.getJSONObject(i);
						XW_jzxd m = null;
						// parseNote returns non-null for every object that getJSONObject yields,
						// which keeps mms aligned with noteJson for mms.get(i) below.
						m = parseNote(noteobj);
						if (m != null) {
							mms.add(m);
						}
					}
					// For pageIndex above 0 the caller gets the parsed items straight away, before
					// the cache is written: status 2 when there are none, 1 otherwise. notified then
					// suppresses the final message.
					if (pageIndex > 0) {//加载更多
						int st = mms.size() == 0 ? 2 : 1;
						context.sendMessage(intent, st, aStateMsg,mms);
						notified = true;//已经通知过更新，后面无论如何都不再更新了
					}
					boolean hasChange = false;
					for (int i = 0; i < noteJson.length(); i++) {
						XW_jzxd m = mms.get(i);
						// Items are synced by position. Response item i matches cached row
						// PAGESIZE*pageIndex + i, so pageIndex=1, i=3 gives row 13. Missing rows are
						// created, and differing rows are updated under the cached id.
						if(old.size() <= PAGESIZE*pageIndex + i){
							dbDao.create(m);
							hasChange = true;
						} else {
							XW_jzxd o = old.get(PAGESIZE*pageIndex + i);
							// Whether a row needs updating depends on XW_jzxd.equals.
							if(!o.equals(m)){
								m.setId(o.getId());
								dbDao.update(m);
								hasChange = true;
							}
						}
					}
					// The stale tail is deleted only when this page holds fewer than 10 items. For
					// example, pageIndex=1 with 4 items and 20 cached rows deletes rows 14 to 19.
					if(old.size() > PAGESIZE*pageIndex + noteJson.length() && noteJson.length() < PAGESIZE){
						dbDao.delete(old.subList(PAGESIZE*pageIndex + noteJson.length(), old.size()));
						hasChange = true;
					}
					// Only pageIndex 0 reaches the final message after parsing, since later pages
					// were already notified. For it the offset check always holds, so the status
					// is 1 if anything changed, 0 if not, and 3 for an empty array.
					if (noteJson.length() != 0 && old.size() >= PAGESIZE*pageIndex) {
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
	private XW_jzxd parseNote(JSONObject noteobj) throws JSONException {
		XW_jzxd mms = null;
		if (noteobj != null) {
			XW_jzxd m = new XW_jzxd();
			m.setDID(noteobj.getInt("id"));
			m.setIsNews(noteobj.getInt("isNews"));
			m.setTitle(noteobj.getString("title"));
			m.setTime(noteobj.getLong("time"));
			m.setFormat_time(noteobj.getString("format_time"));
			m.setViews(noteobj.getString("views"));
			m.setCat_name(noteobj.getString("cat_name"));
			m.setPushTitle(noteobj.getString("pushTitle"));
			JSONArray imgJson = noteobj.getJSONArray("imgs");
			String imgsString = "";
			for(int st=0;st<imgJson.length();st++){
				imgsString += imgJson.getJSONObject(st).getString("url");
				if(st<imgJson.length()-1){
					imgsString += ",";
				}
			}
			m.setImgs(imgsString);
			m.setLocation(noteobj.getString("location"));
			m.setZan(noteobj.getInt("zan"));
			
			mms = m;
		}
		return mms;
	}
}
