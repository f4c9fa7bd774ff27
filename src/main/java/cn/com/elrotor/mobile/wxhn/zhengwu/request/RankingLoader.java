/*
 * Returns every cached ranking row at once and starts HttpService with an intent carrying only the
 * common parameters. handle posts them and reads a top-level "data" array of gov_id, gov_name and
 * nums entries. On a nonzero statecode it replaces the whole ranking table with those rows, then
 * passes a status code, the server message and the rows to httpService.sendMessage.
 */
package cn.com.elrotor.mobile.wxhn.zhengwu.request;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;

import cn.com.elrotor.mobile.wxhn.api.ApiConstants;
import cn.com.elrotor.mobile.wxhn.db.DBHelper;
import cn.com.elrotor.mobile.wxhn.zhengwu.db.Wenzheng_ranking_item;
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
import org.json.JSONObject;

public class RankingLoader implements IntentHandler{

	/**
	 * 获取排行榜bean集合
	 * @param context
	 */
	public static List<Wenzheng_ranking_item> loadRankings(Context context, Messenger mMessenger) {
		RuntimeExceptionDao<Wenzheng_ranking_item, Integer> dao = DBHelper.getHelper(context).getDBDao(Wenzheng_ranking_item.class);
		// No paging or network check: the cached table is returned whole, and fresh rows reach the
		// caller only through the messenger.
		List<Wenzheng_ranking_item> result = dao.queryForAll();

		Intent intent = new Intent(context, HttpService.class);
		intent.putExtra("api", 69);
		intent.putExtra("url", ApiConstants.rankingUrl);
		intent.putExtra("msg", mMessenger);
		intent.putExtra("parser", ApiConstants.rankingParser);
		Map<String, String> params = new HashMap<String, String>();
		// Besides the url and parser, the request carries nothing beyond what CommonParams adds.
		CommonParams.putCommonParams(context, params);
		SerializableMap map = new SerializableMap();
		map.setParams(params);
		intent.putExtra("map", map);
		context.startService(intent);
		
		return result;
	}

	@Override
	public void handle(HttpService httpService, Intent intent) throws Exception {
		// Logs and throws without posting when no service is given.
		if (httpService == null) {
			LogUtils.logInfoMessage("无法找到网络服务！");
			throw new NullPointerException();
		}

		int statusCode = -1;
		String message = "抱歉，出错了...";
		List<Wenzheng_ranking_item> rankings = new ArrayList<Wenzheng_ranking_item>();
		String url = intent.getStringExtra("url");
		SerializableMap paramsMap = (SerializableMap) intent.getSerializableExtra("map");
		Map<String, String> params = null;
		if (paramsMap != null) {
			params = paramsMap.getParams();
		}
		String content = null;
		if (!TextUtils.isEmpty(url)) {
			content = HttpClientUtil.postWithParams(url, params);
			// A null or empty body leaves statusCode at -1. Exactly "[]\n" gives 3.
			if (content == null || "".equals(content) || content.equals("[]\n")) {
				if ("[]\n".equals(content)) {
					message = "抱歉，出错了...";
					statusCode = 3;
				} else {
					message = "抱歉，出错了...";
				}
			} else {
				// A body that is not JSON, or that lacks message or statecode, throws out of
				// handle with no message sent.
				JSONObject jo = new JSONObject(content);
				message = jo.getString("message");
				int stateCode = jo.getInt("statecode");
				if (stateCode != 0) {
					
					JSONArray ja = jo.getJSONArray("data");
					
					RuntimeExceptionDao<Wenzheng_ranking_item, Integer> dao = DBHelper.getHelper(httpService).getDBDao(Wenzheng_ranking_item.class);
					// The whole table is deleted before parsing. If any entry lacks gov_id,
					// gov_name or nums, the loop throws and the table keeps only the rows created
					// before it.
					dao.delete(dao.queryForAll());

					for (int i = 0; i < ja.length(); i++) {
						JSONObject obj = ja.getJSONObject(i);
						Wenzheng_ranking_item ranking = new Wenzheng_ranking_item();
						ranking.setGov_id(obj.getString("gov_id"));
						ranking.setGov_name(obj.getString("gov_name"));
						ranking.setNums(obj.getString("nums"));
						rankings.add(ranking);
						dao.create(ranking);
					}
					
					// An empty array gives 3, like a "[]\n" body; a zero statecode leaves -1 with
					// the server message.
					if (rankings.size() > 0) {
						statusCode = 1;
					} else statusCode = 3;
				}
			}
		}
		// Called on every path that does not throw.
		httpService.sendMessage(intent, statusCode, message, rankings);
	}
}
