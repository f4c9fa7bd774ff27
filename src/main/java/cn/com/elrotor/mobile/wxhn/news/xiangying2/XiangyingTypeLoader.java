/*
 * Caches the list of XY_type categories. fetchTypes returns whatever is stored and starts
 * HttpService, which later calls handle with the same intent. On a successful reply, handle
 * replaces the whole table with the server list and sends that list through the intent's
 * messenger.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangying2;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;

import cn.com.elrotor.mobile.wxhn.api.ApiConstants;
import cn.com.elrotor.mobile.wxhn.db.DBHelper;
import cn.com.elrotor.mobile.wxhn.news.db.xiangying.XY_type;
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
import org.json.JSONObject;

public class XiangyingTypeLoader implements IntentHandler {
	/**
	 * The returned list is the cache as it stood before this call, and it may be empty. Fresh data
	 * arrives later through the messenger.
	 */
	public static List<XY_type> fetchTypes(Context context, Messenger msg){
		//stage 1 加载原始数据
		RuntimeExceptionDao<XY_type, Integer> modelDao = DBHelper.getHelper(context).getDBDao(XY_type.class);
		List<XY_type> result = modelDao.queryForAll();
		//stage 2 网络请求
		Intent intent = new Intent(context, HttpService.class);
		intent.putExtra("api", 45);
		intent.putExtra("url", ApiConstants.baseUrlXiangyingType);	
		intent.putExtra("msg", msg);
		intent.putExtra("parser", ApiConstants.newsClassXiangyingType);
		Map<String, String> map = new HashMap<String, String>();
		CommonParams.putCommonParams(context, map);
		map.put("action", "get_xiangyin_class");
		SerializableMap sMap = new SerializableMap();      
        sMap.setParams(map);
        intent.putExtra("map", sMap);
        context.startService(intent);
        
       return result;
	}

	@Override
	public void handle(HttpService context, Intent intent) throws Exception {
		if(context == null){
			LogUtils.logInfoMessage("无法找到网络服务！");
			throw new NullPointerException();
		}
		List<XY_type> result = new ArrayList<XY_type>();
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
					// The whole table is wiped before any new row is parsed. If a JSON error
					// occurs partway through, only the rows created so far remain.
					JSONArray typeArray = json.getJSONArray("data");
					RuntimeExceptionDao<XY_type, Integer> modelDao = DBHelper.getHelper(context).getDBDao(XY_type.class);
					//始终清空从新存
					List<XY_type> allTypes = modelDao.queryForAll();
					modelDao.delete(allTypes);
					
					XY_type typeModel;
					JSONObject obj;
					// The numeric "keys" value becomes the string DID, so 7 becomes "7", and
					// "values" becomes the name.
					for(int i=0; i < typeArray.length(); i++){
						obj = typeArray.getJSONObject(i);
						typeModel = new XY_type();
						typeModel.setDID(String.valueOf(obj.getInt("keys")));
						typeModel.setName(obj.getString("values"));
						result.add(typeModel);
						modelDao.create(typeModel);
					}
					// An empty data array clears the cache and reports 3, the same code as a
					// "[]\n" body.
					statecode = result.size() > 0 ? 1 : 3;
				}
			}else if("[]\n".equals(jsonStr)){
				msg = "抱歉，出错了...";
				statecode = 3;
			}
		}
		context.sendMessage(intent, statecode, msg, result);
	}
}
