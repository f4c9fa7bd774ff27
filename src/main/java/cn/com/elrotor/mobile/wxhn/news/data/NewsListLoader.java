/*
 * Loads a paged news list for one column. The caller gets cached rows from the local database at
 * once, while a request is queued to HttpService. HttpService later calls handle, which fetches
 * the page, mirrors it into the database and sends a state code, a note and the item list back
 * through the Messenger. Both halves share the intent extras url, what, msg and map, and the
 * per-column last-update time kept in PreferenceHelper. The api value (0, 2 or 4) picks the
 * endpoint and is stored on each row as what, so lists from different endpoints under one column
 * id stay apart.
 */
package cn.com.elrotor.mobile.wxhn.news.data;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;

import cn.com.elrotor.mobile.wxhn.api.ApiConstants;
import cn.com.elrotor.mobile.wxhn.db.DBHelper;
import cn.com.elrotor.mobile.wxhn.news.common.ItemType;
import cn.com.elrotor.mobile.wxhn.news.db.News_list;
import cn.com.elrotor.xhncommon.http.CommonParams;
import cn.com.elrotor.xhncommon.http.HttpClientUtil;
import cn.com.elrotor.xhncommon.http.HttpService;
import cn.com.elrotor.xhncommon.intent.IntentHandler;
import cn.com.elrotor.xhncommon.net.PreferenceHelper;
import cn.com.elrotor.xhncommon.util.CommonUtils;
import cn.com.elrotor.xhncommon.util.LogUtils;
import cn.com.elrotor.xhncommon.util.SerializableMap;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新闻列表的数据加载类
 * 
 */
@SuppressWarnings("unchecked")
public class NewsListLoader implements IntentHandler {

