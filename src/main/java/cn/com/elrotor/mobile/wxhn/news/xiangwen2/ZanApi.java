/*
 * Handles likes on items. postZan starts HttpService with a "zan" request carrying an item id and
 * its isNews flag. isZan and saveZan read and set a liked flag kept per item in the local XW_zan
 * table, keyed by integer id. Nothing here ties the request's reply to that flag; saveZan records
 * the like whenever it is called.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangwen2;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;

import cn.com.elrotor.mobile.wxhn.api.ApiConstants;
import cn.com.elrotor.mobile.wxhn.db.DBHelper;
import cn.com.elrotor.mobile.wxhn.news.db.xiangwen.XW_zan;
import cn.com.elrotor.xhncommon.http.CommonParams;
import cn.com.elrotor.xhncommon.http.HttpConstants;
import cn.com.elrotor.xhncommon.http.HttpService;
import cn.com.elrotor.xhncommon.util.SerializableMap;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.HashMap;

/**设置点赞功能
 * 
 */
public class ZanApi {

	//请求点赞
	public static void postZan(Context context, String newsId, String isNews, Messenger msg){
		Intent intent = new Intent(context, HttpService.class);
		intent.putExtra("api", 31);
		intent.putExtra("url", HttpConstants.URL_TS_API_PHP);
		intent.putExtra("msg", msg);
		intent.putExtra("parser", ApiConstants.xiangwenZanParser);
		HashMap<String, String> params = new HashMap<String, String>();
		CommonParams.putActParams(params);
		params.put("op", "zan");
		// The id and isNews are sent as strings, while the local table keys on int ids.
		params.put("id", newsId);
		params.put("isNews", isNews);
		SerializableMap map = new SerializableMap();
		map.setParams(params);
		intent.putExtra("map", map);
		context.startService(intent);
	}
	
	//判断是否已经点赞
	public static boolean isZan(Context context, int newsId) {
		boolean isZan = false;
		RuntimeExceptionDao<XW_zan, Integer> dbDao = DBHelper.getHelper(
				context).getDBDao(XW_zan.class);
		// An item with no stored row counts as not liked.
		XW_zan old = dbDao.queryForId(newsId);
		if (old != null) {
			isZan = old.isZan();
		}
		return isZan;
	}

	//存储点赞
	public static void saveZan(Context context, int id) {
		RuntimeExceptionDao<XW_zan, Integer> dbDao = DBHelper.getHelper(
				context).getDBDao(XW_zan.class);
		// A missing row is created with this id. createOrUpdate then writes it either way, so
		// repeated calls leave one row with the flag set to true.
		XW_zan m = dbDao.queryForId(id);
		if (m == null) {
			m = new XW_zan();
			m.setId(id);
		}
		m.setIsZan(true);
		dbDao.createOrUpdate(m);
		
	}
}
