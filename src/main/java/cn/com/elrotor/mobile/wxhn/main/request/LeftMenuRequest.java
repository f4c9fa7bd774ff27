/*
 * Loads the side menu entries and splits them into a top group and a foot group. loadLeftMenu
 * returns whatever is cached in the local Main_left table straight away and starts HttpService
 * with the menu URL, the common parameters and action get_left_list. handle then posts those
 * parameters, rewrites the cached rows by position from the server's "top" and "foot" arrays,
 * deletes surplus rows and sends back the new lists with a state code. The database table is state
 * shared by both calls, and splitByTop shapes the cached and the fresh result the same way.
 */
package cn.com.elrotor.mobile.wxhn.main.request;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;

import cn.com.elrotor.mobile.wxhn.api.ApiConstants;
import cn.com.elrotor.mobile.wxhn.db.DBHelper;
import cn.com.elrotor.mobile.wxhn.main.db.Main_left;
import cn.com.elrotor.xhncommon.intent.IntentHandler;
import cn.com.elrotor.xhncommon.http.CommonParams;
import cn.com.elrotor.xhncommon.http.HttpService;
import cn.com.elrotor.xhncommon.http.HttpClientUtil;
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

public class LeftMenuRequest implements IntentHandler {

	public static List<List<Main_left>> loadLeftMenu(Context context,Messenger messenger){
        // Stays null when no DAO is available; in that case no network request is started and the
        // method returns null.
        List<Main_left> dataList = null;
		DBHelper dbHelper = DBHelper.getHelper(context);
        RuntimeExceptionDao<Main_left, Integer> dbDao = dbHelper.getDBDao(Main_left.class);
        if (dbDao != null) {
            dataList = dbDao.queryForAll();
            // 请求最新数据
            Intent msgIntent = new Intent(context, HttpService.class);
            msgIntent.putExtra("api", 41);
            msgIntent.putExtra("url", ApiConstants.leftMenuUrl);
            // The Messenger travels inside the intent so the result of the background request can
            // be delivered to the caller later.
            msgIntent.putExtra("msg", messenger);
            msgIntent.putExtra("parser", ApiConstants.leftMenuParser);
            Map<String, String> params = new HashMap<String, String>();
            CommonParams.putCommonParams(context, params);
            params.put("action", "get_left_list");

            SerializableMap mapSer = new SerializableMap();
            mapSer.setParams(params);
            msgIntent.putExtra("map", mapSer);
            context.startService(msgIntent);
        }
        // The caller gets the cached rows at once, before the request started above has finished.
        return splitByTop(dataList);// 先返回本地DB中的数据
    }

    /**
     * 顶部/底部列表拆分
     * @param dataList 菜单列表
     * @return 索引0=>top 索引1=>foot
     */
    public static List<List<Main_left>> splitByTop(List<Main_left> dataList) {
        // A null input gives a null result. Any other input, even an empty list, gives exactly two
        // lists, top first, each keeping the input order.
        List<List<Main_left>> topFootList = null;
        List<Main_left> topList = new ArrayList<Main_left>();
        List<Main_left> footList = new ArrayList<Main_left>();
        if (dataList != null) {
            topFootList = new ArrayList<List<Main_left>>();
            for (int i = 0; i < dataList.size(); i++) {
                Main_left menuItem = dataList.get(i);
                if (menuItem.getIsTop()) {
                    topList.add(menuItem);
                } else {
                    footList.add(menuItem);
                }
            }
            topFootList.add(topList);
            topFootList.add(footList);
        }
        return topFootList;
    }

