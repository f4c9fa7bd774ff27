/*
 * Saves a news item to the local favorites table and answers whether one is already saved.
 * startAddFavorite packs every field of the item into an intent for HttpService, and handle reads
 * back the same extra keys, builds a Favorite, then looks up an existing row by newsID, classId
 * and zt to choose between update and insert. isFavorite queries the same table through DBHelper,
 * matching only on the arguments that are non-empty. Outcomes go out through service.sendMessage
 * as a result code plus a message string.
 */
package cn.com.elrotor.mobile.wxhn.favorite.action;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;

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

public class FavoriteAdd implements IntentHandler {
	/**
	 * Nothing is written to the database here; handle does that. zt travels as a String and handle
	 * parses it as an int, so it must hold a decimal integer.
	 */
	public static void startAddFavorite(Context context, String oauth_token,
			String newsID, String tID, String classId, String zt,
			String classCn, int flag, int IsAtlas, int IsPic, String pic,
			String PublishTime, String Statusdirect, String title, String Url,
			String ImageUrl1, String ImageUrl2, String ImageUrl3, int IsBigPic,
			String BigPic, Messenger msg) {
		Intent intent = new Intent(context, HttpService.class);
		intent.putExtra("api", 7);
		intent.putExtra("msg", msg);
		intent.putExtra("parser", ApiConstants.favoriteAddParser);
		intent.putExtra("oauth_token", oauth_token);
		intent.putExtra("id", newsID);
		intent.putExtra("tid", tID);
		intent.putExtra("classid", classId);
		intent.putExtra("zt", zt);
		intent.putExtra("ClassCn", classCn);
		intent.putExtra("flag", flag);
		intent.putExtra("IsAtlas", IsAtlas);
		intent.putExtra("IsPic", IsPic);
		intent.putExtra("pic", pic);
		intent.putExtra("PublishTime", PublishTime);
		intent.putExtra("Statusdirect", Statusdirect);
		intent.putExtra("title", title);
		intent.putExtra("url", Url);
		intent.putExtra("ImageUrl1", ImageUrl1);
		intent.putExtra("ImageUrl2", ImageUrl2);
		intent.putExtra("ImageUrl3", ImageUrl3);
		intent.putExtra("IsBigPic", IsBigPic);
		intent.putExtra("BigPic", BigPic);
		context.startService(intent);
	}

	/**
	 * 判断收藏情况
	 * 
	 * @param zt
	 *            直通车
	 * @param Url
	 *            自定义连接
	 * @return 已收藏返回1，否则返回0
	 */
	public static int isFavorite(Context context, String NewsID, String Classid,
			String zt, String Url) {
		RuntimeExceptionDao dao = DBHelper.getHelper(
				context).getDBDao(Favorite.class);
		Map<String, Object> params = new HashMap<String, Object>();
		// Each null or empty argument is left out of the filter, so the match narrows only on
		// given values; passing only Url matches any row with that Url whatever its newsID.
		if (!TextUtils.isEmpty(NewsID)) {
			params.put("newsID", NewsID);
		}
		if (!TextUtils.isEmpty(Classid)) {
			params.put("classId", Classid);
		}
		if (!TextUtils.isEmpty(zt)) {
			params.put("zt", zt);
		}
		if (!TextUtils.isEmpty(Url)) {
			params.put("Url", Url);
		}

		List<Favorite> list = dao.queryForFieldValues(params);

		// Returns 1 if any row matches, 0 for no match or a null list.
		return (null != list && list.size() > 0) ? 1 : 0;
	}

	@Override
	public void handle(HttpService service, Intent intent) throws Exception {
		if (service == null) {
			LogUtils.logInfoMessage("无法找到网络服务！");
			throw new NullPointerException();
		}

		String id = intent.getStringExtra("id");
		String tID = intent.getStringExtra("tid");
		String classId = intent.getStringExtra("classid");
		// parseInt throws NumberFormatException on a null or non-numeric zt, aborting before any
		// database work.
		int zt = Integer.parseInt(intent.getStringExtra("zt"));
		String classCn = intent.getStringExtra("ClassCn");
		int flag = intent.getIntExtra("flag", 3);
		int IsAtlas = intent.getIntExtra("IsAtlas", 0);
		int IsPic = intent.getIntExtra("IsPic", 0);
		String pic = intent.getStringExtra("pic");
		String PublishTime = intent.getStringExtra("PublishTime");
		String Statusdirect = intent.getStringExtra("Statusdirect");
		String title = intent.getStringExtra("title");
		String Url = intent.getStringExtra("url");
		String ImageUrl1 = intent.getStringExtra("ImageUrl1");
		String ImageUrl2 = intent.getStringExtra("ImageUrl2");
		String ImageUrl3 = intent.getStringExtra("ImageUrl3");
		int IsBigPic = intent.getIntExtra("IsBigPic", 0);
		String BigPic = intent.getStringExtra("BigPic");

		// 先在数据库查找该新闻是否已收藏，如果不存在则插入该新闻，存在但不相等则更新
		RuntimeExceptionDao dao = DBHelper.getHelper(service)
				.getDBDao(Favorite.class);
		// The lookup key is newsID, classId and zt only; other fields may differ between the
		// stored row and the new one, which the update branch below handles.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("newsID", id);
		params.put("classId", classId);
		params.put("zt", zt);
		List<Favorite> list = dao.queryForFieldValues(params);
		Favorite fav = new Favorite();
		fav.tID = tID;
		fav.newsID = id;
		fav.classId = classId;
		fav.zt = zt;
		fav.ClassCn = classCn;
		fav.flag = flag;
		fav.IsAtlas = IsAtlas;
		fav.IsPic = IsPic;
		fav.pic = pic;
		fav.PublishTime = PublishTime;
		fav.Statusdirect = Statusdirect;
		fav.title = title;
		fav.Url = Url;
		fav.ImageUrl1 = ImageUrl1;
		fav.ImageUrl2 = ImageUrl2;
		fav.ImageUrl3 = ImageUrl3;
		fav.IsBigPic = IsBigPic;
		fav.BigPic = BigPic;
		int result = 0;
		String msg = "";
		// Only the first match is used. If it differs from the new Favorite by equals, its id is
		// copied in so update rewrites that row instead of adding another; either way the caller
		// gets 1 with the already-saved message.
		if (list != null && list.size() > 0) {
			Favorite news = list.get(0);
			if (!news.equals(fav)) {
				fav.id = news.id;
				dao.update(fav);
			}
			result = 1;
			msg = "已收藏";
		} else {
			// create returns the number of rows inserted; any value other than 1 is reported as
			// -1.
			int created = dao.create(fav);
			if (created == 1) {
				result = 1;
				msg = "收藏成功";
			} else {
				result = -1;
				msg = "收藏失败!";
			}
		}
		service.sendMessage(intent, result, msg, null);
	}

}
