/*
 * Keeps the local table of launch ads in step with the server and hands out ads that have not been
 * shown yet. fetchAds returns the current unshown ads and starts HttpService with the request
 * parameters and a reply Messenger; handle posts to the server, rewrites the table from the
 * response and reports a status with the refreshed unshown list. saveAd stores the shown flag set
 * by the caller, and queryUnshownAds resets every flag once all ads were shown, so ads rotate.
 */
package cn.com.elrotor.mobile.wxhn.welcome.ad;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;

import cn.com.elrotor.mobile.wxhn.api.ApiConstants;
import cn.com.elrotor.mobile.wxhn.db.DBHelper;
import cn.com.elrotor.mobile.wxhn.welcome.db.Welcome_ad;
import cn.com.elrotor.xhncommon.intent.IntentHandler;
import cn.com.elrotor.xhncommon.http.CommonParams;
import cn.com.elrotor.xhncommon.http.HttpClientUtil;
import cn.com.elrotor.xhncommon.http.HttpService;
import cn.com.elrotor.xhncommon.net.PreferenceHelper;
import cn.com.elrotor.xhncommon.util.CommonUtils;
import cn.com.elrotor.xhncommon.util.LogUtils;
import cn.com.elrotor.xhncommon.util.SerializableMap;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdRepository implements IntentHandler {

	/**
	 * 获取广告列表：先返回本地库中未显示过的广告，同时启动网络服务从云端更新
	 * 
	 * @param context
	 *            上下文
	 * @param messenger
	 *            接收网络更新结果
	 * @return 返回网络更新前本地已有的广告List
	 */
	public static List<Welcome_ad> fetchAds(Context context, Messenger messenger) {
		// Read before the request starts, so the caller has something to show even if the network
		// reply never comes.
		List<Welcome_ad> list = queryUnshownAds(context);

		// 尝试获取到页面启动时的广告
		Intent intent = new Intent(context, HttpService.class);
		intent.putExtra("api", 1);
		intent.putExtra("url", ApiConstants.startPageUrl);
		// The Messenger rides in the "msg" extra so the service can reply to the caller's handler.
		intent.putExtra("msg", messenger);
		// 设置map
		HashMap<String, String> map = new HashMap<String, String>();
		// 添加公共参数
		CommonParams.putCommonParams(context, map);
		map.put("phone", "android");
		map.put("udid", CommonUtils.getDeviceId(context));
		String[] info = PreferenceHelper.getCurrentCityInfo(context);
		// Only the first element of the stored city info is sent.
		map.put("city", info[0]);
		SerializableMap serializableMap = new SerializableMap();
		serializableMap.setParams(map);
		intent.putExtra("map", serializableMap);
		intent.putExtra("parser", ApiConstants.startPageClass);
		context.startService(intent);

		return list;

	}

	public static int saveAd(Context context, Welcome_ad ad) {

		RuntimeExceptionDao<Welcome_ad, Integer> helper = DBHelper.getHelper(
				context).getDBDao(Welcome_ad.class);

		// Updates the row with the ad's ID and returns the number of rows changed; used to persist
		// hasShow after display.
		return helper.update(ad);

	}

	/**
	 * 获取所有未显示过的广告列表<br />
	 * 当数据库中没有未显示过的广告时，重置所有广告的显示状态
	 * 
	 * @param context
	 * @return List<Welcome_ad> 未显示过的广告列表
	 */
	public static List<Welcome_ad> queryUnshownAds(Context context) {

		RuntimeExceptionDao<Welcome_ad, Integer> helper = DBHelper.getHelper(
				context).getDBDao(Welcome_ad.class);

		List<Welcome_ad> list = helper.queryForEq("hasShow", false);
		// Example: three rows all shown give an empty first query, all three are reset and the
		// second query returns three; an empty table returns an empty result.
		if (list == null || list.size() <= 0) {
			// 数据库里没有hasShow==false的广告，重置hasShow
			list = helper.queryForAll();
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					Welcome_ad ad = list.get(i);
					ad.hasShow = false;
					helper.update(ad);
				}
			}
			list = helper.queryForEq("hasShow", false);
		}

		return list;
	}

	@Override
	public void handle(HttpService service, Intent intent) throws Exception {
		String msg;

		if (service == null) {
			LogUtils.logInfoMessage("无法找到网络服务！");
			// With no service there is nothing to reply through, so it logs and throws.
			throw new NullPointerException();
		}

		// The endpoint is the constant, not the intent's url extra.
		String url = ApiConstants.startPageUrl;
		// Stays -1 for an empty reply or statecode 0.
		int status = -1;

		List<Welcome_ad> list = null;

		// 获取传入参数
		SerializableMap m = (SerializableMap) intent.getSerializableExtra("map");
		Map<String, String> map = null;
		if (m != null) {
			map = m.getParams();
		}

		if (!TextUtils.isEmpty(url)) {
			String result = HttpClientUtil.postWithParams(url, map);

			// 判断网络连接没有返回数据
			if (result == null || "".equals(result) || result.equals("[]\n")) {
				// A body of exactly "[]\n" reports status 3, other empty replies keep -1; both
				// send the error text and no list.
				if ("[]\n".equals(result)) {
					status = 3;
					msg = "抱歉，出错了...";
				} else {
					msg = "抱歉，出错了...";
				}
			} else {
				JSONObject root = new JSONObject(result);// 将json串转换为json对象
				msg = root.getString("message");

				int code = root.getInt("statecode");
				if (code == 0) {
					// 服务器返回失败
					status = -1;
				} else {
					// 获取库中现有列表
					RuntimeExceptionDao<Welcome_ad, Integer> helper = DBHelper
							.getHelper(service).getDBDao(Welcome_ad.class);
					List<Welcome_ad> currentData = helper.queryForAll();
					Boolean hasAd = false;// 默认没有更新

					// 获取pics，转jsonArray
					JSONArray jsonArray = root.getJSONObject("data")
							.getJSONArray("pics");

					// 遍历数组，构成一条条广告，并保存到数据库
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject item = jsonArray.getJSONObject(i);
						if (!item.has("ImageUrl")
								|| TextUtils.isEmpty(item
										.getString("ImageUrl"))) {
							// 没有图片地址，不合法
							continue;
						}

						Welcome_ad ad = new Welcome_ad();
						ad.ImageUrl = item.getString("ImageUrl");
						ad.url = item.getString("url");
						ad.type = item.getInt("type");
						ad.direct = item.getInt("direct");
						ad.banner = item.getInt("banner");
						ad.width = item.getInt("width");
						ad.height = item.getInt("height");

						// Rows are matched to response items by position i: an existing row is
						// rewritten, keeping its ID, only when the image URL changed, so changes
						// to other fields alone are not saved; positions past the table's size are
						// inserted.
						if (currentData != null && currentData.size() > i) {
							// 2.数据库中同位置已有广告
							Welcome_ad adCache = currentData.get(i);
							if (!adCache.ImageUrl.equals(ad.ImageUrl)) {
								// 2.1 广告图片地址变化了，更新
								ad.ID = adCache.ID;// 把原数据库主键位置传过去
								helper.update(ad);
								hasAd = true;
							}

						} else {
							// 1.新广告，保存到数据库
							helper.create(ad);
							hasAd = true;
						}
					}

					// Example: 3 stored rows and 2 pics delete the row at index 2.
					if (currentData.size() > jsonArray.length()) {
						// 3.数据库中多余广告。删除掉那些多余的数据，仅保留jsonArray.length()个
						for (int i = jsonArray.length(); i < currentData.size(); i++) {
							helper.delete(currentData.get(i));
						}
					}

					list = queryUnshownAds(service);

					// No unshown ads after the sync reports 3; otherwise 1 if any row was inserted
					// or rewritten, else 0.
					if (list == null || list != null && list.size() == 0) {
						status = 3;
					} else {
						if (hasAd) {
							status = 1;
						} else
							status = 0;
					}
				}
			}

		} else {
			msg = "抱歉，出错了...";
		}
		// Sends status, message and list back through the service; the list is null on every
		// failure path.
		service.sendMessage(intent, status, msg, list);

	}
}
