/*
 * Tracks likes on XY items. isZan and markZan read and write a local XY_zan flag keyed by item id,
 * and postZan sends the like to the server through HttpService. The local and remote steps are
 * separate, so callers decide whether to call both.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangying2;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;

import cn.com.elrotor.mobile.wxhn.api.ApiConstants;
import cn.com.elrotor.mobile.wxhn.db.DBHelper;
import cn.com.elrotor.mobile.wxhn.news.db.xiangying.XY_zan;
import cn.com.elrotor.xhncommon.http.CommonParams;
import cn.com.elrotor.xhncommon.http.HttpService;
import cn.com.elrotor.xhncommon.util.SerializableMap;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.HashMap;
import java.util.Map;

public class XiangyingZanHelper {
	public static boolean isZan(Context context, int DID){
		RuntimeExceptionDao<XY_zan, Integer> modelDao = DBHelper.getHelper(context).getDBDao(XY_zan.class);
		// The item id is used directly as the primary key.
		XY_zan zany = modelDao.queryForId(DID);
		// Items that have never been liked have no row, which reads as false.
		return zany != null ? zany.isZan() : false;
	}
	/**
	 * Creates the row when it is missing, so repeated calls leave one row with the flag set.
	 */
	public static void markZan(Context context, int DID){
		RuntimeExceptionDao<XY_zan, Integer> modelDao = DBHelper.getHelper(context).getDBDao(XY_zan.class);
		XY_zan zany = modelDao.queryForId(DID);
		if(zany == null){
			zany = new XY_zan();
			zany.setId(DID);
		}
		zany.setIsZan(true);
		modelDao.createOrUpdate(zany);
	}
	/**
	 * Takes the id as a string and changes no local state. The server's reply goes to the given
	 * messenger.
	 */
	public static void postZan(Context context, String DID, Messenger msg){
		Intent intent = new Intent(context, HttpService.class);
		intent.putExtra("api", 44);
		intent.putExtra("url", ApiConstants.baseUrlXiangyingZan);
		intent.putExtra("msg", msg);
		intent.putExtra("parser", ApiConstants.newsClassXiangyingZan);
		Map<String, String> map = new HashMap<String, String>();
		CommonParams.putCommonParams(context, map);
		map.put("action", "set_xiangyin_zan");
		map.put("id", DID);
		SerializableMap sMap = new SerializableMap();      
		sMap.setParams(map);
		intent.putExtra("map", sMap);
		context.startService(intent);
	}
}
