/*
 * Keeps a local table of Area rows in step with the server. queryAreas answers at once from the
 * database, sorted by the sort column, and then calls requestAreas. requestAreas packs the url,
 * the common parameters, a fixed pid and the caller's Messenger into an Intent and starts
 * HttpService. handle reads the url and map extras off that intent, posts the request, replaces
 * every stored Area with the server's list, and reports a status code, message and the new areas
 * through service.sendMessage.
 */
package cn.com.elrotor.mobile.wxhn.zhengwu.area;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;

import cn.com.elrotor.mobile.wxhn.api.ApiConstants;
import cn.com.elrotor.mobile.wxhn.db.DBHelper;
import cn.com.elrotor.mobile.wxhn.zhengwu.db.area.Area;
import cn.com.elrotor.xhncommon.http.CommonParams;
import cn.com.elrotor.xhncommon.http.HttpClientUtil;
import cn.com.elrotor.xhncommon.http.HttpService;
import cn.com.elrotor.xhncommon.intent.IntentHandler;
import cn.com.elrotor.xhncommon.util.LogUtils;
import cn.com.elrotor.xhncommon.util.SerializableMap;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AreaLoader implements IntentHandler {
    /**
     * Returns what is cached now, so a fresh install gets an empty list, and a SQLException also
     * returns the empty list made above. The refresh started afterwards never changes this
     * returned list; newer data is reported by handle.
     */
    public static List<Area> queryAreas(Context c, Messenger msg) {
        RuntimeExceptionDao<Area, String> areaDao = DBHelper.getHelper(c).getDBDao(Area.class);
        List<Area> areas = new ArrayList<Area>();
        try {
            areas = areaDao.queryBuilder().orderBy("sort", true).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        requestAreas(c, msg);
        return areas;
    }

    public static String getAreaIdByTitle(Context c, String area) {
        // "0" is returned for an empty title or a title with no stored row; when several rows
        // share a title, the first query result wins.
        String areaId = "0";
        if (!TextUtils.isEmpty(area)) {
            RuntimeExceptionDao<Area, String> areaDao = DBHelper.getHelper(c).getDBDao(Area.class);
            List<Area> areas = areaDao.queryForEq("title", area);
            if (areas != null && areas.size() > 0) {
                areaId = areas.get(0).getArea_id();
            }
        }
        return areaId;
    }

    public static void requestAreas(Context c, Messenger msg) {
        Intent it = new Intent(c, HttpService.class);
        // The map must be a SerializableMap because handle casts it back from
        // getSerializableExtra.
        it.putExtra("api", 57);
        it.putExtra("url", ApiConstants.areaIdUrl);
        it.putExtra("msg", msg);
        it.putExtra("parser", ApiConstants.areaIdParser);
        Map<String, String> params = new HashMap<String, String>();
        CommonParams.putCommonParams(c, params);
        params.put("pid", "1436");
        SerializableMap serializableMap = new SerializableMap();
        serializableMap.setParams(params);
        it.putExtra("map", serializableMap);
        c.startService(it);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handle(HttpService service, Intent intent)
            throws Exception {
        if (service != null) {
            List<Object> returnData = new ArrayList<Object>();
            String url = intent.getStringExtra("url");
            SerializableMap map = (SerializableMap) intent.getSerializableExtra("map");
            // These defaults are sent when nothing overrides them: an empty url, a null or empty
            // body, or a statecode of 0 (then msg is the server's message but the code stays -1).
            int statusCode = -1;
            String msg = "抱歉，出错了...";
            Map<String, String> params = null;
            if (map != null) {
                params = map.getParams();
            }
            if (!TextUtils.isEmpty(url)) {
                String jsonStr = HttpClientUtil.postWithParams(url, params);
                // A body of exactly "[]\n" counts as no data and maps to status 3 below; a null or
                // empty body falls to the last branch and keeps -1.
                if (jsonStr != null && !"".equals(jsonStr) && !jsonStr.equals("[]\n")) {
                    // 成功获取服务器数据
                    JSONObject json = new JSONObject(jsonStr);
                    // 返回的消息
                    msg = json.getString("message");
                    // 0表示服务器请求未成功
                    if (json.getInt("statecode") != 0) {
                        JSONArray array = json.getJSONArray("data");

                        RuntimeExceptionDao<Area, String> areaDao = DBHelper
                                .getHelper(service).getDBDao(Area.class);
                        // Every stored row is deleted before any new one is parsed, so if the
                        // third element lacks "sort", JSONException leaves handle with only the
                        // first two areas recreated.
                        areaDao.delete(areaDao.queryForAll());

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject areaJson = array.getJSONObject(i);
                            Area area = new Area();
                            area.setArea_id(areaJson.getString("area_id"));
                            area.setTitle(areaJson.getString("title"));
                            area.setSort(areaJson.getInt("sort"));
                            returnData.add(area);

                            areaDao.create(area);
                        }

                        // A data array of four areas gives status 1 with four items; an empty
                        // array gives status 3 and an empty table.
                        if (returnData.size() > 0) {
                            statusCode = 1;
                        } else {
                            statusCode = 3;
                        }

                    }
                } else if ("[]\n".equals(jsonStr)) {
                    msg = "抱歉，出错了...";
                    statusCode = 3;
                } else {
                    msg = "抱歉，出错了...";
                }
            }
            service.sendMessage(intent, statusCode, msg, returnData);
        } else {
            LogUtils.logInfoMessage("无法找到网络服务！");
            throw new NullPointerException();
        }
    }

}
