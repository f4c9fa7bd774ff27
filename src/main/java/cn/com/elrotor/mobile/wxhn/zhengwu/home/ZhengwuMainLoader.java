/*
 * Caches one ZhengwuMain row that holds the news and news_top strings from the server.
 * requestZhengwuMain reads the stored row at once and starts HttpService with indexUrl, the common
 * parameters plus a device id, and the caller's Messenger. handle posts that request, replaces the
 * table with a single new row, and sends it through service.sendMessage. parseZhengwuMainLbos
 * turns a JSON array string into ZhengwuMainLbo objects without touching the database or the
 * network.
 */
package cn.com.elrotor.mobile.wxhn.zhengwu.home;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;

import cn.com.elrotor.mobile.wxhn.api.ApiConstants;
import cn.com.elrotor.mobile.wxhn.db.DBHelper;
import cn.com.elrotor.mobile.wxhn.zhengwu.db.ZhengwuMain;
import cn.com.elrotor.mobile.wxhn.zhengwu.db.ZhengwuMainLbo;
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
import org.json.JSONException;
import org.json.JSONObject;

public class ZhengwuMainLoader implements IntentHandler {
    public static ZhengwuMain requestZhengwuMain(Context c, Messenger msg) {
        RuntimeExceptionDao<ZhengwuMain, Integer> mainDao = DBHelper.getHelper(c).getDBDao(ZhengwuMain.class);
        // handle writes only id 0, so this is the cached row, or null before the first successful
        // refresh. The value returned is always the one from before the request below.
        ZhengwuMain zm = mainDao.queryForId(0);
        Intent it = new Intent(c, HttpService.class);
        it.putExtra("api", 74);
        it.putExtra("url", ApiConstants.indexUrl);
        it.putExtra("msg", msg);
        it.putExtra("parser", ApiConstants.indexParser);
        Map<String, String> params = new HashMap<String, String>();
        CommonParams.putCommonParams(c, params);
        // udid carries the device id from CommonUtils on top of the common parameters.
        params.put("udid", CommonUtils.getDeviceId(c));
        SerializableMap serializableMap = new SerializableMap();
        serializableMap.setParams(params);
        it.putExtra("map", serializableMap);
        c.startService(it);

        return zm;
    }

    /**
     * Null or empty input yields an empty list, and so does input that is not a JSON array. Keys
     * are matched case-sensitively as written. A JSONException is printed and keeps the items
     * built so far: if the third element lacks "pic", the list holds the first two.
     */
    public static List<ZhengwuMainLbo> parseZhengwuMainLbos(String result) {
        List<ZhengwuMainLbo> lbos = new ArrayList<ZhengwuMainLbo>();
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject lboJson = array.getJSONObject(i);
                    ZhengwuMainLbo lbo = new ZhengwuMainLbo();
                    lbo.setId(lboJson.getInt("ID"));
                    lbo.setTid(lboJson.getInt("tid"));
                    lbo.setClassId(lboJson.getInt("ClassID"));
                    lbo.setTitle(lboJson.getString("title"));
                    lbo.setUrl(lboJson.getString("Url"));
                    lbo.setPic(lboJson.getString("pic"));
                    lbo.setPublishTime(lboJson.getLong("PublishTime"));
                    lbo.setClassCn(lboJson.getString("ClassCn"));
                    lbo.setIsAtlas(lboJson.getInt("IsAtlas"));
                    lbo.setIsDirect(lboJson.getInt("IsDirect"));
                    lbo.setStatusdirect(lboJson.getInt("Statusdirect"));
                    lbos.add(lbo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return lbos;
    }


    @SuppressWarnings("unchecked")
    @Override
    public void handle(HttpService service, Intent intent)
            throws Exception {
        if (service != null) {
            List<Object> returnData = new ArrayList<Object>();
            String url = intent.getStringExtra("url");
            SerializableMap map = (SerializableMap) intent.getSerializableExtra("map");
            int statusCode = -1;
            String msg = "抱歉，出错了...";
            Map<String, String> params = null;
            if (map != null) {
                params = map.getParams();
            }
            if (!TextUtils.isEmpty(url)) {
                String jsonStr = HttpClientUtil.postWithParams(url, params);
                if (jsonStr != null && !"".equals(jsonStr) && !jsonStr.equals("[]\n")) {
                    // 成功获取服务器数据
                    JSONObject json = new JSONObject(jsonStr);
                    // 返回的消息
                    msg = json.getString("message");
                    // 0表示服务器请求未成功
                    if (json.getInt("statecode") != 0) {
                        // data must be an object; if it is missing, getJSONObject throws before
                        // anything is deleted.
                        JSONObject data = json.getJSONObject("data");
                        RuntimeExceptionDao<ZhengwuMain, Integer> mainDao = DBHelper
                                .getHelper(service).getDBDao(ZhengwuMain.class);

                        // 清原来的数据,保存新数据
                        mainDao.delete(mainDao.queryForAll());
                        // After this block the table holds exactly one row with id 0, the row
                        // requestZhengwuMain reads back. If news or news_top is missing, the
                        // exception leaves handle after the delete and the table stays empty.
                        ZhengwuMain zm = new ZhengwuMain();
                        zm.setId(0);
                        zm.setNews(data.getString("news"));
                        zm.setNews_top(data.getString("news_top"));
                        mainDao.create(zm);
                        returnData.add(zm);

                        // returnData always holds zm here, so this path gives status 1.
                        if (returnData.size() > 0) {
                            statusCode = 1;
                        } else {
                            statusCode = 3;
                        }
                    }
                } else if (jsonStr != null && "".equals(jsonStr)) {
                    msg = "抱歉，出错了...";
                } else if ("[]\n".equals(jsonStr)) {
                    msg = "抱歉，出错了...";
                    statusCode = 3;
                }
            }
            // A null body matches no branch above, so -1 and the default message are sent.
            service.sendMessage(intent, statusCode, msg, returnData);
        } else {
            LogUtils.logInfoMessage("无法找到网络服务！");
            throw new NullPointerException();
        }
    }

}
