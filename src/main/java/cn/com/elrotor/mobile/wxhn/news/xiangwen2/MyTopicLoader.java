/*
 * Loads one page of the signed-in member's topics in two stages. requestTopics returns a slice of
 * cached XW_my_zhuti rows at once and starts HttpService with an Intent holding the URL, reply
 * Messenger and request parameters with op myts. handle, given the service and an Intent of that
 * shape, posts the request, parses each topic from the JSON data array and writes it into the same
 * table. Both halves use a page size of 10 and pair page p with cached positions from 10*p, by
 * position only. Results go back through service.sendMessage as state -1 failure, 0 unchanged, 1
 * data, 2 last page or 3 empty.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangwen2;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;

import cn.com.elrotor.mobile.wxhn.api.ApiConstants;
import cn.com.elrotor.mobile.wxhn.db.DBHelper;
import cn.com.elrotor.mobile.wxhn.news.db.xiangwen.XW_my_zhuti;
import cn.com.elrotor.xhncommon.http.CommonParams;
import cn.com.elrotor.xhncommon.http.HttpClientUtil;
import cn.com.elrotor.xhncommon.http.HttpConstants;
import cn.com.elrotor.xhncommon.http.HttpService;
import cn.com.elrotor.xhncommon.intent.IntentHandler;
import cn.com.elrotor.xhncommon.net.PreferenceHelper;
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

/**
 * 乡闻-我的主题列表数据加载类
 */
public class MyTopicLoader implements IntentHandler {

    /**
     * 乡闻-我的主题列表
     */
    public static List<XW_my_zhuti> requestTopics(Context context, int page,
                                                  Messenger messenger) {
        // Page size; page p maps to cached rows 10*p through 10*p+9.
        int offset = Integer.parseInt("10");
        List<XW_my_zhuti> dbList = null;

        // Cached rows are returned only offline or for page 0; an online request for a later page
        // returns an empty list and relies on the reply.
        if (!CommonUtils.isNetworkAvailable(context) || page == 0) {
            RuntimeExceptionDao<XW_my_zhuti, Integer> topicDao = DBHelper
                    .getHelper(context).getDBDao(XW_my_zhuti.class);
            dbList = topicDao.queryForAll();
        }

        // Example: page 1 with 14 cached rows yields rows 10 to 13; with 10 or fewer rows it
        // yields an empty list.
        if (dbList == null || dbList.size() <= offset * page) {
            dbList = new ArrayList<XW_my_zhuti>();
        } else {
            int to = 10 * (page + 1) > dbList.size() ? dbList.size() : offset
                    * (page + 1);
            dbList = dbList.subList(offset * page, to);
        }

        /**
         * 1.创建和执行HttpService Intent
         */
        Intent intent = new Intent(context, HttpService.class);
        intent.putExtra("api", 33);// 请求Api编号
        intent.putExtra("url", HttpConstants.URL_TS_API_PHP);// 请求URL
        intent.putExtra("msg", messenger);// 在Service里处理网络请求的结果Intent消息,sendMessage
        intent.putExtra("parser", ApiConstants.myTopicParser); // 模块解析类

        /**
         * 1.1 构建请求参数
         */
        HashMap<String, String> map = new HashMap<String, String>();
        CommonParams.putActParams(map);
        map.put("op", "myts");
        // Parsed back as an int in handle to find where this page starts in the cache.
        map.put("page", String.valueOf(page));
        map.put("limit", "10");
        map.put("uid", PreferenceHelper.getUserInfo(context, "uid"));//乡闻会员id
        map.put("device_id", CommonUtils.getDeviceId(context));
        SerializableMap serializableMap = new SerializableMap();
        serializableMap.setParams(map);

        intent.putExtra("map", serializableMap);
        // startService returns at once, so the caller gets the cached slice before any reply.
        context.startService(intent);

        return dbList;
    }

