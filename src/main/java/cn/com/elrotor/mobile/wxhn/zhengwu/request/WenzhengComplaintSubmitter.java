/*
 * Posts a new complaint: it packs the form fields, the common parameters and the given OAuth token
 * into an intent and starts HttpService with it, and any reply goes to the given Messenger.
 */
package cn.com.elrotor.mobile.wxhn.zhengwu.request;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;

import cn.com.elrotor.mobile.wxhn.api.ApiConstants;
import cn.com.elrotor.xhncommon.http.CommonParams;
import cn.com.elrotor.xhncommon.http.HttpService;
import cn.com.elrotor.xhncommon.util.SerializableMap;

import java.util.HashMap;

/**
 * 网络请求
 */
public class WenzhengComplaintSubmitter {

	/**
	 * Only builds and starts the request with api 65. This class does not parse the response; the
	 * result is meant for messenger.
	 */
	public static void submitComplaint(Context context, String gov_id,
			String type_id, String tags, String nickname, String mobile,
			String area_id, String title, String content, String pics,
			String oauth_token, Messenger messenger) {

		Intent intent = new Intent(context, HttpService.class);
		intent.putExtra("api", 65);
		// 注意，需要在ApiConstants进行参数配置
		intent.putExtra("url", ApiConstants.addUrl);
		intent.putExtra("msg", messenger); // 发送消息，用于更新activity
		intent.putExtra("parser", ApiConstants.addParser); // 分析每个类的数据
		HashMap<String, String> params = new HashMap<String, String>();
		// Common parameters go in first, so a form field with the same key would overwrite them.
		CommonParams.putActParams(params); // 公共参数
		params.put("gov_id", gov_id);
		params.put("type_id", type_id);
		// The tags argument is sent under the key tag_id.
		params.put("tag_id", tags);
		params.put("nickname", nickname);
		params.put("mobile", mobile);
		params.put("area_id", area_id);
		params.put("title", title);
		params.put("content", content);
		params.put("pics", pics);
		params.put(
				"oauth_token",
				oauth_token);
		// The params travel inside a SerializableMap under the key map, the same key that handlers
		// such as WenzhengListLoader.handle read back with getParams.
		SerializableMap map = new SerializableMap();
		map.setParams(params);
		intent.putExtra("map", map);// 声明params=map.getParams()，以获取参数Map
		context.startService(intent);
	}

}
