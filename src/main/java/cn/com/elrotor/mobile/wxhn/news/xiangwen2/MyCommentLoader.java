/*
 * Loads one page of the signed-in member's comments in two stages. requestComments returns a slice
 * of cached XW_my_pinglun rows at once and starts HttpService with an Intent holding the URL,
 * reply Messenger and request parameters. handle, given the service and an Intent of that shape,
 * posts the request, parses the JSON reply and syncs it into the same table. Both halves use a
 * page size of 10 and match page p to cached positions from 10*p, by position only. The result is
 * reported through service.sendMessage as a state code: -1 failure, 0 unchanged, 1 data, 2 last
 * page, 3 empty.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangwen2;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;

import cn.com.elrotor.mobile.wxhn.api.ApiConstants;
import cn.com.elrotor.mobile.wxhn.db.DBHelper;
import cn.com.elrotor.mobile.wxhn.news.db.xiangwen.XW_my_pinglun;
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
 * 乡闻-我的评论列表数据加载类
 */
public class MyCommentLoader implements IntentHandler {

    /**
     * 乡闻-我的评论列表
     */
    public static List<XW_my_pinglun> requestComments(Context context, int page,
                                                      Messenger messenger) {
        // Page size; page p covers cached positions 10*p to 10*p+9.
        int offset = Integer.parseInt("10");
        List<XW_my_pinglun> dbList = null;

        // The cache is read only when offline or for the first page; an online request for a later
        // page leaves dbList null and returns an empty list, so those rows come only from the
        // service reply.
        if (!CommonUtils.isNetworkAvailable(context) || page == 0) {
            RuntimeExceptionDao<XW_my_pinglun, Integer> commentDao = DBHelper
                    .getHelper(context).getDBDao(XW_my_pinglun.class);
            dbList = commentDao.queryForAll();
        }

        // Example: page 2 with 25 cached rows yields rows 20 to 24; with 20 or fewer rows it
        // yields an empty list instead of an out-of-range subList.
        if (dbList == null || dbList.size() <= offset * page) {
            dbList = new ArrayList<XW_my_pinglun>();
        } else {
            int to = 10 * (page + 1) > dbList.size() ? dbList.size() : offset
                    * (page + 1);
            dbList = dbList.subList(offset * page, to);
        }

        /**
         * 1.创建和执行HttpService Intent
         */
        Intent intent = new Intent(context, HttpService.class);
        intent.putExtra("api", 34);// 请求Api编号
        intent.putExtra("url", HttpConstants.URL_TS_API_PHP);// 请求URL
        intent.putExtra("msg", messenger);// 在Service里处理网络请求的结果Intent消息,sendMessage
        intent.putExtra("parser", ApiConstants.myCommentParser); // 模块解析类

        /**
         * 1.1 构建请求参数
         */
        HashMap<String, String> map = new HashMap<String, String>();
        CommonParams.putActParams(map);
        map.put("op", "mycmts");
        // handle reads this value back with Integer.parseInt to locate the page in the cache, so
        // it must be a decimal number.
        map.put("page", String.valueOf(page));
        map.put("limit", "10");
        map.put("uid", PreferenceHelper.getUserInfo(context, "uid"));//乡闻会员id
        map.put("device_id", CommonUtils.getDeviceId(context));
        SerializableMap serializableMap = new SerializableMap();
        serializableMap.setParams(map);

        intent.putExtra("map", serializableMap);
        // startService returns at once, so the cached slice is returned before the server answers.
        context.startService(intent);

        return dbList;
    }

