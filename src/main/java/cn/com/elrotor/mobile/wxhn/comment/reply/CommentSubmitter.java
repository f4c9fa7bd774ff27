/*
 * Sends a new comment to the commit endpoint by starting HttpService with an Intent that carries
 * api 11, the caller's Messenger, a parser value and the form fields in a SerializableMap. The
 * request is built like the comment-list request, but it names a post (tid) rather than an article
 * (aid) and adds no action field.
 */
package cn.com.elrotor.mobile.wxhn.comment.reply;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;

import cn.com.elrotor.mobile.wxhn.api.ApiConstants;
import cn.com.elrotor.xhncommon.http.CommonParams;
import cn.com.elrotor.xhncommon.http.HttpService;
import cn.com.elrotor.xhncommon.net.PreferenceHelper;
import cn.com.elrotor.xhncommon.util.CommonUtils;
import cn.com.elrotor.xhncommon.util.SerializableMap;

import java.util.HashMap;

public class CommentSubmitter {

	/** 提交评论 **/
	public static void submit(Context context, String tid, String classId,
			String content, String zt, Messenger msg) {
		Intent intent = new Intent(context, HttpService.class);
		intent.putExtra("api", 11);
		intent.putExtra("url", ApiConstants.commitUrl);
		intent.putExtra("msg", msg);
		intent.putExtra("parser", ApiConstants.commitParser);
		HashMap<String, String> params = new HashMap<String, String>();
		// Common parameters are added before the fields below, so those fields win on a shared
		// key.
		CommonParams.putCommonParams(context, params);
		params.put("tid", tid);
		params.put("classid", classId); // 栏目id
		params.put("content", content); // 评论内容
		params.put("deviceid", CommonUtils.getDeviceId(context)); // 设备ID
		params.put("cityname", PreferenceHelper.getRegionCity(context)); // 区域
		params.put("zt", zt);
		SerializableMap map = new SerializableMap();
		map.setParams(params);
		intent.putExtra("map", map);
		context.startService(intent);
	}
}