	/**
	 * 加载新闻列表，分页加载
	 * 
	 * @param classid
	 *            新闻栏目id
	 * @param span
	 *            每页加载条数
	 */
	public static List<News_list> loadNewsList(Context context,
			String classid, final int span, final int page, Messenger msg,
			final int api) {
		// Cached rows are read only for page 0 or when offline; for later pages while online the
		// returned slice is empty and the rows arrive only through the Messenger.
		List<News_list> dataList = null;
		if (!CommonUtils.isNetworkAvailable(context) || page == 0) {// 没有网络或者为第一页时从数据库加载
			try {
				dataList = DBHelper.getHelper(context)
						.getDBDao(News_list.class).queryBuilder().where()
						.eq("ColId", classid).and().eq("what", api).query();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		// An api value other than 0, 2 or 4 leaves the URL empty, so handle skips the request and
		// replies with state -1.
		String url = "";
		switch (api) {
		case 0:
			url = ApiConstants.newsListUrl;
			break;
		case 2:
			url = ApiConstants.livelihoodListUrl;
			break;
		case 4:
			url = ApiConstants.zhuantiListUrl;
			break;
		default:
			break;
		}
		List<News_list> resultList = new ArrayList<News_list>();
		final Intent intent = new Intent(context, HttpService.class);
		intent.putExtra("api", 3);
		intent.putExtra("url", url);
		intent.putExtra("msg", msg);
		intent.putExtra("parser", ApiConstants.newsListParser);
		intent.putExtra("what", api);
		HashMap<String, String> params = new HashMap<String, String>();
		CommonParams.putCommonParams(context, params);// 加入公用参数
		// The caller's zero-based page goes into the map; handle raises it by one before the
		// request is sent.
		params.put("page", String.valueOf(page));
		if (api == 2)
			params.put("type_id", classid);
		else
			params.put("classid", classid);
		// rtime is sent only for later pages, and only after handle has stored a server time for
		// this column and endpoint.
		long lastTime = PreferenceHelper.getLastTime(context, classid, api);
		if (lastTime > 0 && page > 0)
			params.put("rtime", String.valueOf(lastTime));
		params.put("udid", CommonUtils.getDeviceId(context));
		SerializableMap map = new SerializableMap();
		map.setParams(params);
		intent.putExtra("map", map);
		context.startService(intent);
		// The cache is sliced by span rows per page and clamped to its end: with span 10 and 25
		// cached rows, page 0 gives rows 0 to 9, page 2 gives rows 20 to 24 and page 3 gives an
		// empty list.
		return dataList == null || dataList.size() <= span * page ? resultList
				: dataList.subList(span * page,
						(page + 1) * span > dataList.size() ? dataList.size()
								: (page + 1) * span);
	}

	/**
	 * Writes an existing row back by its id and returns the number of rows updated.
	 */
	public static int updateNews(Context context, News_list newsDetail) {
		return DBHelper.getHelper(context).getDBDao(News_list.class)
				.update(newsDetail);
	}

	@Override
	public void handle(HttpService service, Intent intent) throws Exception {
		if (service == null) {
			LogUtils.logInfoMessage("无法找到网络服务！");
			throw new NullPointerException();
		}
		// 状态码：-1 失败，0 无更新，1 有数据，2 已到末页，3 无数据
		int state = -1;
		String note = "抱歉，出错了...";
		List<News_list> resultList = new ArrayList<News_list>();
		final String url = intent.getStringExtra("url");
		int api = intent.getIntExtra("what", 0);
		final SerializableMap smap = (SerializableMap) intent
				.getSerializableExtra("map");
		Map<String, String> params = null;
		int page = 0;
		if (smap != null) {
			params = smap.getParams();
			try {
				// If page is missing or not a number, the exception is caught and page stays 0
				// with the map unchanged; otherwise the server receives page + 1, so the caller's
				// page 0 is the server's first page.
				page = Integer.parseInt(params.get("page"));
				params.put("page", String.valueOf(page + 1));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		boolean bHasUpdate = false;
		String classid = "";
		if (smap != null) {
			if (api == 2)
				classid = params.get("type_id");
			else
				classid = params.get("classid");
		}
		boolean bSend = false;
		if (!TextUtils.isEmpty(url)) {
			String result = HttpClientUtil.requestWithParams(url, params);
			if (result == null || "".equals(result)
					|| result.equals("[]\n")) {
				// A bare empty JSON array means no data (3); null or empty text means the request
				// failed (-1).
				if ("[]\n".equals(result)) {
					state = 3;
					note = "抱歉，出错了...";
				} else {
					state = -1;
					note = "抱歉，出错了...";
				}
			} else {
				// A missing statecode, message, data, totalpages or required item key throws from
				// the org.json getters, and handle exits before any reply is sent.
				JSONObject o = new JSONObject(result);
				note = o.getString("message");
				if (o.getInt("statecode") == 0) {// 请求失败
					state = -1;
				} else {
					// 解析json数据
					o = o.getJSONObject("data");
					// o包含totalpages,lasttime,data等字段
					long lastTime = PreferenceHelper.getLastTime(service,
							classid, api);
					long serverTime = 0;
					if (o.has("lasttime"))
						serverTime = o.getLong("lasttime");
					int totalPages = o.getInt("totalpages");
					final RuntimeExceptionDao<News_list, Integer> dao = DBHelper
							.getHelper(service).getDBDao(News_list.class);
					// This snapshot is taken before any write, and every slot index below refers
					// to it.
					List<News_list> results = dao.queryBuilder().where()
							.eq("ColId", classid).and().eq("what", api).query();
					// Database slots assume ten rows per page, whatever span was passed to
					// loadNewsList.
					int SPAN = 10;
					// With 3 total pages, zero-based page 3 is past the end (2); zero total pages
					// means no data (3).
					if (page >= totalPages) {
						if (totalPages == 0)
							state = 3;
						else {
							state = 2;
						}
					} else {
						// Only the first page advances the stored server time; bHasUpdate is set
						// here only if a time was stored before, so the first load ever is not
						// flagged by this step.
						if (page == 0 && serverTime > lastTime) {
							if (lastTime > 0)
								bHasUpdate = true;
							PreferenceHelper.saveLastTime(service, classid,
									serverTime, api);
						}
						JSONArray jArray = o.getJSONArray("data");
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject jo = jArray.getJSONObject(i);
							News_list n = new News_list();
							if (jo.has("tid"))
								n.tid = jo.getString("tid");
							n.newsID = jo.getString("ID");
							n.Title = jo.getString("title");
							n.ColId = classid;
							n.what = api;
							n.ClassID = jo.getString("ClassID");
							n.ClassName = jo.getString("ClassCn");
							n.Other1 = jo.getString("absContent");
							n.CREATEDATE = jo.getLong("PublishTime");
							n.IsPic = Integer.parseInt(jo.getString("IsPic"));
							n.IsAtlas = jo.getInt("IsAtlas");
							if (jo.has("Statusdirect"))
								n.Statusdirect = jo.getString("Statusdirect");
							if (jo.has("show"))
								n.hits = jo.getString("show");
							if (jo.has("icon"))
								n.icon = jo.getString("icon");
							if (jo.has("IsBigPic"))
								n.IsBigPic = jo.getInt("IsBigPic");
							if (jo.has("BigPic"))
								n.BigPic = jo.getString("BigPic");
							// Type is chosen by priority: big picture first, then IsAtlas 1, 2, 7
							// or 12, then IsPic 0 or 1; any other combination leaves the item type
							// unset.
							int type = ItemType.TYPE_TEXT.ordinal();
							if (n.IsBigPic == 1) {
								type = ItemType.TYPE_BIGIMG.ordinal();
								n.setItemType(type);
							} else if (n.IsAtlas == 1) {
								type = ItemType.TYPE_ATLAS.ordinal();
								n.setItemType(type);
							} else if (n.IsAtlas == 2) {
								type = ItemType.TYPE_SUB.ordinal();
								n.setItemType(type);
							} else if (n.IsAtlas == 7) {
								type = ItemType.TYPE_AD.ordinal();
								n.setItemType(type);
							} else if (n.IsAtlas == 12) {
								type = ItemType.TYPE_VIDEO.ordinal();
								n.setItemType(type);
							} else if (n.IsPic == 0) {
								type = ItemType.TYPE_TEXT.ordinal();
								n.setItemType(type);
							} else if (n.IsPic == 1) {
								type = ItemType.TYPE_THUMB.ordinal();
								n.setItemType(type);
							}
							// Items typed as ad or video (IsAtlas 7 or 12) take their thumbnail
							// from ypic; other pictured items take it from pic.
							if (n.IsPic == 1) {
								if (n.IsAtlas == 7 || n.IsAtlas == 12)
									n.SmallPicUrl = jo.getString("ypic");
								else
									n.SmallPicUrl = jo.getString("pic");
							}
							n.Url = jo.getString("Url");
							if (jo.has("biaoqian"))
								n.biaoqian = jo.getString("biaoqian");
							n.tnum = jo.getInt("tnum");
							if (n.IsAtlas == 1 && n.tnum > 0) {
								JSONArray ja = null;
								// With fewer than three gallery entries, the index error is
								// caught; image URLs from the missing entry on stay unset, and
								// those already read are kept.
								try {
									ja = jo.getJSONArray("tuji");
									n.ImageUrl1 = ja.getJSONObject(0)
											.getString("ImageUrl");
									n.ImageUrl2 = ja.getJSONObject(1)
											.getString("ImageUrl");
									n.ImageUrl3 = ja.getJSONObject(2)
											.getString("ImageUrl");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (jo.has("iswpp"))
								n.iswpp = jo.getInt("iswpp");
							resultList.add(n);
						}
						// Later pages are delivered before the database writes, and bSend stops
						// the final send from repeating it. So the state computed below only
						// reaches the caller for page 0; the update note goes with this send.
						if (page > 0) {
							state = resultList.size() == 0 ? 2 : 1;
							if (serverTime > lastTime)
								note = "新闻有更新！";
							service.sendMessage(intent, state, note, resultList);
							bSend = true;
						}
						// 存入数据库
						News_list fetched = null;
						// Item i maps to slot SPAN * page + i. Past the snapshot's end the row is
						// inserted; a slot whose row differs by equals is overwritten by taking
						// over that row's id. For example, page 1 with 15 cached rows and 10 items
						// compares slots 10 to 14 and creates 15 to 19.
						for (int i = 0; i < jArray.length(); i++) {
							fetched = resultList.get(i);
							if (results.size() <= SPAN * page + i) {
								dao.create(fetched);
								bHasUpdate = true;
							} else if (!results.get(SPAN * page + i)
									.equals(resultList.get(i))) {
								fetched.id = results.get(SPAN * page + i).id;
								dao.update(fetched);
								bHasUpdate = true;
							}
						}
						// A short page marks the end of the list, so cached rows after it are
						// deleted: page 1 with 8 items and 25 cached rows deletes slots 18 to 24.
						if (results.size() > SPAN * page + jArray.length()
								&& jArray.length() < SPAN) {
							dao.delete(results.subList(SPAN * page
									+ jArray.length(), results.size()));
							bHasUpdate = true;
						}
						// This uses the pre-write snapshot size, so a cache shorter than this
						// page's start gives 2 or 3 even though the rows were just inserted.
						if (jArray.length() == 0 || results.size() < SPAN * page) {
							state = page == 0 ? 3 : 2;
						} else if (!bHasUpdate && page <= 0) {
							state = 0;
						} else {
							state = 1;
							if (page > 0 && serverTime > lastTime)
								note = "新闻有更新！";
						}
					}
				}
			}
		}
		if (!bSend)
			service.sendMessage(intent, state, note, resultList);
	}

}
