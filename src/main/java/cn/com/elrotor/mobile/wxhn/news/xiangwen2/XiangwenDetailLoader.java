/*
 * Loads one interaction detail in two steps. loadXiangwenDetail returns at once any row cached in
 * the local XW_detail table and starts HttpService to fetch a fresh copy. handle then parses that
 * reply, writes it into the same table and reports through service.sendMessage whether the data
 * was new or changed (1), unchanged (0), empty (3) or failed (-1). The "id" in the request map is
 * the table key used by both lookups.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangwen2;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;

import cn.com.elrotor.mobile.wxhn.api.ApiConstants;
import cn.com.elrotor.mobile.wxhn.db.DBHelper;
import cn.com.elrotor.mobile.wxhn.news.db.xiangwen.XW_detail;
import cn.com.elrotor.xhncommon.http.CommonParams;
import cn.com.elrotor.xhncommon.http.HttpClientUtil;
import cn.com.elrotor.xhncommon.http.HttpConstants;
import cn.com.elrotor.xhncommon.http.HttpService;
import cn.com.elrotor.xhncommon.intent.IntentHandler;
import cn.com.elrotor.xhncommon.util.LogUtils;
import cn.com.elrotor.xhncommon.util.SerializableMap;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 互动详情页数据加载器。
 */
public class XiangwenDetailLoader implements IntentHandler {

	/**
	 * 请求详情数据。
	 * @param context 上下文
	 * @param did 互动数据ID
	 * @param isNews 互动类型
	 * @param msg 用于返回结果的Messenger
	 * @return 如果本地有缓存数据，则返回缓存数据，否则返回null
	 */
	public static XW_detail loadXiangwenDetail(Context context, String did, String isNews, Messenger msg) {
		XW_detail localData = null;
		// Both did and isNews must be non-empty. Otherwise nothing is queried, no request starts
		// and null is returned.
		if (!TextUtils.isEmpty(did) && !TextUtils.isEmpty(isNews)) {
			RuntimeExceptionDao<XW_detail, Integer> dao = DBHelper.getHelper(context).getDBDao(XW_detail.class);
			// did must be a decimal integer. parseInt throws NumberFormatException before any
			// request starts if it is not.
			localData = dao.queryForId(Integer.parseInt(did));
			
			Intent intent = new Intent(context, HttpService.class);
			intent.putExtra("api", 36);
			intent.putExtra("url", HttpConstants.URL_TS_API_PHP);
			intent.putExtra("msg", msg);
			intent.putExtra("parser", ApiConstants.xiangwenDetailParser);
			HashMap<String, String> maps = new HashMap<>();
			// Act parameters go in first, so op, id and isNews replace any same-named key.
			CommonParams.putActParams(maps);
			maps.put("op", "view");
			maps.put("id", did);
			maps.put("isNews", isNews);
			SerializableMap serializableMap = new SerializableMap();
			serializableMap.setParams(maps);
			intent.putExtra("map", serializableMap);
			context.startService(intent);
		}
		return localData; // 即使有本地数据，此处返回的仍是老数据。
	}

	@Override
	public void handle(HttpService service, Intent intent) throws Exception {
		if (service == null) {
			LogUtils.logInfoMessage("无法找到网络服务！");
			throw new NullPointerException();
		}
		// 状态：-1 失败，0 数据未变，1 成功，3 没有数据。
		int state = -1;
		String message = "抱歉，出错了...";
		List<Object> result = new ArrayList<>();
		
		// 取得请求参数。
		String url = intent.getStringExtra("url");
		Map<String, String> maps = null;
		SerializableMap serializableMap = (SerializableMap) intent.getSerializableExtra("map");
		// did defaults to "" so that the guard below skips the request when the map or its "id" is
		// missing, leaving state -1.
		String did = "";
		if (serializableMap != null) {
			maps = serializableMap.getParams();
			did = maps.get("id");
		}

		// 请求数据。
		if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(did)) {
			String ret = HttpClientUtil.postWithParams(url, maps);
			
			if (ret != null && !"".equals(ret) && !ret.equals("[]\n")) {
				org.json.JSONObject jsonObj = new org.json.JSONObject(ret);
				
				message = jsonObj.getString("message");
				int statecode = jsonObj.getInt("statecode");
				if (statecode == 0) {
					state = -1;
				} else {
					// The service itself serves as the Context for the database helper.
					RuntimeExceptionDao<XW_detail, Integer> dao = DBHelper.getHelper(service).getDBDao(XW_detail.class);
					JSONObject dataObj = jsonObj.getJSONObject("data");
					// The cached row is read before the reply is parsed so the two can be
					// compared.
					XW_detail detailData = dao.queryForId(Integer.parseInt(did));
					XW_detail detailTmp = parseDetail(dataObj);
					if (detailTmp != null) {
						// An existing row with this id is updated only when XW_detail.equals
						// reports a difference. An equal row gives state 0 without a write, and no
						// row gives an insert with state 1.
						if (detailData != null && detailData.getId() == Integer.parseInt(did)) {
							if (!detailTmp.equals(detailData)) {
								dao.update(detailTmp);
								state = 1;
							} else {
								state = 0;
							}
						} else {
							dao.create(detailTmp);
							state = 1;
						}
						// The parsed detail is sent even when it is unchanged (state 0), so the
						// receiver always gets the latest copy on success.
						result.add(detailTmp);
					} else {
						state = 3;
					}
				}
			} else if ("[]\n".equals(ret)) {
				state = 3;
			}
		}
		
		// 请求返回，消息发送。
		service.sendMessage(intent, state, message, result);
	}

	// 解析向问详情数据。
	private static XW_detail parseDetail(JSONObject xwDetail) throws JSONException {
		XW_detail item = null;
		if (xwDetail != null) {
			item = new XW_detail();
			// Every key is required except "views" and "imgs", and a missing one throws
			// JSONException out of handle. zan and isNews are read as numbers but stored as
			// strings.
			item.setId(xwDetail.getInt("id"));
			item.setTitle(xwDetail.getString("title"));
			item.setContent(xwDetail.getString("content"));
			item.setAuthor(xwDetail.getString("author"));
			item.setTime(xwDetail.getString("time"));
			item.setFormat_time(xwDetail.getString("format_time"));
			if (xwDetail.has("views"))
				item.setViews(xwDetail.getString("views"));
			item.setZan(String.valueOf(xwDetail.getInt("zan")));
			item.setUrl(xwDetail.getString("url"));
			item.setIsNews(String.valueOf(xwDetail.getInt("isNews")));
			item.setShare_desc(xwDetail.getString("share_desc"));
			item.setShare_img(xwDetail.getString("share_img"));
			item.setCategory(xwDetail.getString("category"));
			if (xwDetail.has("imgs"))
				item.setImgs(xwDetail.getString("imgs"));
			item.setOffical(xwDetail.getString("offical"));
			item.setLocation(xwDetail.getString("location"));
			item.setCmts_num(xwDetail.getString("cmts_num"));
			item.setCmts(xwDetail.getString("cmts"));
		}
		return item;
	}
}
