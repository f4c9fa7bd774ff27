/*
 * Sends one comment for an interaction item by starting HttpService with an Intent that carries
 * the target URL, the Messenger for the reply, a parser and a SerializableMap of form fields. The
 * class has no handle method of its own, and nothing is returned to the caller.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangwen2;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;

import cn.com.elrotor.mobile.wxhn.api.ApiConstants;
import cn.com.elrotor.xhncommon.http.CommonParams;
import cn.com.elrotor.xhncommon.http.HttpConstants;
import cn.com.elrotor.xhncommon.http.HttpService;
import cn.com.elrotor.xhncommon.net.PreferenceHelper;
import cn.com.elrotor.xhncommon.util.CommonUtils;
import cn.com.elrotor.xhncommon.util.SerializableMap;

import java.util.HashMap;

/**
 * 回贴发送器。
 */
public class CommentPoster {
	
	/**
	 * 发送一条回贴。
	 * @param context 上下文
	 * @param did 互动ID
	 * @param isNews 互动类型
	 * @param content 回贴内容
	 * @param msg 用于返回结果的Messenger
	 */
	public static void postComment(Context context, String did, String isNews, String content, Messenger msg) {
		Intent intent = new Intent(context, HttpService.class);
		intent.putExtra("api", 37);
		intent.putExtra("url", HttpConstants.URL_TS_API_PHP);
		intent.putExtra("msg", msg);
		intent.putExtra("parser", ApiConstants.commentPostParser);

		// 设置请求参数。
		HashMap<String, String> maps = new HashMap<>();
		// Act parameters go in first, so "addcmt" and the comment fields put afterwards replace
		// any same-named key.
		CommonParams.putActParams(maps);
		maps.put("op", "addcmt");
		maps.put("id", did);
		maps.put("isNews", isNews);
		maps.put("uid", PreferenceHelper.getUserInfo(context, "uid"));
		maps.put("device_id", CommonUtils.getDeviceId(context));
		// The poster's user name and city are taken from stored preferences, not from the caller.
		maps.put("name", PreferenceHelper.getUserInfo(context, "username"));
		maps.put("location", PreferenceHelper.getRegionCity(context));
		maps.put("content", content);
		// Index 0 of the stored position is sent as yindex and index 1 as xindex, so the array
		// must hold at least two entries.
		String[] lalo = PreferenceHelper.getCurrentLatLng(context);
		maps.put("yindex", lalo[0]);
		maps.put("xindex", lalo[1]);
		SerializableMap serializableMap = new SerializableMap();
		serializableMap.setParams(maps);
		intent.putExtra("map", serializableMap);
		context.startService(intent);
	}
}
