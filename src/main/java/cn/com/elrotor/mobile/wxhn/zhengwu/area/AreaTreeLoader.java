/*
 * Mirrors the server's area hierarchy into a local AreaTree table. requestAreaTree starts
 * HttpService with the area url, the common parameters, a fixed pid and the caller's Messenger.
 * handle posts that request and hands the returned data array to saveAreaTrees, which walks each
 * node and its "child" array recursively, inserting new ids and updating changed ones.
 * getAreaTreeByTitle and getAreaTreesByPid read the stored tree back by title or by parent id.
 * This class never deletes a node that a reply leaves out, so the table only grows or changes.
 */
package cn.com.elrotor.mobile.wxhn.zhengwu.area;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;

import cn.com.elrotor.mobile.wxhn.api.ApiConstants;
import cn.com.elrotor.mobile.wxhn.db.DBHelper;
import cn.com.elrotor.mobile.wxhn.zhengwu.db.area.AreaTree;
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

public class AreaTreeLoader implements IntentHandler {
    public static void requestAreaTree(Context c, Messenger msg) {
        Intent it = new Intent(c, HttpService.class);
        it.putExtra("api", 72);
        it.putExtra("url", ApiConstants.areaUrl);
        it.putExtra("msg", msg);
        it.putExtra("parser", ApiConstants.areaTreeParser);
        Map<String, String> params = new HashMap<String, String>();
        CommonParams.putCommonParams(c, params);
        params.put("pid", "1436");
        SerializableMap serializableMap = new SerializableMap();
        serializableMap.setParams(params);
        it.putExtra("map", serializableMap);
        c.startService(it);
    }

    /**
     * Returns null for an empty title or no match; with duplicate titles the first query result is
     * returned.
     */
    public static AreaTree getAreaTreeByTitle(Context c, String title) {
        AreaTree at = null;
        if (!TextUtils.isEmpty(title)) {
            RuntimeExceptionDao<AreaTree, String> areaDao = DBHelper.getHelper(c).getDBDao(AreaTree.class);
            List<AreaTree> areas = areaDao.queryForEq("title", title);
            if (areas != null && areas.size() > 0) {
                at = areas.get(0);
            }
        }
        return at;
    }

    /**
     * A pid of 0 or below returns an empty list without querying, and a null DAO result is also
     * replaced by an empty list, so the result is never null.
     */
    public static List<AreaTree> getAreaTreesByPid(Context c, int pid) {
        List<AreaTree> areas = new ArrayList<AreaTree>();
        if (pid > 0) {
            RuntimeExceptionDao<AreaTree, String> areaDao = DBHelper.getHelper(c).getDBDao(AreaTree.class);
            areas = areaDao.queryForEq("pid", pid);
            if (areas == null) {
                areas = new ArrayList<AreaTree>();
            }
        }
        return areas;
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
                // "[]\n" gives status 3 and an empty string keeps -1; a null body matches no
                // branch and also keeps -1 with the default message.
                if (jsonStr != null && !"".equals(jsonStr) && !jsonStr.equals("[]\n")) {
                    // 成功获取服务器数据
                    JSONObject json = new JSONObject(jsonStr);
                    // 返回的消息
                    msg = json.getString("message");
                    // 0表示服务器请求未成功
                    if (json.getInt("statecode") != 0) {
                        RuntimeExceptionDao<AreaTree, Integer> treeDao = DBHelper
                                .getHelper(service).getDBDao(AreaTree.class);
                        JSONArray array = json.getJSONArray("data");
                        // On success the status is 0. The parsed nodes are written only to the
                        // database, so returnData is sent empty and the receiver gets just the
                        // status and message.
                        saveAreaTrees(array, treeDao, false);
                        if (array.length() > 0) {
                            statusCode = 0;
                        } else if(array.length() == 0) {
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
            service.sendMessage(intent, statusCode, msg, returnData);
        } else {
            LogUtils.logInfoMessage("无法找到网络服务！");
            throw new NullPointerException();
        }
    }

    /**
     * Works depth-first, storing each node before its children, so a parent row exists by the time
     * its children are written. Each node needs id, level, title, pid and a child array; an empty
     * array ends the recursion. A missing key throws JSONException out of handle and keeps the
     * nodes already saved. For a root with two children, the order is root, first child and its
     * descendants, then the second child.
     */
    private void saveAreaTrees(JSONArray array, RuntimeExceptionDao<AreaTree, Integer> treeDao, boolean changed) throws JSONException {
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject nodeJson = array.getJSONObject(i);
                AreaTree areaTree = new AreaTree();
                areaTree.setId(nodeJson.getInt("id"));
                areaTree.setLevel(nodeJson.getString("level"));
                areaTree.setTitle(nodeJson.getString("title"));
                areaTree.setPid(nodeJson.getInt("pid"));
                // Rows are matched by primary id; an existing row is rewritten only when
                // AreaTree.equals says it differs from the new one.
                AreaTree existTree = treeDao.queryForId(areaTree.getId());
                if (existTree == null) {
                    treeDao.create(areaTree);
                    changed = true;
                } else if (!existTree.equals(areaTree)) {    //旧数据不等于新数据，更新旧数据
                    treeDao.update(areaTree);
                    changed = true;
                }
                JSONArray children = nodeJson.getJSONArray("child");
                saveAreaTrees(children, treeDao, changed);
            }
        }
    }
}
