/*
 * Fetches the advertisement entries for one news class. requestNewsAds returns the rows already
 * cached for that classid and, in the same call, starts HttpService with an intent that carries
 * the endpoint, parser, reply Messenger and a serializable parameter map. When the service later
 * passes that intent to handle, the map is posted to the URL and each ad in the JSON reply becomes
 * a News_ad. The cached rows for the classid are then brought in line with the reply, and a result
 * code, a message text and the parsed list go back through service.sendMessage. Callers therefore
 * see cached data at once and fresh data later by message.
 */
package cn.com.elrotor.mobile.wxhn.news.data;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;

import cn.com.elrotor.mobile.wxhn.api.ApiConstants;
import cn.com.elrotor.mobile.wxhn.db.DBHelper;
import cn.com.elrotor.mobile.wxhn.news.db.News_ad;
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

public class NewsAdRepository implements IntentHandler {

	/**
	 * 获取新闻列表
	 *
	 * @return 本地数据库存储的新闻数据
	 */
	public static ArrayList<News_ad> requestNewsAds(Context context, String classid, Messenger msg) {
		Intent intent = null;
		String url;// 链接地址
		ArrayList<News_ad> news = null;

		// 查询本地是否有缓存
		news = (ArrayList<News_ad>) DBHelper.getHelper(context).getDBDao(News_ad.class).queryForEq("classid", classid);

		//服务器请求
		intent = new Intent(context, HttpService.class);
		intent.putExtra("api", 2);
		url = ApiConstants.newsAdListUrl;
		intent.putExtra("url", url);
		intent.putExtra("msg", msg);
		intent.putExtra("parser", ApiConstants.newsAdParser);
		//请求数据
		HashMap<String, String> map = new HashMap();
		// Common parameters go in first; classid is also what handle reads back to key the cached
		// rows.
		CommonParams.putCommonParams(context, map);
		map.put("udid", CommonUtils.getDeviceId(context));
		map.put("classid", classid);
		// Wrapping the map in SerializableMap lets it travel as one intent extra; handle casts it
		// back from the "map" extra.
		SerializableMap params = new SerializableMap();
		params.setParams(map);
		intent.putExtra("map", params);
		// Returns before the request finishes, so the caller gets only what was cached earlier.
		context.startService(intent);
		return news;
	}

	@Override
	public void handle(HttpService service, Intent intent) throws Exception {
		// With no service there is nothing to send a reply through, so the failure is thrown
		// instead.
		if (service == null) {
			LogUtils.logInfoMessage("无法找到网络服务！");
			throw new NullPointerException();
		}
		// These defaults are what gets sent when the URL is empty or the body is null or empty:
		// result -1 and an empty list.
		String title = "抱歉，出错了...";
		int result = -1;
		List<News_ad> scrollNews = new ArrayList<>();

		//服务器接口
		String url = intent.getStringExtra("url");

		//传递参数
		String classid = "";
		Map<String, String> map = null;
		SerializableMap serializable = (SerializableMap) intent.getSerializableExtra("map");
		if (serializable != null) {
			map = serializable.getParams();
			classid = map.get("classid");
		}

		//请求数据
		if (!TextUtils.isEmpty(url)) {
			String json = HttpClientUtil.postWithParams(url, map);
			// A body of exactly "[]\n" skips JSON parsing and is reported as result 3 in the else
			// branch below.
			if (json != null && !"".equals(json)&& !json.equals("[]\n") ) {

				JSONObject response = new JSONObject(json);
				title = response.getString("message");// 消息通知
				// A statecode of 0 marks a failed request: result -1, with the server's message as
				// the title.
				if (response.getInt("statecode") == 0) {
					result = -1;
				}else {
					// 添加数据
					JSONObject data = response.getJSONObject("data");
					// total arrives as a string; a non-numeric value throws out of handle before
					// any reply is sent.
					if (Integer.parseInt(data.getString("total")) > 0) {
						JSONArray jsonArray = data.getJSONArray("data");

						// The stored rows are read before parsing so the new list can be compared
						// against them.
						RuntimeExceptionDao<News_ad, Integer> dao = DBHelper.getHelper(service).getDBDao(News_ad.class);
						//根据classid获取本地数据
						List<News_ad> storedAds = dao.queryForEq("classid", classid);

						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject adJson = jsonArray.getJSONObject(i);
							News_ad ad = new News_ad();
							ad.ImgUrl = adJson.getString("ypic");
							ad.tid = adJson.getInt("tid");
							ad.theID = adJson.getInt("ID");
							ad.classid = classid;
							ad.ADName = adJson.getString("title");
							ad.LinkUrl = adJson.getString("Url");
							ad.ADType = adJson.getString("IsAtlas");// 有无图集的标识
							ad.tag = adJson.getString("biaoqian");
							ad.absContent = adJson.getString("absContent");
							// Only Statusdirect is optional; a missing required key makes
							// getString throw and ends handle.
							if (adJson.has("Statusdirect")) {
								ad.Statusdirect = adJson.getString("Statusdirect");
							}
							scrollNews.add(ad);

						}
						// total above 0 with an empty array gives result 3.
						if (jsonArray.length() == 0) {
							result = 3;
						}else{
							Boolean ischanged = false;

							//保存数据至数据库
							if (storedAds.size() != scrollNews.size()) {
								ischanged = true;
								dao.delete(storedAds);
								for (int i = 0; i < scrollNews.size(); i++) {
									dao.create(scrollNews.get(i));
								}
							} else {
								// Equal counts are compared by position, so a reordered reply
								// counts as a change; the stored id is reused so update overwrites
								// that row instead of adding one.
								for (int i = 0; i < storedAds.size(); i++) {
									if (!storedAds.get(i).equals(scrollNews.get(i))) {
										ischanged = true;
										scrollNews.get(i).id = storedAds.get(i).id;
										dao.update(scrollNews.get(i));
									}
								}
							}
							result = ischanged ? 1: 0;
						}
					}else{
						result = -1;
					}
				}
			}else{
				if ("[]\n".equals(json)) {
					result = 3;
					title = "抱歉，出错了...";
				}
			}
		}
		// 发送消息
		service.sendMessage(intent, result, title, scrollNews);
	}

}
