/*
 * Runs a keyword search over items. search starts HttpService with the keyword and page, and
 * handle posts them, turns each entry of the nested data array into a Wenzheng_item and reports a
 * state code, message and the items through the service. Unlike the list loader, nothing is read
 * from or written to the local database.
 */
package cn.com.elrotor.mobile.wxhn.zhengwu.request;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;

import cn.com.elrotor.mobile.wxhn.api.ApiConstants;
import cn.com.elrotor.mobile.wxhn.zhengwu.db.Wenzheng_item;
import cn.com.elrotor.xhncommon.http.CommonParams;
import cn.com.elrotor.xhncommon.http.HttpClientUtil;
import cn.com.elrotor.xhncommon.http.HttpService;
import cn.com.elrotor.xhncommon.intent.IntentHandler;
import cn.com.elrotor.xhncommon.util.LogUtils;
import cn.com.elrotor.xhncommon.util.SerializableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索稿件列表
 *
 *
 */
public class WenzhengSearchLoader implements IntentHandler {



    /**
     * Returns as soon as the service is started; results arrive only through messenger.
     */
    public static void search(Context context, String keyword, String pageindex,
                              Messenger messenger) {

        Intent intent = new Intent(context, HttpService.class);
        intent.putExtra("api", 70);
        // 注意，需要在ApiConstants进行参数配置
        intent.putExtra("url", ApiConstants.searchUrl);
        intent.putExtra("msg", messenger); // 发送消息，用于更新activity
        intent.putExtra("parser", ApiConstants.searchParser); // 分析每个类的数据

        HashMap<String, String> params = new HashMap<String, String>();
        CommonParams.putActParams(params);
        params.put("keyword", keyword);
        // pageindex is sent as given, with no offset, whereas WenzhengListLoader adds 1 to its
        // page.
        params.put("page", pageindex);

        SerializableMap map = new SerializableMap();
        map.setParams(params);
        intent.putExtra("map", map);// 声明params=map.getParams()，以获取参数Map
        context.startService(intent);

    }

    @Override
    public void handle(HttpService context, Intent intent) throws Exception {
        if (context == null) {
            LogUtils.logInfoMessage("无法找到网络服务！");
            throw new NullPointerException();
        }
        int statecode = -1;
        String message = "";
        List<Wenzheng_item> items = new ArrayList<Wenzheng_item>();

        // 直接发送网络请求
        String url = intent.getStringExtra("url");
        SerializableMap map = (SerializableMap) intent
                .getSerializableExtra("map");
        Map<String, String> maps = null;
        if (map != null) {
            maps = map.getParams();
        }

        if (!TextUtils.isEmpty(url)) {// 判断URL，是否需要从网络请求数据
            String rsp = HttpClientUtil.postWithParams(url, maps);

            // A null or empty body leaves state -1, and an exact [] followed by a newline gives
            // state 3; both carry the error text.
            if (rsp != null && !"".equals(rsp) && !rsp.equals("[]\n")) {

                JSONObject jsonObject = new JSONObject(rsp);
                // If message, statecode or data is missing, org.json throws, and the exception
                // leaves handle before any message is sent.
                message = jsonObject.getString("message");
                statecode = jsonObject.getInt("statecode");

                // A server statecode of 0 is reported as -1; any other value is treated as
                // success.
                if (statecode == 0) {

                    statecode = -1;

                } else {

                    // The array sits under data inside the top-level data object.
                    JSONObject datas = jsonObject.getJSONObject("data");
                    JSONArray jsonArray = datas.getJSONArray("data");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject r = jsonArray.getJSONObject(i);
                        Wenzheng_item item = new Wenzheng_item();
                        // Fifteen fields are copied, so area_name, action, type_name and tags stay
                        // unset on search results; a row missing any copied key throws.
                        item.setWid(r.getString("wid"));
                        item.setGov_id(r.getString("gov_id"));
                        item.setType_id(r.getString("type_id"));
                        item.setTitle(r.getString("title"));
                        item.setHits(r.getString("hits"));
                        item.setReplays(r.getString("replays"));
                        item.setLikes(r.getString("likes"));
                        item.setNickname(r.getString("nickname"));
                        item.setAnonymity(r.getString("anonymity"));
                        item.setArea_id(r.getString("area_id"));
                        item.setCreate_time(r.getString("create_time"));
                        item.setUpdate_time(r.getString("update_time"));
                        item.setStatus(r.getString("status"));
                        item.setGov_name(r.getString("gov_name"));
                        item.setPics(r.getString("pics"));

                        items.add(item);
                    }
                    // 1 for at least one hit, 3 for an empty result array.
                    statecode = items.size() > 0 ? 1 : 3;

                }
            } else if ("[]\n".equals(rsp)) {
                statecode = 3;
                message = "抱歉，出错了...";
            } else {
                message = "抱歉，出错了..."; // 网络请求错误
            }
        } else {
            message = "抱歉，出错了...";
        }

        // The list goes out even when it is empty or the request failed.
        context.sendMessage(intent, statecode, message, items);

    }
}
