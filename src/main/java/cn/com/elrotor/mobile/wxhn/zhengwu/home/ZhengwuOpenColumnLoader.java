/*
 * Keeps the stored ZhengwuOpenColumn list in step with the server. loadOpenColumns returns the
 * stored columns sorted by orders and, in the same call, starts HttpService with classUrl, the
 * common parameters and the caller's Messenger. handle posts that request, replaces the whole
 * table with the returned array, and reports status, message and the new columns through
 * service.sendMessage. A malformed data array is caught and reported as status -99 instead of
 * being thrown.
 */
package cn.com.elrotor.mobile.wxhn.zhengwu.home;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;

import cn.com.elrotor.mobile.wxhn.api.ApiConstants;
import cn.com.elrotor.mobile.wxhn.db.DBHelper;
import cn.com.elrotor.mobile.wxhn.zhengwu.db.ZhengwuOpenColumn;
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
import org.json.JSONException;
import org.json.JSONObject;

public class ZhengwuOpenColumnLoader implements IntentHandler {
    public static ArrayList<ZhengwuOpenColumn> loadOpenColumns(Context c, Messenger msg) {
        RuntimeExceptionDao<ZhengwuOpenColumn, Integer> columnDao = DBHelper.getHelper(c)
                .getDBDao(ZhengwuOpenColumn.class);
        // The list is created inside the try before the query, so a SQLException still returns an
        // empty list, not null.
        ArrayList<ZhengwuOpenColumn> openColumns = null;
        try {
            openColumns = new ArrayList<>();
            openColumns.addAll(columnDao.queryBuilder().orderBy("orders", true).query());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        Intent it = new Intent(c, HttpService.class);
        it.putExtra("api", 75);
        it.putExtra("url", ApiConstants.classUrl);
        it.putExtra("msg", msg);
        it.putExtra("parser", ApiConstants.classParser);
        // Only the common parameters are sent; no pid or device id is added.
        Map<String, String> params = new HashMap<String, String>();
        CommonParams.putCommonParams(c, params);
        SerializableMap serializableMap = new SerializableMap();
        serializableMap.setParams(params);
        it.putExtra("map", serializableMap);
        c.startService(it);

        return openColumns;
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
                if (jsonStr != null && !jsonStr.equals("") && !jsonStr.equals("[]\n")) {
                    // 成功获取服务器数据
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // 返回的消息
                    msg = jsonObject.getString("message");
                    // 0表示服务器请求未成功
                    if (jsonObject.getInt("statecode") != 0) {
                        // The try covers the data array and its elements, but not message or
                        // statecode above, which still throw out of handle if missing.
                        try {
                            JSONArray array = jsonObject.getJSONArray("data");
                            RuntimeExceptionDao<ZhengwuOpenColumn, Integer> columnDao = DBHelper
                                    .getHelper(service).getDBDao(ZhengwuOpenColumn.class);
                            // The delete comes after getJSONArray, so a missing data key leaves
                            // the stored columns intact. A bad element later leaves the table and
                            // returnData with only the columns before it, and those are still sent
                            // with status -99. With five columns where the fourth lacks orders,
                            // three are stored and sent.
                            columnDao.delete(columnDao.queryForAll());
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject columnJson = array.getJSONObject(i);
                                ZhengwuOpenColumn column = new ZhengwuOpenColumn();
                                column.setType_id(columnJson.getInt("type_id"));
                                column.setClassCN(columnJson.getString("ClassCN"));
                                column.setOrders(columnJson.getInt("orders"));
                                columnDao.create(column);
                                returnData.add(column);
                            }

                            if (returnData.size() > 0) {
                                statusCode = 1;
                            } else {
                                statusCode = 3;
                            }
                        }catch (JSONException e){
                            // -99 with a retry message marks malformed content, kept apart from -1
                            // (no usable reply) and 3 (empty list).
                            statusCode = -99;
                            msg = "网络不稳定，请稍后重试";
                            e.printStackTrace();
                        }

                    }
                } else if ("[]\n".equals(jsonStr)) {
                    msg = "抱歉，出错了...";
                    statusCode = 3;
                } else {
                    // A null or empty body lands here and keeps -1.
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
