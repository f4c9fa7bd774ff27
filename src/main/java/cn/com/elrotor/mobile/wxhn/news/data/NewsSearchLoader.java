/*
 * Runs a paged keyword search over news. requestNewsSearch queues a request to HttpService, and
 * HttpService's call to handle fetches the page, turns each hit into a News_list item and sends a
 * state code, note and list back through the Messenger. Unlike the list loader, nothing is read
 * from or written to the database. The page travels both in the parameter map and as an int extra
 * that handle reads as is.
 */
package cn.com.elrotor.mobile.wxhn.news.data;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;

import cn.com.elrotor.mobile.wxhn.api.ApiConstants;
import cn.com.elrotor.mobile.wxhn.news.common.ItemType;
import cn.com.elrotor.mobile.wxhn.news.db.News_list;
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

@SuppressWarnings("unchecked")
public class NewsSearchLoader implements IntentHandler {

	/**
	 * 请求新闻搜索列表
	 */
	public static void requestNewsSearch(Context context, final String keyword,
			final int page, Messenger msg) {
		final Intent intent = new Intent(context, HttpService.class);
		intent.putExtra("api", 27);
		intent.putExtra("url", ApiConstants.newsSearchUrl);
		intent.putExtra("msg", msg);
		intent.putExtra("parser", ApiConstants.newsSearchParser);
		// handle takes its page from this int extra; the copy in the map is what the server
		// receives.
		intent.putExtra("page", page);
		HashMap<String, String> params = new HashMap<String, String>();
		CommonParams.putCommonParams(context, params);// 加入公用参数
		params.put("action", "get_news_search");
		params.put("word", keyword);
		params.put("page", String.valueOf(page));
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
		// 状态码：-1 失败，1 有数据，2 已到末页，3 无数据
		int state = -1;
		List<News_list> resultList = new ArrayList<News_list>();

		String note = "抱歉，出错了...";

		final String url = intent.getStringExtra("url");
		// Unlike the list loader, page is not raised by one here, and the map's page goes to the
		// server unchanged.
		int page = intent.getIntExtra("page", 0);
		Map<String, String> params = null;
		final SerializableMap smap = (SerializableMap) intent
				.getSerializableExtra("map");
		if (smap != null) {
			params = smap.getParams();
		}
		if (!TextUtils.isEmpty(url)) {
			String result = HttpClientUtil.requestWithParams(url, params);
			// A bare empty JSON array means the search found nothing (3); null or empty text means
			// failure (-1).
			if (result == null || "".equals(result)
					|| result.equals("[]\n")) {
				if ("[]\n".equals(result)) {
					state = 3;
					note = "抱歉，出错了...";
				} else {
					state = -1;
					note = "抱歉，出错了...";
				}
			} else {
				JSONObject o = new JSONObject(result);
				if (o.getInt("statecode") == 0) {// 请求失败
					note = o.getString("message");
					state = -1;
				} else {
					// 解析json数据
					o = o.getJSONObject("data");
					// o包含totalpages,value等字段
					int totalPages = o.getInt("totalpages");
					// Zero total pages means no hits at all (3); otherwise a page at or past the
					// total is the end (2).
					if (page >= totalPages) {
						if (totalPages == 0)
							state = 3;
						else {
							state = 2;
							note = "抱歉，出错了...";
						}
					} else {
						JSONArray jArray = o.getJSONArray("value");
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject jo = jArray.getJSONObject(i);
							News_list n = new News_list();
							// ID, DID, title, ClassID, ClassCn, PublishTime, IsPic, IsAtlas,
							// Statusdirect, IsBigPic, BigPic and Url are required: a missing one
							// throws from the org.json getters, and handle exits without replying.
							n.newsID = jo.getString("ID");
							n.tid = jo.getString("DID");
							n.Title = jo.getString("title");
							n.ClassID = jo.getString("ClassID");
							n.ClassName = jo.getString("ClassCn");
							n.CREATEDATE = jo.getLong("PublishTime");
							n.IsPic = Integer.parseInt(jo.getString("IsPic"));
							n.IsAtlas = Integer.parseInt(jo.getString("IsAtlas"));
							n.Statusdirect = jo.getString("Statusdirect");
							n.IsBigPic = jo.getInt("IsBigPic");
							n.BigPic = jo.getString("BigPic");
							// Big picture wins. IsAtlas 0, 3, 5, 6, 8, 9 or 10 falls back to text
							// or thumbnail by IsPic; 1 gives TYPE_ATLAS, 7 gives TYPE_AD and 2
							// gives TYPE_SUB. Any other value, such as 12, leaves the item type
							// unset.
							int type = ItemType.TYPE_TEXT.ordinal();
							if( n.IsBigPic == 1 ){
								type = ItemType.TYPE_BIGIMG.ordinal();
								n.setItemType(type);								
							} else if (n.IsAtlas == 0 
									|| n.IsAtlas == 3 
									|| n.IsAtlas == 5 
									|| n.IsAtlas == 6
						            || n.IsAtlas == 8
						            || n.IsAtlas == 9
						            || n.IsAtlas == 10) {
								if (n.IsPic == 0) {
									type = ItemType.TYPE_TEXT.ordinal();
									n.setItemType(type);
								} else if (n.IsPic == 1) {
									type = ItemType.TYPE_THUMB.ordinal();
									n.setItemType(type);
								}
							} else if( n.IsAtlas == 1 ){
								type = ItemType.TYPE_ATLAS.ordinal();
								n.setItemType(type);	
							} else if( n.IsAtlas == 7 ){
								type = ItemType.TYPE_AD.ordinal();
								n.setItemType(type);								
							} else if( n.IsAtlas == 2 ){
								type = ItemType.TYPE_SUB.ordinal();
								n.setItemType(type);								
							}
							// Only IsAtlas 7 takes its thumbnail from ypic here; every other
							// pictured hit uses pic.
							if (n.IsPic == 1) {
								if (n.IsAtlas == 7)
									n.SmallPicUrl = jo.getString("ypic");
								else
									n.SmallPicUrl = jo.getString("pic");
							}
							n.Url = jo.getString("Url");
							if (jo.has("biaoqian"))
								n.biaoqian = jo.getString("biaoqian");
							if (jo.has("tnum") )
								n.tnum = jo.getInt("tnum");
							if (n.IsAtlas == 1 && n.tnum > 0) {
								JSONArray ja = null;
								// Gallery images are read from ImagePic, not ImageUrl; with fewer
								// than three entries, copying stops at the first missing one and
								// the exception is caught.
								try {
									ja = jo.getJSONArray("tuji");
									n.ImageUrl1 = ja.getJSONObject(0)
											.getString("ImagePic");
									n.ImageUrl2 = ja.getJSONObject(1)
											.getString("ImagePic");
									n.ImageUrl3 = ja.getJSONObject(2)
											.getString("ImagePic");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							resultList.add(n);
						}
						// An empty hit array on a page inside the total still gives 3 on the first
						// page and 2 on later ones.
						if (resultList.size() == 0) {
							if (page == 0) {
								state = 3;
								note = "抱歉，出错了...";
							} else {
								state = 2;
								note = "抱歉，出错了...";
							}
						} else {
							state = 1;
							note = "抱歉，出错了...";
						}
					}
				}
			}
		}
		// Each path that reaches this point sends exactly one reply.
		service.sendMessage(intent, state, note, resultList);

	}

}
