/*
 * Keeps the home screen payload as a single XY_home row that holds two raw JSON strings. fetchHome
 * returns the cached row at once and starts HttpService, which later runs handle. handle stores
 * the server's "arr" and "data" strings into that one row and replies through the intent's
 * messenger. Callers then turn the stored strings into objects: parseHeads reads the arr string
 * and parseItems reads the data string.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangying2;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;

import cn.com.elrotor.mobile.wxhn.api.ApiConstants;
import cn.com.elrotor.mobile.wxhn.db.DBHelper;
import cn.com.elrotor.mobile.wxhn.news.db.xiangying.XY_home;
import cn.com.elrotor.mobile.wxhn.news.db.xiangying.XY_home_head;
import cn.com.elrotor.mobile.wxhn.news.db.xiangying.XY_home_item;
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
import org.json.JSONException;
import org.json.JSONObject;

public class XiangyingHomeLoader implements IntentHandler {
	//返回本地缓存的首页数据，同时请求服务器更新
	public static XY_home fetchHome(Context context, Messenger msg){
		//stage 1 加载原始数据
		RuntimeExceptionDao<XY_home, Integer> modelDao = DBHelper.getHelper(context).getDBDao(XY_home.class);
		// The cache is read every time, whatever the network state, before the request is started.
		List<XY_home> result = modelDao.queryForAll();
		//stage 2 网络请求
		Intent intent = new Intent(context, HttpService.class);
		intent.putExtra("api", 42);
		intent.putExtra("url", ApiConstants.baseUrlXiangyingHome);	
		intent.putExtra("msg", msg);
		intent.putExtra("parser", ApiConstants.newsClassXiangyingHome);
		Map<String, String> map = new HashMap<String, String>();
		CommonParams.putCommonParams(context, map);
		map.put("action", "get_xiangyin_main");
		SerializableMap sMap = new SerializableMap();      
        sMap.setParams(map);
        intent.putExtra("map", sMap);
        context.startService(intent);
        
       // Returns null when nothing is cached yet, so callers must handle a first launch with no
       // data.
       return result != null && result.size() > 0 ? result.get(0) : null;
	}
	//功能：返回item
	public static List<XY_home_item> parseItems(XY_home model){
		List<XY_home_item> result = new ArrayList<XY_home_item>();
		JSONArray array;
		try {
			// A null data string would throw a NullPointerException here, which is not caught.
			array = new JSONArray(model.getData());
			JSONObject obj = null;
			XY_home_item item;
			for(int i=0; i<array.length(); i++) {
				obj = array.getJSONObject(i);
				item = new XY_home_item();
				item.setRealID(obj.getString("ID"));
				item.setTitle(obj.getString("Title"));
				item.setPicUrl(obj.getString("PicUrl"));
				item.setAbsContent(obj.getString("absContent"));
				item.setUrl(obj.getString("Url"));
				item.setType(obj.getInt("type"));
				item.setChannel(String.valueOf(obj.getInt("channel")));
				result.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	//功能：返回item头
	public static List<XY_home_head> parseHeads(XY_home model){
		List<XY_home_head> result = new ArrayList<XY_home_head>();
		JSONArray array;
		try {
			array = new JSONArray(model.getArr());
			JSONObject obj = null;
			XY_home_head headModel;
			for(int i=0; i<array.length(); i++) {
				obj = array.getJSONObject(i);
				headModel = new XY_home_head();
				headModel.setID(obj.getString("ID"));
				headModel.setTitle(obj.getString("Title"));
				headModel.setPicUrl(obj.getString("PicUrl"));
				headModel.setAbsContent(obj.getString("absContent"));
				headModel.setIsNews(obj.getInt("IsNews"));
				headModel.setChannel(String.valueOf(obj.getInt("channel")));
				
				headModel.setDID(obj.getString("DID"));
				headModel.setClassCn(obj.getString("ClassCn"));
				result.add(headModel);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reply codes: -1 on error or a server statecode of 0, 3 for a "[]\n" body, 1 when the stored
	 * row was created or replaced, and 0 when it already matched.
	 */
	@Override
	public void handle(HttpService context, Intent intent) throws Exception {
		if(context == null){
			LogUtils.logInfoMessage("无法找到网络服务！");
			throw new NullPointerException();
		}
		List<XY_home> result = new ArrayList<XY_home>();
		String msg = "抱歉，出错了...";
		int statecode = -1;
		String url = intent.getStringExtra("url");
		Map<String, String> map = null;
		SerializableMap sMap = (SerializableMap)intent.getSerializableExtra("map");  
		if(sMap != null){
			map = sMap.getParams(); 
		}
		if(!TextUtils.isEmpty(url)){
			String jsonStr= HttpClientUtil.requestWithParams(url, map);
			if(jsonStr != null && !"".equals(jsonStr) && !jsonStr.equals("[]\n")){
				JSONObject json = new JSONObject(jsonStr);
				//0为失败， 1为成功
				msg = json.getString("message");
				if(json.getInt("statecode") == 0){
					statecode = -1;
				}else {
					// Only the equals check decides whether the row changed, so that check sets
					// the difference between codes 1 and 0.
					boolean isModified = false;
					XY_home model = new XY_home();
					model.setArr(json.getString("arr"));
					model.setData(json.getString("data"));
					//数据库操作
					RuntimeExceptionDao<XY_home, Integer> modelDao = DBHelper.getHelper(context).getDBDao(XY_home.class);
					List<XY_home> allModels = modelDao.queryForAll();
					// The first row keeps its id and takes the new content; any extra rows are
					// deleted, so at most one row remains.
					if(allModels != null && allModels.size() > 0){
						XY_home navModel = allModels.get(0);
						if(!navModel.equals(model)){
							model.setId(navModel.getId());
							modelDao.update(model);
							isModified = true;
						}
						if(allModels.size() > 1){
							modelDao.delete(allModels.subList(1, allModels.size()));
						}
					}else {
						// An empty table gets a fresh row, which always counts as modified.
						modelDao.create(model);
						isModified = true;
					}
					result.add(model);
					if(isModified){
						statecode = 1;
					}else {
						statecode = 0;
					}
				}
			}else if("[]\n".equals(jsonStr)){
				msg = "抱歉，出错了...";
				statecode = 3;
			}
		}
		context.sendMessage(intent, statecode, msg, result);
	}
}