    /**
     * Runs the request built by requestComments and sends at most one result message. A null
     * service is logged and throws NullPointerException; network and JSON errors propagate as
     * exceptions.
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
        // These defaults are what gets sent when the URL is empty or the reply is null or empty:
        // state -1 with this message.
        String message = "抱歉，出错了...";
        int state = -1;

        /**
         * 2.网络请求的URL
         */
        List<XW_my_pinglun> list = new ArrayList<XW_my_pinglun>();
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
            // Without a map, page stays 0 and a null map is passed to postWithParams.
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
                    // The server's message is still forwarded with state -1.
                    state = -1;
                } else {

                    RuntimeExceptionDao<XW_my_pinglun, Integer> commentDao = DBHelper
                            .getHelper(service).getDBDao(
                                    XW_my_pinglun.class);
                    JSONArray list_array = json_obj.getJSONArray("data");
                    // Snapshot taken before any create or delete, so every size check below refers
                    // to the row count before syncing.
                    List<XW_my_pinglun> dbObjList = commentDao.queryForAll();

                    /**
                     * 4.1 解析JSONArray
                     */
                    for (int i = 0; i < list_array.length(); i++) {
                        // getJSONObject throws rather than returning null, so list gets one entry
                        // per array element and list.get(i) below stays aligned with list_array.
                        XW_my_pinglun obj = parseComment(list_array
                                .getJSONObject(i));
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
                        // For page > 0 the UI gets the parsed items before the database is
                        // touched, and needUI suppresses the final send, so the state computed
                        // after syncing is not sent for these pages.
                        service.sendMessage(intent, state, message, list);
                        needUI = true;
                    }

                    /**
                     * 4.3 同步服务端获取的数据列表到本地DB中
                     */
                    for (int i = 0; i < list_array.length(); i++) {
                        XW_my_pinglun comment = list.get(i);
                        // Server item i of page p pairs with cached row 10*p+i. Example: page 1,
                        // 13 cached rows, 5 items: items 0 to 2 are compared with rows 10 to 12 by
                        // the entity's equals, and items 3 and 4 are created.
                        if (dbObjList.size() <= offset * page + i) {
                            isUpdate = true;
                            commentDao.create(comment);
                        } else {
                            XW_my_pinglun cached = dbObjList.get(offset * page
                                    + i);
                            if (!cached.equals(comment)) {
                                // Reusing the cached id makes update overwrite that row instead of
                                // adding a new one.
                                comment.setId(cached.getId());
                                isUpdate = true;
                                commentDao.update(comment);

                            }
                        }
                    }

                    // 删除本地数据库多余的记录
                    if (dbObjList.size() > offset * page + list_array.length()
                            && list_array.length() < offset) {
                        // A page with fewer than 10 items is taken as the last, so cached rows
                        // after it are deleted. Example: page 0, 25 cached rows, 7 items removes
                        // rows 7 to 24; a full page of 10 deletes nothing.
                        commentDao.delete(dbObjList.subList(offset * page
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
                        // State 0 is possible only on page 0 with nothing changed; otherwise 1.
                        // With no items, or fewer cached rows than 10*page, page 0 gives 3 and
                        // later pages give 2.
                        state = (!isUpdate && page <= 0) ? 0 : 1;
                    } else {
                        state = (page == 0) ? 3 : 2;
                    }

                }
            } else {
                if ("[]\n".equals(result)) {
                    // A bare [] reply means an empty list; a null or empty reply keeps state -1.
                    state = 3;
                    message = "抱歉，出错了...";
                }
            }
        }
        // Only page 0 or a failed or empty reply reaches this send; later pages with a good reply
        // were answered early.
        if (!needUI) {
            service.sendMessage(intent, state, message, list);
        }
    }

    /**
     * 解析我的评论数据
     */
    private XW_my_pinglun parseComment(JSONObject json) throws JSONException {

        // Returns null only for a null argument; a missing key, or a non-numeric value read with
        // getInt or getLong, throws JSONException.
        if (json == null) {
            return null;
        }

        XW_my_pinglun comment = new XW_my_pinglun();
        // The numeric fields id, isNews, time, zan and bbs_uid are read as numbers and stored as
        // decimal strings, so an id of 42 becomes 42 as text.
        comment.setDID(String.valueOf(json.getInt("id")));
        comment.setIsNews(String.valueOf(json.getInt("isNews")));
        comment.setTitle(json.getString("title"));
        comment.setContent(json.getString("content"));
        comment.setTime(String.valueOf(json.getLong("time")));
        comment.setFormat_time(json.getString("format_time"));
        comment.setViews(json.getString("views"));
        comment.setLocation(json.getString("location"));
        comment.setZan(String.valueOf(json.getInt("zan")));
        comment.setBbs_uid(String.valueOf(json.getInt("bbs_uid")));
        comment.setDevice_id(json.getString("device_id"));

        return comment;
    }

}
