/*
 * Removes a news item from the local favorites table. startCancelFavorite puts the item's id,
 * classid and zt into an intent for HttpService; handle reads them back, finds matching rows by
 * newsID, classId and zt, deletes them and reports the outcome through service.sendMessage.
 */
package cn.com.elrotor.mobile.wxhn.favorite.action;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;

import cn.com.elrotor.mobile.wxhn.api.ApiConstants;
import cn.com.elrotor.mobile.wxhn.db.DBHelper;
import cn.com.elrotor.mobile.wxhn.favorite.db.Favorite;
import cn.com.elrotor.xhncommon.http.HttpService;
import cn.com.elrotor.xhncommon.intent.IntentHandler;
import cn.com.elrotor.xhncommon.util.LogUtils;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoriteCancel implements IntentHandler {
	public static void startCancelFavorite(Context context, String oauth_token,
			String newsID, String classId, String zt, Messenger msg) {
		Intent intent = new Intent(context, HttpService.class);
		intent.putExtra("api", 8);
		intent.putExtra("msg", msg);
		intent.putExtra("parser", ApiConstants.favoriteCancelParser);
		intent.putExtra("oauth_token", oauth_token);
		intent.putExtra("id", newsID);
		intent.putExtra("classid", classId);
		intent.putExtra("zt", zt);
		context.startService(intent);
	}

	@Override
	public void handle(HttpService service, Intent intent) throws Exception {
		if (service == null) {
			LogUtils.logInfoMessage("无法找到网络服务！");
			throw new NullPointerException();
		}

		String id = intent.getStringExtra("id");
		String classId = intent.getStringExtra("classid");
		// zt arrives as a String and must parse as an integer, matching how FavoriteAdd stores it.
		int zt = Integer.parseInt(intent.getStringExtra("zt"));

		// 先在数据库查找该新闻是否已收藏，存在则删除
		RuntimeExceptionDao dao = DBHelper.getHelper(service)
				.getDBDao(Favorite.class);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("newsID", id);
		params.put("classId", classId);
		params.put("zt", zt);
		List<Favorite> list = dao.queryForFieldValues(params);

		int result = 1;
		String msg = "";
		// All matching rows are deleted in one call, but success is reported only when exactly one
		// row went; two duplicate rows would be removed yet answered with -1.
		if (list != null && list.size() > 0) {
			int deleted = dao.delete(list);
			if (deleted == 1) {
				result = 1;
				msg = "取消收藏";
			} else {
				result = -1;
				msg = "取消收藏失败！";
			}
		} else {
			// No matching row counts as already cancelled and still returns 1.
			result = 1;
			msg = "已取消";
		}
		service.sendMessage(intent, result, msg, null);
	}

}
