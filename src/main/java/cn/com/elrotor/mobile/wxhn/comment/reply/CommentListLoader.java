/*
 * Builds a comment-list request that HttpService carries out, and turns the JSON reply into
 * Pinglun objects plus a status code. requestComments packs the endpoint, the caller's Messenger
 * and the query parameters into an Intent, with the parameters in a SerializableMap under "map".
 * handle receives the service and that Intent, reads the url and parameters back, and posts them.
 * It then classifies the response and hands the code, message and list to service.sendMessage.
 */
package cn.com.elrotor.mobile.wxhn.comment.reply;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;

import cn.com.elrotor.mobile.wxhn.api.ApiConstants;
import cn.com.elrotor.mobile.wxhn.news.db.Pinglun;
import cn.com.elrotor.xhncommon.http.CommonParams;
import cn.com.elrotor.xhncommon.http.HttpClientUtil;
import cn.com.elrotor.xhncommon.http.HttpService;
import cn.com.elrotor.xhncommon.intent.IntentHandler;
import cn.com.elrotor.xhncommon.net.PreferenceHelper;
import cn.com.elrotor.xhncommon.util.LogUtils;
import cn.com.elrotor.xhncommon.util.SerializableMap;
import cn.com.elrotor.xhncommon.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 加载评论列表
 */
public class CommentListLoader implements IntentHandler {

	/** 请求评论列表 数据 **/
	public static void requestComments(Context context, String aid,
			String classId, int limit, int page, String zt, Messenger msg) {
		Intent intent = new Intent(context, HttpService.class);
		intent.putExtra("api", 10);
		intent.putExtra("url", ApiConstants.baseUrl);
		intent.putExtra("msg", msg);
		intent.putExtra("parser", ApiConstants.commentClass);
		HashMap<String, String> params = new HashMap<String, String>();
		// Common parameters go in first, so any key put below replaces a common value with the
		// same name.
		CommonParams.putCommonParams(context, params);
		params.put("action", "get_news_reply");
		params.put("aid", aid); // 文章id
		params.put("classid", classId); // 栏目id
		params.put("limit", String.valueOf(limit)); // 页数条数
		params.put("page", String.valueOf(page)); // 页数
		params.put("zt", zt);
		params.put("deviceid", CommonUtils.getDeviceId(context)); // 设备ID
		params.put("cityname", PreferenceHelper.getRegionCity(context)); // 区域
		SerializableMap map = new SerializableMap();
		map.setParams(params);
		intent.putExtra("map", map);
		context.startService(intent);
	}

	@Override
	public void handle(HttpService service, Intent intent) throws Exception {
		if (service == null) {
			LogUtils.logInfoMessage("无法找到网络服务！");
			throw new NullPointerException();
		}
		List<Pinglun> pingluns = new ArrayList<Pinglun>();
		final String url = intent.getStringExtra("url");
		// 获取到参数列表
		SerializableMap map = (SerializableMap) intent
				.getSerializableExtra("map");
		Map<String, String> params = null;
		// These defaults apply when the map is absent or a number fails to parse. limit is parsed
		// first, so a bad page value keeps the parsed limit and leaves page at 0.
		int limit = 10;
		int page = 0;
		if (map != null) {
			params = map.getParams();
			try {
				limit = Integer.parseInt(params.get("limit")); // 每页条数
				page = Integer.parseInt(params.get("page")); // 页码
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String msg = "抱歉，出错了...";
		// 1 成功，2 全部加载完毕，3 无数据，-1 失败
		int code;
		if (!TextUtils.isEmpty(url)) {
			String result = HttpClientUtil.postWithParams(url, params);
			// A body of exactly "[]\n" means no data (code 3), while a null or empty body counts
			// as a failure (code -1).
			if (result == null || "".equals(result) || result.equals("[]\n")) {
				if ("[]\n".equals(result)) {
					msg = "抱歉，出错了...";
					code = 3;
				} else {
					code = -1;
				}
			} else {
				JSONObject json = new JSONObject(result);
				// getString and getInt throw if the key is missing, and the exception leaves
				// handle before sendMessage is reached.
				msg = json.getString("message");
				int statecode = json.getInt("statecode");
				if (statecode == 0) {
					code = -1;
				} else {
					JSONObject data = json.getJSONObject("data");
					int total = data.getInt("total");
					if (total == 0) {
						code = 3;
					} else if (total < limit * page) {
						code = 2;
					} else {
						if (data.has("posts")) {
							JSONArray array = data.getJSONArray("posts");
							// Each post must carry all six fields, because one missing key throws
							// out of handle.
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								Pinglun p = new Pinglun();
								p.tid = obj.getString("tid");
								p.content = obj.getString("content");
								p.dateline = obj.getLong("dateline");
								p.author = obj.getString("author");
								p.authorid = obj.getString("authorid");
								p.avatar = obj.getString("avatar");
								pingluns.add(p);
							}
							// An empty posts array means everything is loaded on later pages, and
							// no data on the first page.
							if (array.length() == 0 && page > 0) {
								code = 2;
							} else if (array.length() == 0 && page == 0) {
								code = 3;
							} else {
								code = 1;
							}
						} else if (page > 0) {// 表明全部数据加载完毕
							code = 2;
						} else if (page == 0) {
							code = 3;
						} else {
							code = -1;
						}
					}
				}
			}
		} else {
			code = -1;
		}
		// The list is filled only when code is 1, and every other code sends it empty.
		service.sendMessage(intent, code, msg, pingluns);
	}

}
