/*
 * Requests one page of comments for an interaction item, and in handle turns the reply's "data"
 * array into Pinglun objects that are sent back with a state code through service.sendMessage.
 * requestComments fixes the page size at 10 and stores the page number in the parameter map.
 * handle reads that page number back to tell an empty first page (state 3) from an empty later
 * page (state 2). Each array entry is parsed by parseComment.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangwen2;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;

import cn.com.elrotor.mobile.wxhn.api.ApiConstants;
import cn.com.elrotor.mobile.wxhn.news.db.Pinglun;
import cn.com.elrotor.xhncommon.http.CommonParams;
import cn.com.elrotor.xhncommon.http.HttpClientUtil;
import cn.com.elrotor.xhncommon.http.HttpConstants;
import cn.com.elrotor.xhncommon.http.HttpService;
import cn.com.elrotor.xhncommon.intent.IntentHandler;
import cn.com.elrotor.xhncommon.net.PreferenceHelper;
import cn.com.elrotor.xhncommon.util.CommonUtils;
import cn.com.elrotor.xhncommon.util.LogUtils;
import cn.com.elrotor.xhncommon.util.SerializableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回贴列表数据加载器。
 */
public class CommentListLoader implements IntentHandler {

	/**
	 * 请求回贴列表。
	 * @param context 上下文
	 * @param did 互动ID
	 * @param isNews 互动类型
	 * @param page 请求分页页码
	 * @param msg 用于返回结果的Messenger
	 */
	public static void requestComments(Context context, String did, String isNews, int page, Messenger msg) {
		Intent intent = new Intent(context, HttpService.class);
		intent.putExtra("api", 38);
		intent.putExtra("url", HttpConstants.URL_TS_API_PHP);
		intent.putExtra("msg", msg);
		intent.putExtra("parser", ApiConstants.commentListParser);
		
		// 设置参数。
		HashMap<String, String> maps = new HashMap<>();
		// Act parameters go in first, so op, id, isNews and the other keys put afterwards replace
		// any same-named key.
		CommonParams.putActParams(maps);
		maps.put("op", "cmts");
		maps.put("id", did);
		maps.put("isNews", isNews);
		// The stored uid and the device id are sent with every list request alongside the item id
		// and type.
		maps.put("uid", PreferenceHelper.getUserInfo(context, "uid"));
		maps.put("device_id", CommonUtils.getDeviceId(context));
		maps.put("page", String.valueOf(page));
		// The page size is fixed at 10 whatever the caller wants.
		maps.put("limit", "10");
		
		SerializableMap serializableMap = new SerializableMap();
		serializableMap.setParams(maps);
		intent.putExtra("map", serializableMap);
		context.startService(intent);
	}

	@Override
	public void handle(HttpService service, Intent intent) throws Exception {
		if (service == null) {
			LogUtils.logInfoMessage("无法找到网络服务！");
			throw new NullPointerException();
		}
		// 状态：-1 失败，1 成功，2 没有更多数据，3 没有数据。
		int state = -1;
		String message = "抱歉，出错了...";
		List<Object> result = new ArrayList<>();

		// 解析请求参数。
		String url = intent.getStringExtra("url");
		Map<String, String> maps = null;
		SerializableMap serializableMap = (SerializableMap) intent.getSerializableExtra("map");
		int actPage = 0;
		if (serializableMap != null) {
			maps = serializableMap.getParams();
			// Unlike the push list loader, this parse has no catch. A missing or non-numeric
			// "page" throws out of handle before any message is sent.
			actPage = Integer.parseInt(maps.get("page"));
		}

		// 请求数据。
		if (!TextUtils.isEmpty(url)) {
			String ret = HttpClientUtil.postWithParams(url, maps);
			if (ret != null && !"".equals(ret) && !ret.equals("[]\n")) {
				org.json.JSONObject jsonObj = new org.json.JSONObject(ret);
				message = jsonObj.getString("message");
				int statecode = jsonObj.getInt("statecode");
				if (statecode == 0) {
					state = -1;
				} else {
					// The reply carries a plain array with no total page count, so the end of the
					// list shows only as an empty page.
					JSONArray dataArray = jsonObj.getJSONArray("data");
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject pLObj = dataArray.getJSONObject(i);
						Pinglun cmt = parseComment(pLObj);
						if (cmt != null)
							result.add(cmt);
					}
					// For example, page 0 with no comments gives 3, page 2 with none gives 2, and
					// any parsed comment gives 1.
					state = result.size() == 0 ? 
						(actPage == 0 ? 3 : 2) : 1;
				}
			} else if ("[]\n".equals(ret)) {
				state = 3;
			}
		}
		service.sendMessage(intent, state, message, result);
	}
	
	// 解析一条回贴。
	private static Pinglun parseComment(JSONObject pLObj) throws JSONException {
		// parseComment returns null only for a null object. The numeric "id" is stored as a string
		// in tid, and a missing id, content, time or author throws JSONException out of handle.
		Pinglun comment = null;
		if (pLObj != null) {
			comment = new Pinglun();
			comment.tid = String.valueOf(pLObj.getInt("id"));
			comment.content = pLObj.getString("content");
			comment.dateline = pLObj.getLong("time");
			comment.author = pLObj.getString("author");
		}
		return comment;
	}
}
