/*
 * Builds a push-message list request as an Intent for HttpService, and in handle posts the request
 * parameters, parses the JSON reply into News_list items and reports a state code, a message and
 * the item list through service.sendMessage. The two methods share only intent extras: handle
 * reads back the "url" and the "map" that requestPushList writes. The "page" value inside that map
 * decides between "no more data" and "no data". Each item's IsAtlas and IsPic values choose its
 * list item type.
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
import cn.com.elrotor.xhncommon.net.PreferenceHelper;
import cn.com.elrotor.xhncommon.util.LogUtils;
import cn.com.elrotor.xhncommon.util.SerializableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推送消息列表数据加载。
 */
public class PushListLoader implements IntentHandler {

	/**
	 * 请求推送列表数据。
	 * @param context 上下文
	 * @param pageSize 每页条数
	 * @param page 请求分页页码
	 * @param msg 用于返回结果的Messenger
	 */
	public static void requestPushList(Context context, int pageSize, int page, Messenger msg) {
		// Only "url" and "map" are read by handle below; "api", "msg" and "parser" are not used in
		// this class.
		Intent intent = new Intent(context, HttpService.class);
		intent.putExtra("api", 26);
		intent.putExtra("url", ApiConstants.pushListUrl);
		intent.putExtra("msg", msg);
		intent.putExtra("parser", ApiConstants.pushListParser);
		
		// 设置参数。
		HashMap<String, String> maps = new HashMap<>();
		// Common parameters go in first, so the action, limit, page and userid keys put afterwards
		// replace any common key with the same name.
		CommonParams.putCommonParams(context, maps);		
		maps.put("action", "get_push_list");
		maps.put("limit", String.valueOf(pageSize));
		maps.put("page", String.valueOf(page));
		maps.put("userid", PreferenceHelper.getRegistrationId(context));
		
		// The HashMap is wrapped in a SerializableMap so it can travel as one Serializable extra
		// under "map"; handle casts it back to the same type.
		SerializableMap serializableMap = new SerializableMap();
		serializableMap.setParams(maps);
		intent.putExtra("map", serializableMap);
		context.startService(intent);
	}

