/*
 * Keeps a local cache of areas and refreshes it from the server. getAreas returns the stored rows
 * at once and, when the store is empty or was filled on an earlier day, calls requestAreas to
 * start HttpService with an "areas" request. HttpService then runs handle, which posts the
 * request, replaces every stored area with the response and stamps each row with today's date. It
 * reports a status and the parsed list back through the service's sendMessage. getAreaId only
 * reads the stored rows, so it sees whatever the last refresh wrote.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangwen2;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;

import cn.com.elrotor.mobile.wxhn.api.ApiConstants;
import cn.com.elrotor.mobile.wxhn.db.DBHelper;
import cn.com.elrotor.mobile.wxhn.news.db.xiangwen.XW_area;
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
import org.json.JSONObject;

/**区域列表
 */
public class AreaApi implements IntentHandler{

	//根据地区名称获取地区ID
	public static String getAreaId(Context context, String areaName) {
		// "0" is returned when the name is empty or when no stored area has that name.
		String areaId = "0";
		if(!TextUtils.isEmpty(areaName)){
			RuntimeExceptionDao<XW_area, String> dbDao = DBHelper.getHelper(
					context).getDBDao(XW_area.class);
			// Several rows may share a name; only the first one's DID is used.
			List<XW_area> areas = dbDao.queryForEq("name", areaName);
			if(areas != null && areas.size() > 0){
				areaId = areas.get(0).getDID();
			}
		}
		return areaId;
	}
	
	//获取地区列表
	public static List<XW_area> getAreas(Context context, Messenger msg){
		List<XW_area> areas;
			RuntimeExceptionDao<XW_area, String> dbDao = DBHelper.getHelper(
					context).getDBDao(XW_area.class);
			areas = dbDao.queryForAll();
			// Staleness is judged from the first row alone, which works because handle stamps
			// every row of one refresh with the same day. For example, rows stamped day N checked
			// on day N+1 give a difference of 1, so a refresh starts. The old list is still
			// returned, and fresh data arrives later through the Messenger.
			if(areas.size() == 0 ||
					(areas.size() > 0 && CommonUtils.getTodayDate() - areas.get(0).getDay() >= 1)){
				requestAreas(context, msg);
			}
		return areas;
	}
	
	//请求地区列表
	public static void requestAreas(Context context, Messenger msg) {
		Intent intent = new Intent(context, HttpService.class);
		// handle reads back the "url" and "map" extras set here.
		intent.putExtra("api", 30);
		intent.putExtra("url", HttpConstants.URL_TS_API_PHP);
		intent.putExtra("msg", msg);
		intent.putExtra("parser", ApiConstants.xiangwenAreaParser);
		HashMap<String, String> params = new HashMap<String, String>();
		CommonParams.putActParams(params);
		params.put("op", "areas");
		SerializableMap map = new SerializableMap();
		map.setParams(params);
		intent.putExtra("map", map);
		context.startService(intent);
	}
	
	@Override
	public void handle(HttpService context, Intent intent) throws Exception {
		// The status is -1 on failure, 1 when areas were stored, and 3 when the server sent an
		// empty result.
		int status = -1;
		if (context == null) {
			LogUtils.logInfoMessage("无法找到网络服务！");
			throw new NullPointerException();
		}
		String aStateMsg = "抱歉，出错了...";
		List<XW_area> areas = new ArrayList<XW_area>();
		String url = intent.getStringExtra("url");
		SerializableMap map = (SerializableMap) intent
				.getSerializableExtra("map");
		Map<String, String> params = null;
		if (map != null) {
			params = map.getParams();
		}
		//---------创建返回参数data json-----start---
		if (!TextUtils.isEmpty(url)) {
			String httpResult = HttpClientUtil.postWithParams(url, params);
			// A body of exactly "[]\n" is treated as an empty result (status 3) rather than
			// parsed. A null or empty body keeps status -1.
			if (httpResult != null && !"".equals(httpResult) && !httpResult.equals("[]\n")) {
				JSONObject httpJson = new JSONObject(httpResult);
				aStateMsg = httpJson.getString("message");
				int flag = httpJson.getInt("statecode");
				// Any nonzero statecode counts as success. On 0 nothing is stored, and the
				// server's message is sent with status -1.
				if (flag != 0) {
					// The date is read once so that every row of this refresh carries the same
					// day, which getAreas relies on.
					int todayDate = CommonUtils.getTodayDate(); 
					JSONArray areaJson = httpJson.getJSONArray("data");
					RuntimeExceptionDao<XW_area, String> dbDao = DBHelper
							.getHelper(context).getDBDao(XW_area.class);
					List<XW_area> olds = dbDao.queryForAll();
					// Every old row is deleted before the new ones are created, so the table ends
					// up matching the response. If a JSON read throws inside the loop, the rows
					// created so far stay and no message is sent.
					dbDao.delete(olds);
					for (int i = 0; i < areaJson.length(); i++) {
						JSONObject areaobj = areaJson.getJSONObject(i);
						XW_area m = new XW_area();
						// The server's integer id is stored as a string DID, which is the form
						// getAreaId returns.
						m.setDID(areaobj.getInt("id")+"");
						m.setName(areaobj.getString("name"));
						m.setDay(todayDate);
						areas.add(m);
						dbDao.create(m);
					}
					if(areas.size() > 0){
						status = 1;
					} else {
						status = 3;
					}
				}
			} else {
				if("[]\n".equals(httpResult)){
					status = 3;
				}
			}
		}
		//---------创建返回参数data json-----end---
		context.sendMessage(intent, status, aStateMsg, areas);
	}
}
