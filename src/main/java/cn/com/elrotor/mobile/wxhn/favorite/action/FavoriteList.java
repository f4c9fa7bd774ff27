/*
 * Pages through locally stored favorites. startLoadFavorites sends limit and page to HttpService;
 * handle loads the whole table newest first by descending id, cuts one page out in memory and
 * sends it with a result code through service.sendMessage.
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

import java.util.List;

public class FavoriteList implements IntentHandler {
	public static void startLoadFavorites(Context context, String oauth_token, int limit, int page,
			Messenger msg) {
		Intent intent = new Intent(context, HttpService.class);
		intent.putExtra("api", 9);
		intent.putExtra("msg", msg);
		intent.putExtra("parser", ApiConstants.favoriteListParser);
		intent.putExtra("oauth_token", oauth_token);
		intent.putExtra("limit", limit);
		intent.putExtra("page", page);
		context.startService(intent);
	}

	@Override
	public void handle(HttpService service, Intent intent) throws Exception {
		if (service == null) {
			LogUtils.logInfoMessage("无法找到网络服务！");
			throw new NullPointerException();
		}

		int limit = intent.getIntExtra("limit", 10);
		int page = intent.getIntExtra("page", 0);

		// 获取收藏新闻
		List<Favorite> list = DBHelper.getHelper(service).getDBDao(Favorite.class).queryBuilder().orderBy("id", false).query();

		int result = 0;
		String msg = "没有收藏新闻，快去收藏一些吧！";
		// Codes: 3 means the table is empty, 2 means the page starts past the end, 1 carries a
		// page; 0 is never sent because these branches cover every case.
		if (list == null || (list != null && list.size() == 0)) {
			result = 3;
			msg = "没有收藏新闻，快去收藏一些吧！";
		} else if (list.size() <= page * limit) {
			result = 2;
			msg = "抱歉，出错了...";
		} else if (list != null) {

			// page is zero-based: with 25 favorites and limit 10, page 2 yields items 20 to 24 as
			// a short last page, and page 3 gives code 2 since 25 <= 30.
			if (list.size() < (page + 1) * limit) {
				list = list.subList(page * limit, list.size());
			} else {
				list = list.subList(page * limit, (page + 1) * limit);
			}
			result = 1;
			msg = "抱歉，出错了...";
		}
		service.sendMessage(intent, result, msg, list);
	}

}
