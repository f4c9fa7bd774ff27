/*
 * Loads the full news list rather than a page. requestList returns every cached XW_main row at
 * once and starts HttpService with the URL, reply Messenger and parameters with op index. handle,
 * given the service and that Intent, posts the request, reads the objects in data.two, and makes
 * the XW_main table match them position by position, deleting extra cached rows. One message is
 * sent at the end with state -1 failure, 0 unchanged, 1 changed or 3 empty reply.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangwen2;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;

import cn.com.elrotor.mobile.wxhn.api.ApiConstants;
import cn.com.elrotor.mobile.wxhn.db.DBHelper;
import cn.com.elrotor.mobile.wxhn.news.db.xiangwen.XW_main;
import cn.com.elrotor.xhncommon.http.CommonParams;
import cn.com.elrotor.xhncommon.http.HttpClientUtil;
import cn.com.elrotor.xhncommon.http.HttpConstants;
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

/**
 * 乡闻-新闻列表数据加载类
 */
public class XiangwenNewsLoader implements IntentHandler {

    /**
     * 新闻列表：返回本地数据，并发起联网请求
     */
    public static List<XW_main> requestList(Context context, Messenger messenger) {

        // 读取本地数据
        List<XW_main> list = null;
        // No paging: every cached row is returned in the order queryForAll gives, the same order
        // handle matches against.
        list = DBHelper.getHelper(context).getDBDao(XW_main.class).queryForAll();

        // 联网请求参数
        Intent intent = new Intent(context, HttpService.class);
        intent.putExtra("api", 28);
        intent.putExtra("url",
                HttpConstants.URL_TS_API_PHP);
        intent.putExtra("msg", messenger);// 在Service里处理网络请求的结果Intent消息,sendMessage
        intent.putExtra("parser", ApiConstants.xiangwenNewsParser);

        // 请求参数
        HashMap<String, String> map = new HashMap<String, String>();
        CommonParams.putActParams(map);
        map.put("op", "index");
        SerializableMap serializableMap = new SerializableMap();
        serializableMap.setParams(map);

        intent.putExtra("map", serializableMap);
        // startService returns at once, so the cached list is returned before the server answers.
        context.startService(intent);

        return list;
    }

    /**
     * A null service is logged and throws NullPointerException; network or JSON errors propagate
     * and no message is sent.
     */
    @Override
    public void handle(HttpService service, Intent intent) throws Exception {
        if (service == null) {
            LogUtils.logInfoMessage("无法找到网络服务！");
            throw new NullPointerException();
        }
        // 本地数据库是否更新的标志
        boolean isUpdate = false;
        String message = "抱歉，出错了...";
        int state = -1;

        /**
         * 2.网络请求的URL
         */
        List<XW_main> list = new ArrayList<XW_main>();
        String url = intent.getStringExtra("url");
        SerializableMap smap = (SerializableMap) intent
                .getSerializableExtra("map");
        Map<String, String> map = null;
        if (smap != null) {
            // Without a map, postWithParams receives null.
            map = smap.getParams();
        }
        /**
         * 3.GET/POST方式获取服务端数据
         */
        if (!TextUtils.isEmpty(url)) {
            String result = HttpClientUtil.postWithParams(url, map);

            /**
             * 4.解析JSONObject
             */
            if (result != null && !"".equals(result) && !result.equals("[]\n")) {
                JSONObject json_obj = new JSONObject(result);
                message = json_obj.getString("message");
                int stateCode = json_obj.getInt("statecode");
                // statecode为0时返回失败标记-1
                if (stateCode == 0) {
                    // The server's message is still forwarded with state -1.
                    state = -1;
                } else {
                    JSONObject data = json_obj.getJSONObject("data");
                    RuntimeExceptionDao<XW_main, Integer> dao = DBHelper.getHelper(
                            service).getDBDao(XW_main.class);
                    // Snapshot taken before syncing; parseAndSync compares item i with row i of
                    // this list.
                    List<XW_main> main_list = dao.queryForAll();

                    // Only the two array inside data is read.
                    JSONArray list_two = data.getJSONArray("two");
                    for (int i = 0; i < list_two.length(); i++) {
                        if (parseAndSync(list_two.getJSONObject(i),
                                main_list, list,i,dao)) {
                            isUpdate = true;
                        }
                    }

                    // 删除本地数据库多余的记录
                    if (main_list.size() > list.size()) {
                        // list holds one item per array element, so cached rows after its length
                        // are deleted. Example: 12 cached rows and 8 items deletes rows 8 to 11
                        // and gives state 1; an empty two array deletes every cached row.
                        dao.delete(main_list.subList(list.size(),
                                main_list.size()));
                        isUpdate = true;
                    }
                    // 是否更新的标志
                    state = (isUpdate) ? 1 : 0;
                }
            } else {
                // A bare [] reply gives state 3; a null or empty reply keeps -1.
                if ("[]\n".equals(result)) {
                    state = 3;
                    message = "抱歉，出错了...";
                }
            }
        }
        // Reached after every return without an exception, including the empty-URL case with state
        // -1.
        service.sendMessage(intent, state, message, list);
    }

    /**
     * 解析新闻数据并同步到本地数据库
     */
    private boolean parseAndSync(JSONObject json, List<XW_main> dbObjList,
                                 List<XW_main> objs, int index, RuntimeExceptionDao<XW_main, Integer> dao) throws JSONException {

        // Builds one XW_main from the JSON, syncs it with cached row index, appends it to objs,
        // and returns true only when a row was created or updated.
        boolean isUpdate = false;

        if (json == null) {
            return isUpdate;
        }

        XW_main item = new XW_main();
        item.setDID(json.getInt("id"));
        item.setIsNews(json.getInt("isNews"));
        item.setTitle(json.getString("title"));
        item.setTime(json.getLong("time"));
        item.setFormat_time(json.getString("format_time"));
        item.setViews(json.getString("views"));
        item.setCat_name(json.getString("cat_name"));
        item.setIsAtlas(json.getInt("IsAtlas"));
        item.setLocation(json.getString("location"));
        item.setZan(json.getInt("zan"));
        item.setPushTitle(json.getString("pushTitle"));

        JSONArray imgs_json = json.getJSONArray("imgs");
        String imgs = "";
        // URLs are joined with commas: urls a and b give a,b, and an empty array gives an empty
        // string.
        for (int j = 0; j < imgs_json.length(); j++) {
            JSONObject img = imgs_json.getJSONObject(j);
            imgs = imgs + img.getString("url");
            if (j < imgs_json.length() - 1) {
                imgs = imgs + ",";
            }
        }
        item.setImgs(imgs);

        if (item != null) {
            XW_main cached = null;
            // If a cached row exists at index and differs by the entity's equals, it is
            // overwritten using its id; equal rows are left alone, and when the cache is shorter a
            // new row is created.
            if (dbObjList.size() > index) {
                cached = dbObjList.get(index);
                if (!cached.equals(item)) {
                    item.setId(cached.getId());
                    isUpdate = true;
                    dao.update(item);
                }
            } else {
                isUpdate = true;
                dao.create(item);
            }
            // Appended whether or not the database changed, so objs ends with one item per parsed
            // element.
            objs.add(item);
        }
        return isUpdate;
    }

}
