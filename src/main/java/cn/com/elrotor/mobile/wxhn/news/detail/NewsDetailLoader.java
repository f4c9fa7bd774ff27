/*
 * Fetches one news article's detail from the server and mirrors it, with its picture set, images,
 * related items and comments, into local ORMLite tables. A caller uses the static loadNewsDetail
 * to get the row already cached and, in the same call, queue a request to HttpService that carries
 * the caller's Messenger and the request parameters. handle takes that HttpService and request
 * Intent, posts the parameters to the Intent's url, parses the JSON and writes the rows. It
 * replies through sendMessage with -1 on failure, 3 on a bare "[]\n" body, 1 when the article,
 * related items or comments changed, and 0 otherwise. The static getters read the child tables
 * back by article id.
 */
package cn.com.elrotor.mobile.wxhn.news.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Base64;

import cn.com.elrotor.mobile.wxhn.api.ApiConstants;
import cn.com.elrotor.mobile.wxhn.db.DBHelper;
import cn.com.elrotor.mobile.wxhn.news.db.CommentForNews;
import cn.com.elrotor.mobile.wxhn.news.db.IMG;
import cn.com.elrotor.mobile.wxhn.news.db.NewsDetailRelatad;
import cn.com.elrotor.mobile.wxhn.news.db.News_detail;
import cn.com.elrotor.mobile.wxhn.news.db.Related_news;
import cn.com.elrotor.mobile.wxhn.news.db.Tuji;
import cn.com.elrotor.xhncommon.http.CommonParams;
import cn.com.elrotor.xhncommon.http.HttpClientUtil;
import cn.com.elrotor.xhncommon.http.HttpService;
import cn.com.elrotor.xhncommon.intent.IntentHandler;
import cn.com.elrotor.xhncommon.util.CommonUtils;
import cn.com.elrotor.xhncommon.util.DateUtils;
import cn.com.elrotor.xhncommon.util.LogUtils;
import cn.com.elrotor.xhncommon.util.SerializableMap;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailLoader implements IntentHandler {

	// 日期格式
	String timeFormat = "MM月dd日 HH:mm";

	/**
	 * 提交服务请求，加载新闻，并返回本地缓存的新闻
	 */
	public static News_detail loadNewsDetail(Context context, String newsId,
			String classId, String zt, Messenger msg) {

		News_detail result = null;

		RuntimeExceptionDao<News_detail, Integer> dao = DBHelper
				.getHelper(context).getDBDao(News_detail.class);

		// Returns the cached row before any network round trip, or null when the article was never
		// stored; newsId must be a decimal integer or parseInt throws before any request is sent.
		result = dao.queryForId(Integer.parseInt(newsId));

		Intent service = new Intent(context, HttpService.class);
		service.putExtra("api", 6);
		service.putExtra("url", ApiConstants.leaderInfoUrl);
		// The Messenger travels in the Intent under "msg", next to the url and parser keys, so
		// HttpService can reach the caller.
		service.putExtra("msg", msg);
		service.putExtra("parser", ApiConstants.leaderInfoParser);

		HashMap<String, String> params = new HashMap<String, String>();
		// Common parameters go in first, so the specific keys put afterwards replace any common
		// entry with the same name.
		CommonParams.putCommonParams(context, params);

		params.put("action", "get_leader_info");
		params.put("id", newsId);
		params.put("zt", zt);
		params.put("classid", classId);

		// 添加参数 DID OS
		params.put("DID", CommonUtils.getDeviceId(context));
		params.put("OS", "android");

		// The HashMap is wrapped so it can ride in the Intent as a Serializable; handle reads it
		// back under "map" and takes the article id from it.
		SerializableMap smap = new SerializableMap();
		smap.setParams(params);
		service.putExtra("map", smap);

		// startService only queues the work, so the row returned here may be stale or null until
		// the reply arrives.
		context.startService(service);

		return result;
	}

	public static List<Tuji> getTujiList(Context context, String newsId) {
		RuntimeExceptionDao<Tuji, Integer> dao = DBHelper
				.getHelper(context).getDBDao(Tuji.class);

		return dao.queryForEq("ForID", newsId);
	}

	public static List<CommentForNews> getCommentList(Context context, int newsId) {
		RuntimeExceptionDao<CommentForNews, Integer> dao = DBHelper
				.getHelper(context).getDBDao(CommentForNews.class);

		// The int id becomes a string because saveComments stores forID as
		// String.valueOf(detail.ID).
		return dao.queryForEq("forID", String.valueOf(newsId));
	}

	public static List<Related_news> getRelatedNews(Context context,
			String newsId) {
		RuntimeExceptionDao<Related_news, Integer> dao = DBHelper
				.getHelper(context).getDBDao(Related_news.class);

		return dao.queryForEq("forID", newsId);
	}

	public static List<IMG> getImages(Context context, String newsId) {
		List<IMG> list = new ArrayList<IMG>();

		// An IllegalStateException from the helper or DAO is logged and the empty list is returned
		// instead.
		try {
			RuntimeExceptionDao<IMG, Integer> dao = DBHelper
					.getHelper(context).getDBDao(IMG.class);

			list = dao.queryForEq("forID", newsId);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		return list;
	}
	
	/**
	 * Turns a JSON array string, such as the relatad text stored on News_detail, into
	 * NewsDetailRelatad items; on malformed JSON it logs and returns the items parsed before the
	 * error, possibly none.
	 */
	public static List<NewsDetailRelatad> parseRelatedNews(String relatad) {
		List<NewsDetailRelatad> list = new ArrayList<NewsDetailRelatad>();
		
		try {
			JSONArray array = new JSONArray(relatad);
			for (int i=0; i<array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				NewsDetailRelatad related = new NewsDetailRelatad();
				// tracking_url wins over url when present, and an item counts as an ad (isAD 1)
				// merely by having a type key, whatever its value.
				related.url = obj.has("tracking_url")? obj.getString("tracking_url") : obj.getString("url");
				related.status = obj.getInt("status");
				related.title = obj.getString("title");
				related.text = obj.getString("text");
				related.img = obj.getString("img");
				related.isAD = obj.has("type") ? 1 : 0;
				
				list.add(related);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return list;
	}

	@Override
	public void handle(HttpService context, Intent intent) throws Exception {
		// Without the service nothing can be stored or replied to, so handle stops here before any
		// request.
		if (null == context) {

			LogUtils.logInfoMessage("无法找到网络服务！");
			throw new NullPointerException();
		}

		List<News_detail> list = new ArrayList<News_detail>();
		// Final, so each branch below must assign it exactly once before the single sendMessage at
		// the end.
		final int rtnCode;
		String message = "";
		final String serviceURL = intent
				.getStringExtra("url");

		String newsId = "";
		Map<String, String> param = null;

		SerializableMap smap = (SerializableMap) intent
				.getSerializableExtra("map");
		// The id taken here is parsed as an integer once a successful reply arrives, so the map
		// must carry a numeric id.
		if (smap != null) {
			param = smap.getParams();
			newsId = param.get("id");
		}

		if (TextUtils.isEmpty(serviceURL)) {

			rtnCode = -1;
			message = "抱歉，出错了...";
		} else {
			final String rtnStr = HttpClientUtil.postWithParams(serviceURL,
					param);

			// An exact "[]\n" body means no data (code 3); null or empty means the request failed
			// (code -1); anything else must parse as a JSON object.
			if (rtnStr == null || "".equals(rtnStr) || rtnStr.equals("[]\n")) {
				if ("[]\n".equals(rtnStr)) {
					rtnCode = 3;
					message = "抱歉，出错了...";
				} else {
					rtnCode = -1;
					message = "抱歉，出错了...";
				}
			} else {

				News_detail detail = null;
				JSONObject json = new JSONObject(rtnStr);
				message = json.getString("message");
				// statecode 0 marks a server-side failure; the server's message is still passed on
				// with code -1.
				if (json.getInt("statecode") == 0) {
					rtnCode = -1;
				} else {
					RuntimeExceptionDao<News_detail, Integer> dao = DBHelper
							.getHelper(context).getDBDao(News_detail.class);

					// The stored row is loaded first so the parsed one can be compared with it to
					// decide whether anything changed.
					News_detail newsLocal = dao.queryForId(Integer
							.parseInt(newsId));

					boolean hasNews = false;
					JSONArray relateds = null;
					JSONArray comments = null;
					if (json.has("related")) {
						relateds = json.getJSONArray("related");
					}
					if (json.has("comment")) {
						comments = json.getJSONArray("comment");
					}

					// The keys read up to Url are required: a missing one throws JSONException out
					// of handle before any row is written, while later keys are guarded with
					// has().
					JSONObject json_elem = json.getJSONObject("data");

					detail = new News_detail();
					detail.ID = Integer.parseInt(json_elem.getString("ID"));
					detail.ClassID = Integer.parseInt(json_elem
							.getString("ClassID"));
					detail.title = json_elem.getString("title");
					detail.Content = json_elem.getString("Content");
					// Content arrives Base64-encoded; new String(bytes) decodes it with the
					// platform default charset.
					byte[] decoded = Base64.decode(detail.Content, Base64.DEFAULT);
					detail.Content = new String(decoded);
					detail.Editor = json_elem.getString("Editor");
					detail.Author = json_elem.getString("Author");
					// The integer timestamp is turned into a display string with timeFormat before
					// storage.
					detail.PublishTime = DateUtils.formatTimestamp(json_elem.getInt("PublishTime"), timeFormat);
					detail.ClassCn = json_elem.getString("ClassCn");
					detail.flag = json_elem.getInt("flag");
					detail.ClassStore = json_elem.getInt("ClassStore");
					detail.absContent = json_elem.getString("absContent");
					detail.isStore = json_elem.getInt("isStore");
					detail.IsPic = Integer.parseInt(json_elem.getString("IsPic"));
					// pic is read only when IsPic is 1; otherwise it keeps its default.
					if (detail.IsPic == 1) {
						detail.pic = json_elem.getString("pic");
					}
					detail.zt = Integer.parseInt(json_elem.getString("zt"));
					detail.Url = json_elem.getString("Url");

					// 图集 videourl
					if (json_elem.has("videourl")) {
						detail.videourl = json_elem.getString("videourl");
					}
					if (json_elem.has("tnum")) {
						detail.tnum = json_elem.getInt("tnum");
						// Picture-set rows are synced only when tnum is positive and a tuji array
						// exists; otherwise stored Tuji rows stay as they are.
						if (detail.tnum > 0 && json_elem.has("tuji")) {
							// The results of saveTujiList and saveImages are ignored, so
							// picture-set and image changes never set hasNews.
							saveTujiList(context,
									json_elem.getJSONArray("tuji"),
									json_elem.getString("ID"));
						}
					}
					if (json_elem.has("IMG")) {
						saveImages(context,
								json_elem.getJSONArray("IMG"), newsId);
					}
					if (json_elem.has("support")) {
						detail.zan = json_elem.getString("support");
					}
					if (json_elem.has("isreply")) {
						detail.isreply = json_elem.getInt("isreply");
					}
					if (json_elem.has("issupport")) {
						detail.issupport = json_elem.getInt("issupport");
					}
					// relatad is read from the top-level object, not from data, and kept as raw
					// text for parseRelatedNews.
					if (json.has("relatad")) {
						detail.relatad = json.getString("relatad");
					}

					// equals decides whether a refresh counts as news: identical content skips the
					// write and leaves hasNews false.
					if (newsLocal == null) {
						dao.create(detail);
						hasNews = true;
					} else {
						if (!newsLocal.equals(detail)) {
							dao.update(detail);
							hasNews = true;
						}
					}

					if (relateds != null) {
						// The call comes before || hasNews so the save still runs when hasNews is
						// already true.
						hasNews = saveRelatedNews(context, relateds,
								String.valueOf(detail.ID))
								|| hasNews;
					}
					if (comments != null) {
						hasNews = saveComments(context, comments,
								String.valueOf(detail.ID))
								|| hasNews;
					}

					// The reply carries the rows read back from the table for newsId, not the
					// parsed object.
					list = dao.queryForEq("ID", newsId);

					if (hasNews) {
						rtnCode = 1;
					} else {
						rtnCode = 0;
					}
				}
			}
		}
		context.sendMessage(intent, rtnCode, message, list);
	}

	/**
	 * Syncs stored rows for forID with the array by position: element i is compared with the i-th
	 * stored row and overwrites it when different, extra elements are created, and surplus stored
	 * rows are deleted. With 3 stored and 5 received, rows 0 to 2 are updated if changed and 2 are
	 * created; with 5 stored and 3 received, the last 2 are deleted. Returns true if anything was
	 * written; any exception is logged and the result so far returned.
	 */
	private boolean saveTujiList(HttpService context, JSONArray array,
			String forID) {
		boolean flag = false;
		JSONObject json = null;
		RuntimeExceptionDao<Tuji, Integer> dao = null;
		List<Tuji> list = null;

		try {

			dao = DBHelper
					.getHelper(context).getDBDao(Tuji.class);

			list = dao.queryForEq("forID", forID);

			for (int i = 0; i < array.length(); i++) {
				json = array.getJSONObject(i);

				Tuji tuji = new Tuji();
				tuji.TujiID = json.getString("ID");
				tuji.Title = json.getString("Title");
				tuji.ImageUrl = json.getString("ImageUrl");
				if (json.has("Content")) {
					tuji.Content = json.getString("Content");
				}

				tuji.forID = forID;

				if (list.size() <= i) {
					dao.create(tuji);
					flag = true;
				} else {
					if (!list.get(i).equals(tuji)) {
						// Copying the stored row's ID makes update overwrite that row in place.
						tuji.ID = list.get(i).ID;
						dao.update(tuji);
						flag = true;
					}
				}
			}

			if (list.size() > array.length()) {
				for (int i = array.length(); i < list.size(); i++) {
					dao.delete(list.get(i));
					flag = true;
				}
			}

		} catch (JSONException e) {
			// Logs the element that failed to parse; it is null when the failure came before the
			// first element.
			LogUtils.logDebug(String.valueOf(json));
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * Same positional sync as saveTujiList, applied to IMG rows, returning whether anything was
	 * written.
	 */
	private boolean saveImages(HttpService context, JSONArray array,
			String forID) {
		boolean flag = false;
		JSONObject json = null;
		RuntimeExceptionDao<IMG, Integer> dao = null;
		List<IMG> list = null;

		try {

			dao = DBHelper
					.getHelper(context).getDBDao(IMG.class);

			list = dao.queryForEq("forID", forID);

			for (int i = 0; i < array.length(); i++) {
				json = array.getJSONObject(i);

				IMG img = new IMG();
				img.IMGID = json.getInt("id");
				img.width = json.getInt("width");
				img.height = json.getInt("height");
				img.size = json.getInt("size");
				img.url = json.getString("url");
				img.type = json.getString("type");
				img.ref = json.getString("ref");
				img.forID = forID;

				if (list.size() <= i) {
					dao.create(img);
					flag = true;
				} else {
					if (!list.get(i).equals(img)) {
						img.ID = list.get(i).ID;
						dao.update(img);
						flag = true;
					}
				}
			}

			if (list.size() > array.length()) {
				for (int i = array.length(); i < list.size(); i++) {
					dao.delete(list.get(i));
					flag = true;
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Same positional sync as saveTujiList for Related_news rows; the server's ID goes into newsID
	 * while ID keeps the local row id.
	 */
	private boolean saveRelatedNews(HttpService context, JSONArray array,
			String forID) {
		boolean flag = false;
		JSONObject json = null;
		RuntimeExceptionDao<Related_news, Integer> dao = null;
		List<Related_news> list = null;

		try {

			dao = DBHelper
					.getHelper(context).getDBDao(Related_news.class);

			list = dao.queryForEq("forID", forID);

			for (int i = 0; i < array.length(); i++) {
				json = array.getJSONObject(i);

				Related_news news = new Related_news();
				news.newsID = json.getString("ID");
				news.IsAtlas = json.getInt("IsAtlas");
				news.title = json.getString("title");
				news.Url = json.getString("Url");
				news.pic = json.getString("pic");
				news.forID = forID;

				if (list.size() <= i) {
					dao.create(news);
					flag = true;
				} else {
					if (!list.get(i).equals(news)) {
						news.ID = list.get(i).ID;
						dao.update(news);
						flag = true;
					}
				}
			}

			if (list.size() > array.length()) {
				for (int i = array.length(); i < list.size(); i++) {
					dao.delete(list.get(i));
					flag = true;
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Same positional sync for comments; author is stored as username, dateline as addtime and
	 * avatar as avator.
	 */
	private boolean saveComments(HttpService context, JSONArray array,
			String forID) {
		boolean flag = false;
		JSONObject json = null;
		RuntimeExceptionDao<CommentForNews, Integer> dao = null;
		List<CommentForNews> list = null;

		try {

			dao = DBHelper
					.getHelper(context).getDBDao(CommentForNews.class);

			list = dao.queryForEq("forID", forID);

			for (int i = 0; i < array.length(); i++) {
				json = array.getJSONObject(i);

				CommentForNews comment = new CommentForNews();
				comment.CommentID = json.getString("id");
				comment.username = json.getString("author");
				comment.addtime = json.getString("dateline");
				comment.avator = json.getString("avatar");
				comment.content = json.getString("content");
				comment.forID = forID;

				if (list.size() <= i) {
					dao.create(comment);
					flag = true;
				} else {
					if (!list.get(i).equals(comment)) {
						comment.ID = list.get(i).ID;
						dao.update(comment);
						flag = true;
					}
				}
			}

			if (list.size() > array.length()) {
				for (int i = array.length(); i < list.size(); i++) {
					dao.delete(list.get(i));
					flag = true;
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}

}
