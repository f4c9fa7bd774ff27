/*
 * Keeps a local copy of the item types. fetchTypes returns whatever the Wenzheng_type table holds
 * and starts HttpService to refresh it. handle posts the request, replaces the whole table with
 * the returned types and reports them with a state code and message.
 */
package cn.com.elrotor.mobile.wxhn.zhengwu.request;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;

import cn.com.elrotor.mobile.wxhn.api.ApiConstants;
import cn.com.elrotor.mobile.wxhn.db.DBHelper;
import cn.com.elrotor.mobile.wxhn.zhengwu.db.Wenzheng_type;
import cn.com.elrotor.xhncommon.http.CommonParams;
import cn.com.elrotor.xhncommon.http.HttpClientUtil;
import cn.com.elrotor.xhncommon.http.HttpService;
import cn.com.elrotor.xhncommon.intent.IntentHandler;
import cn.com.elrotor.xhncommon.util.LogUtils;
import cn.com.elrotor.xhncommon.util.SerializableMap;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 稿件类型
 */
public class WenzhengTypeLoader implements IntentHandler {

	/**
	 * Returns the types already cached, which is empty on first run, and starts a refresh whose
	 * result reaches messenger.
	 */
	public static List<Wenzheng_type> fetchTypes(Context context,
			Messenger messenger) {
		RuntimeExceptionDao<Wenzheng_type, String> dao = DBHelper
				.getHelper(context).getDBDao(Wenzheng_type.class);

		// This is read before the service is started, so the returned list reflects the table
		// before this refresh.
		List<Wenzheng_type> types = dao.queryForAll();

		Intent intent = new Intent(context, HttpService.class);
		intent.putExtra("api", 58); // API区分
		intent.putExtra("url", ApiConstants.typeUrl);// 注意，需要在ApiConstants进行参数配置
		intent.putExtra("msg", messenger); // 发送消息，用于更新activity
		intent.putExtra("parser", ApiConstants.typeParser); // 分析每个类的数据
		HashMap<String, String> params = new HashMap<String, String>();
		// Only the common parameters are sent; the request carries no filters.
		CommonParams.putCommonParams(context, params); // 添加公共参数
		SerializableMap map = new SerializableMap();
		map.setParams(params);
		intent.putExtra("map", map);
		context.startService(intent);

		return types;
	}

	@Override
	public void handle(HttpService context, Intent intent) throws Exception {
		if (context == null) {
			LogUtils.logInfoMessage("无法找到网络服务！");
			throw new NullPointerException();
		}
		int statecode = -1;
		String message = "";
		List<Wenzheng_type> items = new ArrayList<Wenzheng_type>();
		// 直接发送网络请求
		String url = intent.getStringExtra("url");
		SerializableMap map = (SerializableMap) intent
				.getSerializableExtra("map");
		Map<String, String> maps = null;
		if (map != null) {
			maps = map.getParams();
		}

		if (!TextUtils.isEmpty(url)) {// 判断URL，是否需要从网络请求数据
			String rsp = HttpClientUtil.postWithParams(url, maps);
			if (rsp != null && !"".equals(rsp) && !rsp.equals("[]\n")) {

				JSONObject jsonObject = new JSONObject(rsp);
				message = jsonObject.getString("message");
				statecode = jsonObject.getInt("statecode");
				// A server statecode of 0 is reported as -1 and leaves the cached types untouched;
				// any other value replaces them.
				if (statecode == 0) {

					statecode = -1;

				} else {
					// Here data is the array itself, not an object wrapping one as in the list and
					// search responses.
					JSONArray results = jsonObject.getJSONArray("data");

					RuntimeExceptionDao<Wenzheng_type, String> dao = DBHelper
							.getHelper(context).getDBDao(Wenzheng_type.class);
					// 先清空数据库中的旧数据
					dao.delete(dao.queryForAll());

					// The old rows are already deleted, so a row missing id or name throws
					// mid-loop and leaves the table holding only the rows created before it.
					for (int i = 0; i < results.length(); i++) {
						JSONObject r = results.getJSONObject(i);
						Wenzheng_type item = new Wenzheng_type();

						// The server's id key fills type_id.
						item.setType_id(r.getString("id"));
						item.setName(r.getString("name"));

						items.add(item);

						// create is enough because the table was emptied just above.
						dao.create(item);
					}
					// 1 when types came back; 3 when the array was empty, which also leaves the
					// table empty.
					statecode = items.size() > 0 ? 1 : 3;
				}
			} else if ("[]\n".equals(rsp)) {
				statecode = 3;
				message = "抱歉，出错了...";
			} else {
				message = "抱歉，出错了..."; // 网络请求错误
			}
		} else {
			message = "抱歉，出错了...";
		}

		context.sendMessage(intent, statecode, message, items);
	}
}