	@Override
	public void handle(HttpService service, Intent intent) throws Exception {
		// With no service there is no way to send any result, so the handler logs and throws
		// instead of returning quietly.
		if (service == null) {
			LogUtils.logInfoMessage("无法找到网络服务！");
			throw new NullPointerException();
		}
		// 状态：-1 失败，1 成功，2 没有更多数据，3 没有数据。
		int state = -1;
		// These defaults stand for failure. They are sent unchanged when the URL is empty or the
		// reply is null or empty. result stays empty in every path except a successful parse.
		String message = "抱歉，出错了...";
		List<Object> result = new ArrayList<>();

		// 解析请求参数。
		String url = intent.getStringExtra("url");
		Map<String, String> maps = null;
		SerializableMap serializableMap = (SerializableMap) intent.getSerializableExtra("map");
		int actPage = 0;
		if (serializableMap != null) {
			maps = serializableMap.getParams();
			// A missing or non-numeric "page" makes parseInt throw, which is caught here and
			// leaves actPage at 0, so the request is judged as if it were the first page.
			try { // 解析出参数页码。
				actPage = Integer.parseInt(maps.get("page"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 请求数据。
		if (!TextUtils.isEmpty(url)) {
			String ret = HttpClientUtil.postWithParams(url, maps);
			// The exact body "[]\n" is not parsed and maps to state 3 in the else-if branch below,
			// while a null or empty body keeps state -1.
			if (ret != null && !"".equals(ret) && !ret.equals("[]\n")) {
				org.json.JSONObject jsonObj = new org.json.JSONObject(ret);
				message = jsonObj.getString("message");
				int statecode = jsonObj.getInt("statecode");
				// A statecode of 0 means failure, but the server's message read just above is
				// still what gets sent.
				if (statecode == 0) {
					state = -1;
				} else {
					JSONObject dataObj = jsonObj.getJSONObject("data");
					int totalpages = dataObj.getInt("totalpages");
					// Only pages below totalpages are parsed. For example, totalpages 3 accepts
					// pages 0, 1 and 2, and page 3 gives state 2. totalpages 0 gives state 3 for
					// any page.
					if (actPage >= totalpages) { // 超出末页。
						if (totalpages == 0) {
							state = 3;
							message = "没有推送消息!";
						} else {
							state = 2;
						}
					} else {
						JSONArray dataArray = dataObj.getJSONArray("value");
						result = new ArrayList<Object>();
						for (int i = 0; i < dataArray.length(); i++) {
							// Every getString, getInt and getLong here throws JSONException on a
							// missing key (only ClassID and tnum are checked first), and the
							// exception leaves handle before sendMessage is reached.
							JSONObject addObj = dataArray.getJSONObject(i);
							News_list addnews = new News_list();
							addnews.Title = addObj.getString("Title1");
							addnews.Other1 = addObj.getString("pushcontent");
							addnews.CREATEDATE = addObj.getLong("pushtime");
							addnews.newsID = addObj.getString("ID");
							if (addObj.has("ClassID"))
								addnews.ClassID = addObj.getString("ClassID");
							addnews.IsAtlas = addObj.getInt("IsAtlas");
							addnews.Url = addObj.getString("Url");
							// IsPic arrives as a string and is parsed, so a non-numeric value
							// throws NumberFormatException.
							addnews.IsPic = Integer.parseInt(addObj.getString("IsPic"));
							if (addnews.IsPic == 1) {
								addnews.SmallPicUrl = addObj.getString("pic");
							}
							addnews.Statusdirect = addObj.getString("Statusdirect");
							// IsAtlas 0, 3, 5, 6, 8, 9 or 10 gives a text row when IsPic is 0 and
							// a thumbnail row when IsPic is 1. IsAtlas 1 gives an atlas row, 7 an
							// ad row and 2 a sub row. Any other combination leaves the item type
							// unset.
							if (addnews.IsAtlas == 0 || addnews.IsAtlas == 3
								|| addnews.IsAtlas == 5 || addnews.IsAtlas == 6
								|| addnews.IsAtlas == 8 || addnews.IsAtlas == 9
								|| addnews.IsAtlas == 10) {
								if (addnews.IsPic == 0) {
									addnews.setItemType(ItemType.TYPE_TEXT.ordinal());
								} else if (addnews.IsPic == 1) {
									addnews.setItemType(ItemType.TYPE_THUMB.ordinal());
								}
							} else if (addnews.IsAtlas == 1) {// 图集列表的另外处理
								addnews.setItemType(ItemType.TYPE_ATLAS.ordinal());
							} else if (addnews.IsAtlas == 7) {
								addnews.setItemType(ItemType.TYPE_AD.ordinal());
							} else if (addnews.IsAtlas == 2) {
								addnews.setItemType(ItemType.TYPE_SUB.ordinal());
							}
							// Atlas items take the first three "tuji" image URLs. A missing array
							// or a short one is caught after the URLs already read. For example,
							// two entries fill ImageUrl1 and ImageUrl2 and leave ImageUrl3 unset.
							if (addnews.IsAtlas == 1) {
								try {
									JSONArray picArray = addObj.getJSONArray("tuji");
									addnews.ImageUrl1 = picArray.getJSONObject(0)
										.getString("ImageUrl");
									addnews.ImageUrl2 = picArray.getJSONObject(1)
										.getString("ImageUrl");
									addnews.ImageUrl3 = picArray.getJSONObject(2)
										.getString("ImageUrl");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							addnews.biaoqian = addObj.getString("biaoqian");
							if (addObj.has("tnum"))
								addnews.tnum = addObj.getInt("tnum");
							result.add(addnews);
						}
						state = 1;
						// An empty value array on a page below totalpages gives state 3 for page 0
						// and state 2 for any later page.
						if (dataArray.length() == 0) {
							if (actPage == 0) {
								state = 3;
							} else {
								state = 2;
							}
						}
					}
				}
			} else if ("[]\n".equals(ret)) {
				state = 3;
			}
		}
		service.sendMessage(intent, state, message, result);
	}
}