	@Override
	public void handle(HttpService service, Intent intent) throws Exception {
		if (service == null) {
            LogUtils.logInfoMessage("无法找到网络服务！");
            throw new NullPointerException();
        }

        // State codes sent back: -1 for failure, an empty url or a server statecode of 0; 0 when
        // the table already matched; 1 when any row was created, updated or deleted; 3 for a reply
        // that is an empty JSON array followed by a newline.
        int stateCode = -1;// 未知错误
        String message = "抱歉，出错了...";
        // Collects the fresh items in server order. It is sent even on failure, where splitByTop
        // turns it into two empty lists.
        List<Main_left> dataList = new ArrayList<Main_left>();

        // 请求地址
        String url = intent.getStringExtra("url");
        SerializableMap s = (SerializableMap) intent.getSerializableExtra("map");
        Map<String, String> params = null;
        if (s != null) {
            params = s.getParams();
        }

        // 获取数据
        if (!TextUtils.isEmpty(url)) {
        	String responseString = HttpClientUtil.postWithParams(url, params);
        	
            // Only this exact text, an empty JSON array followed by a newline, counts as no
            // content. Any other non-empty body is parsed as a JSON object, and a parse failure
            // propagates out of handle.
            if (responseString != null && (!"".equals(responseString)) && !responseString.equals("[]\n")) {
            	JSONObject responseJson = new JSONObject(responseString);
            	message = responseJson.getString("message");
            	
                int statecode = responseJson.getInt("statecode");
                if (statecode == 0) {
                    stateCode = -1;
                } else {
                    boolean isUpdated = false;//更新操作标记
                    
                	JSONObject topNewsInfo = responseJson.getJSONObject("data");
                	DBHelper dbHelper = DBHelper.getHelper(service);
                    RuntimeExceptionDao<Main_left, Integer> dbDao = dbHelper.getDBDao(Main_left.class);
                    // Rows are matched to incoming items by their position in this list, not by
                    // any key.
                    List<Main_left> dbList = dbDao.queryForAll();
                    
                    // 顶部
                    JSONArray topJsonArray = topNewsInfo.getJSONArray("top");
                    for (int i = 0; i < topJsonArray.length(); i++) {
                        JSONObject listDataJson = topJsonArray.getJSONObject(i);
                        isUpdated |= saveMenuItem(listDataJson, true, dbList, dataList, i, dbDao);
                    }
                    // 底部
                    JSONArray footJsonArray = topNewsInfo.getJSONArray("foot");
                    for (int i = 0; i < footJsonArray.length(); i++) {
                        JSONObject listDataJson = footJsonArray.getJSONObject(i);
                        // Foot items continue the numbering after the top items. With 3 top and 2
                        // foot entries, foot item 0 is compared with stored row 3 and foot item 1
                        // with row 4.
                        isUpdated |= saveMenuItem(listDataJson, false, dbList, dataList, i + topJsonArray.length(), dbDao);
                    }
                    
                    // 删除无效数据
                    if (dbList.size() > dataList.size()) {
                        dbDao.delete(dbList.subList(dataList.size(), dbList.size()));
                        isUpdated = true;
                    }
                    
                    stateCode = isUpdated ? 1 : 0;
                }
            } else {
                if ("[]\n".equals(responseString)) {
                    stateCode = 3;// 暂无内容
                }
                message = "抱歉，出错了...";
            }
        }
        List<List<Main_left>> topFootList = splitByTop(dataList);
        service.sendMessage(intent, stateCode, message, topFootList);
	}
	
	/**
	 * Builds one Main_left from a JSON item and syncs it with the stored row at index. An unequal
	 * stored row is updated in place and keeps its id, an equal one is left alone, and a missing
	 * one is created. The item is added to dataList in every case, and the method returns true
	 * only when the database was written.
	 */
	private boolean saveMenuItem(JSONObject listDataJson, boolean isTop, List<Main_left> dbList, List<Main_left> dataList, int index, RuntimeExceptionDao<Main_left, Integer> dbDao) throws JSONException {
        boolean result = false;
        if (listDataJson != null) {
            Main_left moduleInfo = new Main_left();
            moduleInfo.setName(listDataJson.getString("Name"));
            moduleInfo.setType(listDataJson.getInt("type"));
            moduleInfo.setIcon(listDataJson.getString("Logo"));
            moduleInfo.setUrl(listDataJson.getString("Url"));
            moduleInfo.setDesc(listDataJson.getString("desc"));
            if (isTop) {
                moduleInfo.setIsTop(true);
            } else {
                moduleInfo.setIsTop(false);
            }
            if (moduleInfo != null) {
                if (dbList.size() > index) {
                    Main_left storedItem = dbList.get(index);
                    // The comparison relies on Main_left.equals and happens before the stored id
                    // is copied onto the new object.
                    if (!storedItem.equals(moduleInfo)) {
                        moduleInfo.setId(storedItem.getId());
                        dbDao.update(moduleInfo);
                        result = true;
                    } else {
                        result = false;
                    }
                } else {
                    dbDao.create(moduleInfo);
                    result = true;
                }
                dataList.add(moduleInfo);
            }
        }
        return result;
    }
}
