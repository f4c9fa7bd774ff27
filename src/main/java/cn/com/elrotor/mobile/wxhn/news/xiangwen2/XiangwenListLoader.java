/*
 * Serves a paged list of XW_mzjb items with a cache-first pattern. loadPage hands back whatever
 * cached rows fall in the requested page and starts HttpService, which later calls handle with the
 * same intent. handle fetches that page, parses each item with parseItem, and replies through the
 * intent's messenger. It then writes the page into the local table by list position, so a row's
 * place in the table stands for its place in the server list.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangwen2;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;

import cn.com.elrotor.mobile.wxhn.api.ApiConstants;
import cn.com.elrotor.mobile.wxhn.db.DBHelper;
import cn.com.elrotor.mobile.wxhn.news.db.xiangwen.XW_mzjb;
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

public class XiangwenListLoader implements IntentHandler {
	
	/**
	 * 分页加载：先返回本地缓存，再请求服务器
	 */
	public static List<XW_mzjb> loadPage(Context context, int page, Messenger msg){
		//pageSize
		int pageSize = Integer.parseInt("10");
		//stage 1: check db cache
		List<XW_mzjb> nativeList = null;
		// The cache is read only when offline or for the first page, so online requests for later
		// pages always start from an empty result.
		if(!CommonUtils.isNetworkAvailable(context) || page == 0){//无网或首页时获取缓存
			RuntimeExceptionDao<XW_mzjb, Integer> modelDao = DBHelper.getHelper(context).getDBDao(XW_mzjb.class);
			nativeList = modelDao.queryForAll();
		}
		List<XW_mzjb> result = null;
		if(nativeList != null && nativeList.size() > pageSize * page){
			// Clamps the slice to the cache size: with 25 cached rows, page 2 yields positions 20
			// to 24. The slice is a view backed by nativeList.
			result = nativeList.subList(pageSize * page, (page + 1) * pageSize > nativeList.size() ? nativeList.size() : (page + 1) * pageSize);
		}else {
			result = new ArrayList<XW_mzjb>();
		}
		//stage 2 request server
		Intent intent = new Intent(context, HttpService.class);
		// handle reads the url and map extras; msg carries the messenger that the reply is sent
		// to.
		intent.putExtra("api", 32);
		intent.putExtra("url", HttpConstants.URL_TS_API_PHP);	
		intent.putExtra("msg", msg);
		intent.putExtra("parser", ApiConstants.newsClassXiangwenList);
		Map<String, String> map = new HashMap<String, String>();
		CommonParams.putActParams(map);
		map.put("op", "jianbao");
		// The server counts pages from 1, so local page 0 is sent as "1".
		map.put("page", String.valueOf(page+1));
		map.put("limit", "10");
		SerializableMap sMap=new SerializableMap();      
        sMap.setParams(map);
        intent.putExtra("map", sMap);
        context.startService(intent);
        
		// Returns right away with cached data only; the server's answer comes later through the
		// messenger.
		return result;
	}

	/**
	 * Reply codes: -1 on error or a server statecode of 0, 3 when the first page is empty or the
	 * body is "[]\n", 2 when a later page returns nothing, 1 when the cache changed or on any
	 * later page with items, 0 when the first page matched the cache.
	 */
	@Override
	public void handle(HttpService context, Intent intent) throws Exception {
		if(context == null){
			LogUtils.logInfoMessage("无法找到网络服务！");
			throw new NullPointerException();
		}
		List<XW_mzjb> result = new ArrayList<XW_mzjb>();
		String msg = "抱歉，出错了...";
		int statecode = -1;
		String url = intent.getStringExtra("url");
		Map<String, String> map = null;
		int page = 0;//获取的页面
		// Must match the pageSize used by loadPage, or cache positions and server pages drift
		// apart.
		int limit = Integer.parseInt("10");//每页数量
		SerializableMap sMap=(SerializableMap)intent.getSerializableExtra("map");  
		if(sMap != null){
			map = sMap.getParams(); 
			// loadPage sends its index plus one, so page is that value less one. It stays 0 when
			// no map came, and a missing "page" key makes parseInt throw.
			page = Integer.parseInt(map.get("page")) - 1;
		}
		// Later pages reply early, before the cache sync, and this flag stops the final send from
		// replying a second time.
		boolean isSend = false;//是否已发送结果
		if(!TextUtils.isEmpty(url)){
			String jsonStr= HttpClientUtil.requestWithParams(url, map);
			if(jsonStr != null && !"".equals(jsonStr) && !jsonStr.equals("[]\n")){
				JSONObject json = new JSONObject(jsonStr);
				//0为失败， 1为成功
				msg = json.getString("message");
				if(json.getInt("statecode") == 0){
					statecode = -1;
				}else {
					RuntimeExceptionDao<XW_mzjb, Integer> modelDao = DBHelper.getHelper(context).getDBDao(XW_mzjb.class);
					JSONArray array = json.getJSONArray("data");
					XW_mzjb model = null;
					boolean isModified = false;
					List<XW_mzjb> allModels = modelDao.queryForAll();
					for(int i=0;i<array.length();i++) {
						JSONObject obj = array.getJSONObject(i);
						model = parseItem(obj);
						if(model != null){
							result.add(model);
						}
					}
					// The status worked out further down is not sent for later pages, because this
					// early reply already carries 2 or 1.
					if(page > 0){//请求更多
						context.sendMessage(intent, result.size() == 0 ? 2 : 1, msg, result);
						isSend = true;//只需调用一次handler
					}
					for(int i=0; i<array.length(); i++){
						model = result.get(i); 
						// Cache position is limit * page + i: item 3 of page 2 maps to row 23.
						// Rows past the end are created; rows that differ are overwritten, keeping
						// the stored id.
						if(allModels.size() <= limit * page + i){//存入数据库
							modelDao.create(model);
							isModified = true;
						}else if(!allModels.get(limit * page + i).equals(model)) {
							model.setId(allModels.get(limit * page + i).getId());
							modelDao.update(model);
							isModified = true;
						}
					}
					//返回不足一页时删除多余的缓存
					if(allModels.size() > limit * page + array.length() && array.length() < limit){
						// With 10 cached rows and a first page of 7 items, rows 7 to 9 are
						// deleted. The check only applies to short pages, so a full page keeps the
						// cache beyond it.
						modelDao.delete(allModels.subList(limit * page + array.length(), allModels.size()));
						isModified = true;
					}
					//计算返回状态
					if(array.length() == 0 || allModels.size() < limit * page){
						// The first page reports 3 and later pages report 2.
						if(page == 0){
							statecode = 3;
						}else {
							statecode = 2;
						}
					}else {
						// A first page that matched the cache exactly reports 0.
						statecode = isModified || page > 0 ? 1 : 0;
					}
				}
			}else if("[]\n".equals(jsonStr)){
				msg = "抱歉，出错了...";
				statecode = 3;
			}
		}
		if(!isSend){
			context.sendMessage(intent, statecode, msg, result);
		}
	}
	
	/**
	 * Any missing key throws JSONException, which ends handle before it replies. It returns null
	 * only for a null object.
	 */
	private XW_mzjb parseItem(JSONObject obj) throws JSONException{
		XW_mzjb model = null;
		if(obj != null){
			model = new XW_mzjb();
			model.setDID(obj.getInt("id"));
			model.setIsNews(obj.getInt("isNews"));
			model.setTitle(obj.getString("title"));
			model.setTime(obj.getLong("time"));
			model.setFormat_time(obj.getString("format_time"));
			model.setViews(obj.getString("views"));
			model.setCat_name(obj.getString("cat_name"));
			model.setPushTitle(obj.getString("pushTitle"));
			JSONArray array = obj.getJSONArray("imgs");
			StringBuilder imgs = new StringBuilder();
			JSONObject imgObj = null;
			// Joins the image urls with commas, so two images give "a,b" and an empty array gives
			// "".
			for(int i=0; i<array.length(); i++){
				imgObj = array.getJSONObject(i);
				imgs.append(imgObj.getString("url"));
				if(i < array.length() - 1){
					imgs.append(",");
				}
			}
			model.setImgs(imgs.toString());
			model.setLocation(obj.getString("location"));
			model.setZan(obj.getInt("zan"));
		}
		return model;
	}
}