    /**
     * Executes the request built by requestTopics and sends at most one message. A null service is
     * logged and throws NullPointerException; network and JSON errors propagate.
     */
    @Override
    public void handle(HttpService service, Intent intent) throws Exception {
        if (service == null) {
            LogUtils.logInfoMessage("无法找到网络服务！");
            throw new NullPointerException();
        }

        // 本地数据库是否更新的标志
        boolean isUpdate = false;
        // 是否已发送UI消息的标志
        boolean needUI = false;
        // Sent unchanged when the URL is empty or the reply is null or empty.
        String message = "抱歉，出错了...";
        int state = -1;

        /**
         * 2.网络请求的URL
         */
        List<XW_my_zhuti> list = new ArrayList<XW_my_zhuti>();
        String url = intent.getStringExtra("url");
        int page = 0;
        int offset = Integer.parseInt("10"); // 每页条数

        /**
         * 2.1 获取请求参数对象SerializableMap(HashMap序列化)
         */
        SerializableMap smap = (SerializableMap) intent
                .getSerializableExtra("map");
        Map<String, String> map = null;
        if (smap != null) {
            map = smap.getParams();
            // Without a map, page stays 0 and postWithParams receives a null map.
            page = Integer.parseInt(map.get("page"));
        }

        /**
         * 3.GET/POST方式获取服务端数据
         */
        if (!TextUtils.isEmpty(url)) {
            String result = HttpClientUtil.postWithParams(url, map);

            /**
             * 4.Json解析
             */
            if (result != null && !"".equals(result) && !result.equals("[]\n")) {

                JSONObject json_obj = new JSONObject(result);
                message = json_obj.getString("message");
                int stateCode = json_obj.getInt("statecode"); // statecode为0时返回失败标记-1
                if (stateCode == 0) {
                    // State -1 is sent together with the server's own message.
                    state = -1;
                } else {

                    RuntimeExceptionDao<XW_my_zhuti, Integer> topicDao = DBHelper
                            .getHelper(service).getDBDao(
                                    XW_my_zhuti.class);
                    JSONArray list_array = json_obj.getJSONArray("data");
                    // Row snapshot taken before syncing; all size tests below use this count, not
                    // the count after creates or deletes.
                    List<XW_my_zhuti> dbObjList = topicDao.queryForAll();

                    /**
                     * 4.1 解析JSONArray
                     */
                    for (int i = 0; i < list_array.length(); i++) {
                        // getJSONObject throws instead of returning null, so list holds one topic
                        // per array element and list.get(i) below lines up with list_array.
                        XW_my_zhuti obj = parseTopic(list_array.getJSONObject(i));
                        if (obj != null) {
                            list.add(obj);
                        }
                    }
                    /**
                     * 4.2 提前发送UI消息
                     */
                    if (page > 0) {
                        // 正常处理好数据，返回数据标记1；服务器没有新数据（数据分页的最后一页），返回数据标志2
                        state = list.size() == 0 ? 2 : 1;
                        // Later pages are answered from the parsed items before the database sync,
                        // and needUI stops the final send; the state worked out after syncing is
                        // then unused.
                        service.sendMessage(intent, state, message, list);
                        needUI = true;
                    }

                    /**
                     * 4.3 同步服务端获取的数据列表到本地DB中
                     */
                    for (int i = 0; i < list_array.length(); i++) {
                        XW_my_zhuti topic = list.get(i);
                        // Server item i on page p pairs with cached row 10*p+i. Example: page 0, 3
                        // cached rows, 6 items: items 0 to 2 are compared with rows 0 to 2 by the
                        // entity's equals and items 3 to 5 are created.
                        if (dbObjList.size() <= offset * page + i) {
                            isUpdate = true;
                            topicDao.create(topic);
                        } else {
                            XW_my_zhuti cached = dbObjList.get(offset * page
                                    + i);
                            if (!cached.equals(topic)) {
                                // Copying the cached id makes update replace that row rather than
                                // insert a new one.
                                topic.setId(cached.getId());
                                isUpdate = true;
                                topicDao.update(topic);

                            }
                        }
                    }

                    // 删除本地数据库多余的记录
                    if (dbObjList.size() > offset * page + list_array.length()
                            && list_array.length() < offset) {
                        // Only a short page, under 10 items, counts as the end of the list and
                        // drops the cached rows beyond it. Example: page 1, 18 cached rows, 4
                        // items deletes rows 14 to 17.
                        topicDao.delete(dbObjList.subList(offset * page
                                        + list_array.length(), dbObjList.size())
                        );
                        isUpdate = true;
                    }

                    /**
                     * 4.4 更新UI消息
                     */
                    // 返回数据标记0： 服务器没有新数据，列表过程数据和DB/APK没有差异
                    // 返回数据标记1：正常处理好数据
                    // 返回数据标记2：服务器没有新数据（数据分页的最后一页）
                    // 返回数据标记3：数据列表为空

                    if (list_array.length() != 0 && dbObjList.size() >= offset * page) {
                        // State 0 needs page 0 and no changes; otherwise 1. With no items, or
                        // fewer cached rows than 10*page, the state is 3 on page 0 and 2 on later
                        // pages.
                        state = (!isUpdate && page <= 0) ? 0 : 1;
                    } else {
                        state = (page == 0) ? 3 : 2;
                    }

                }
            } else {
                if ("[]\n".equals(result)) {
                    // A bare [] reply gives state 3; a null or empty reply keeps -1.
                    state = 3;
                    message = "抱歉，出错了...";
                }
            }
        }
        // Reached for page 0 and for failed or empty replies; later pages with a good reply were
        // answered early.
        if (!needUI) {
            service.sendMessage(intent, state, message, list);
        }
    }

    /**
     * 解析我的主题数据
     */
    private XW_my_zhuti parseTopic(JSONObject json) throws JSONException {

        // Returns null only for a null argument; missing keys or wrongly typed values throw
        // JSONException.
        if (json == null) {
            return null;
        }

        XW_my_zhuti topic = new XW_my_zhuti();
        // Unlike the comment loader, numeric fields are stored as numbers, not strings.
        topic.setDID(json.getInt("id"));
        topic.setIsNews(json.getInt("isNews"));
        topic.setTitle(json.getString("title"));
        topic.setDescs(json.getString("descs"));
        topic.setTime(json.getLong("time"));
        topic.setFormat_time(json.getString("format_time"));
        topic.setViews(json.getString("views"));
        topic.setCat_name(json.getString("cat_name"));
        topic.setPushTitle(json.getString("pushTitle"));

        JSONArray imgs_json = json.getJSONArray("imgs");
        String imgs = "";
        // Image URLs are joined with commas and no trailing comma: urls a and b give a,b, and an
        // empty imgs array gives an empty string.
        for (int j = 0; j < imgs_json.length(); j++) {
            JSONObject img = imgs_json.getJSONObject(j);
            imgs = imgs + img.getString("url");
            if (j < imgs_json.length() - 1) {
                imgs = imgs + ",";
            }
        }
        topic.setImgs(imgs);

        topic.setLocation(json.getString("location"));
        topic.setZan(json.getInt("zan"));

        return topic;
    }

}
