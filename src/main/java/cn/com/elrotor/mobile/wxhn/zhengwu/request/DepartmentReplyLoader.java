/*
 * Serves a paged list of one department's replies from the local cache and starts a request that
 * refreshes it. loadDepartmentReplies takes govid before pageStr, the reverse of the post loader.
 * It slices cached rows ten per zero-based page, then starts HttpService with an intent holding
 * the url, messenger, parser reference and form parameters. handle posts those parameters and
 * parses the JSON reply into reply rows. It stores them, clearing this department's rows first
 * when the request was for server page 1, and sends status, message and rows back through
 * httpService.sendMessage.
 */
package cn.com.elrotor.mobile.wxhn.zhengwu.request;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;

import cn.com.elrotor.mobile.wxhn.api.ApiConstants;
import cn.com.elrotor.mobile.wxhn.db.DBHelper;
import cn.com.elrotor.mobile.wxhn.zhengwu.db.Wenzheng_department_reply_item;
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
import org.json.JSONObject;

public class DepartmentReplyLoader implements IntentHandler{

	/**
	 * 获取部门回复bean集合
	 * @param context
	 */
	public static List<Wenzheng_department_reply_item> loadDepartmentReplies(Context context, String govid, String pageStr, Messenger mMessenger) {
		RuntimeExceptionDao<Wenzheng_department_reply_item, Integer> dao = DBHelper.getHelper(context).getDBDao(Wenzheng_department_reply_item.class);
		int pageSize = 10;
		// A non-numeric pageStr makes Integer.parseInt throw before the intent is built.
		int page = Integer.parseInt(pageStr);
		//无网络或第一页时读取本地缓存
		List<Wenzheng_department_reply_item> result = new ArrayList<Wenzheng_department_reply_item>();
		if(!CommonUtils.isNetworkAvailable(context) || page == 0){
			result = dao.queryForEq("gov_id", govid);
		}
		List<Wenzheng_department_reply_item> items = new ArrayList<Wenzheng_department_reply_item>();
		// Only page 0 or an offline call reads the cache. Example: 12 cached rows and page 1
		// offline give fromIndex 10 and toIndex 20, clipped to 12, so two rows.
		if(result != null && result.size() > page * pageSize){
			int toIndex = (page + 1) * pageSize;
			if(toIndex > result.size()){
				toIndex = result.size();
			}
			items = result.subList(page * pageSize, toIndex);
		}
		
		Intent intent = new Intent(context, HttpService.class);
		intent.putExtra("api", 67);
		intent.putExtra("url", ApiConstants.replyListUrl);
		intent.putExtra("msg", mMessenger);
		intent.putExtra("parser", ApiConstants.departmentReplyParser);
		Map<String, String> params = new HashMap<String, String>();
		CommonParams.putCommonParams(context, params);
		params.put("gov_id", govid);
		// The server page is one-based: local page 0 is sent as "1", the value handle uses to
		// clear old rows.
		params.put("page", (Integer.parseInt(pageStr) + 1) + "");

		SerializableMap map = new SerializableMap();
		map.setParams(params);
		intent.putExtra("map", map);
		context.startService(intent);
		
		return items;
	}

	@Override
	public void handle(HttpService httpService, Intent intent) throws Exception {
		// Throws with a log line and makes no request when there is no service to report through.
		if (httpService == null) {
			LogUtils.logInfoMessage("无法找到网络服务！");
			throw new NullPointerException();
		}

		int statusCode = -1;
		String message = "抱歉，出错了...";
		List<Wenzheng_department_reply_item> replies = new ArrayList<Wenzheng_department_reply_item>();
		String url = intent.getStringExtra("url");
		SerializableMap paramsMap = (SerializableMap) intent.getSerializableExtra("map");
		Map<String, String> params = null;
		if (paramsMap != null) {
			params = paramsMap.getParams();
		}
		String content = null;
		if (!TextUtils.isEmpty(url)) {
			content = HttpClientUtil.postWithParams(url, params);
			// A null or empty body keeps statusCode -1. Exactly "[]\n" gives 3.
			if (content == null || "".equals(content) || content.equals("[]\n")) {
				if ("[]\n".equals(content)) {
					message = "抱歉，出错了...";
					statusCode = 3;
				} else {
					message = "抱歉，出错了...";
				}
			} else {
				// A body that is not JSON, or that lacks message or statecode, throws out of
				// handle and no message is sent.
				JSONObject jo = new JSONObject(content);
				message = jo.getString("message");
				int stateCode = jo.getInt("statecode");
				// Rows are parsed only for a nonzero statecode. A zero statecode passes the server
				// message on with an empty list and status -1.
				if (stateCode != 0) {
					
					JSONObject jd = jo.getJSONObject("data");
					JSONArray ja = jd.getJSONArray("data");

					RuntimeExceptionDao<Wenzheng_department_reply_item, Integer> dao = DBHelper.getHelper(httpService).getDBDao(Wenzheng_department_reply_item.class);
					// The first page replaces this department's rows; later pages are added after
					// them. Any missing field makes getString throw after this, leaving a partly
					// filled table.
					if ("1".equals(params.get("page"))) {
						// The delete matches the gov_id sent in the request.
						dao.delete(dao.queryForEq("gov_id", params.get("gov_id")));
					}

					for (int i = 0; i < ja.length(); i++) {
						JSONObject obj = ja.getJSONObject(i);
						Wenzheng_department_reply_item reply = new Wenzheng_department_reply_item();
						reply.setWid(obj.getString("wid"));
						// Each stored row takes gov_id from the JSON object, not from the request
						// parameter used in the delete above.
						reply.setGov_id(obj.getString("gov_id"));
						reply.setType_id(obj.getString("type_id"));
						reply.setTitle(obj.getString("title"));
						reply.setHits(obj.getString("hits"));
						reply.setReplays(obj.getString("replays"));
						reply.setLikes(obj.getString("likes"));
						reply.setNickname(obj.getString("nickname"));
						reply.setAnonymity(obj.getString("anonymity"));
						reply.setArea_id(obj.getString("area_id"));
						reply.setCreate_time(obj.getString("create_time"));
						reply.setUpdate_time(obj.getString("update_time"));
						reply.setStatus(obj.getString("status"));
						reply.setGov_name(obj.getString("gov_name"));
						reply.setPics(obj.getString("pics"));
						reply.setContent(obj.getString("content"));
						// The JSON "id" goes to set_id.
						reply.set_id(obj.getString("id"));
						reply.setAction(obj.getString("action"));
						replies.add(reply);
						dao.create(reply);
					}
					
					// An empty data array gives 3, like a "[]\n" body.
					if (replies.size() > 0) {
						statusCode = 1;
					} else statusCode = 3;
				}
			}
		}
		// Called on every path that does not throw; replies holds only rows parsed from this
		// response.
		httpService.sendMessage(intent, statusCode, message, replies);
	}
}
