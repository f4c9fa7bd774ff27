/*
 * Loads news articles and the lists attached to them. Three request methods each return the
 * article cached under the numeric news id, or null, and start HttpService with their own endpoint
 * and parameters. The service later calls handle, which posts those parameters, decodes the
 * article and stores it along with its gallery, images, related news and comments, then replies
 * with a change code through sendMessage. The static query methods read the attached lists back
 * from the database by owner id. parseRelatedNews turns a JSON string into objects without
 * touching the database. All four private save methods follow one positional sync pattern and
 * report whether they wrote anything.
 */
package cn.com.elrotor.mobile.wxhn.news.data;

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

public class NewsRepository implements IntentHandler {

	/**
	 * 获取新闻详情
	 *
	 * @return 本地数据库存储的新闻数据
	 */
	public static News_detail requestNewsDetail(Context context, String newsid, String tid, String classID, String zt, Messenger msg) {
		Intent intent = null;
		String url;
		News_detail news = null;

		// 查询本地是否有缓存
		if (!TextUtils.isEmpty(newsid)) {
			// An empty newsid skips the cache lookup and leaves null; a non-numeric one makes
			// parseInt throw.
			news = (News_detail) DBHelper.getHelper(context).getDBDao(News_detail.class).queryForId(Integer.parseInt(newsid));
		}


		intent = new Intent(context, HttpService.class);
		// Each request method puts its own api number and parser into the intent, next to its URL.
		intent.putExtra("api", 4);
		// zt must be a numeric string; null or text throws here. Only 1 selects zhuantiContentUrl.
		if (Integer.parseInt(zt) == 1) {
			url = ApiConstants.zhuantiContentUrl;
		} else {
			url = ApiConstants.newsContentUrl;
		}
		intent.putExtra("url", url);
		intent.putExtra("msg", msg);
		intent.putExtra("parser", ApiConstants.newsContentParser);
		//请求数据
		HashMap<String, String> map = new HashMap();
		CommonParams.putCommonParams(context, map);
		// handle reads "id" back and uses it as the primary key of the stored News_detail.
		map.put("id", newsid);// 新闻id
		map.put("tid", tid);
		map.put("zt", zt);
		map.put("classid", classID);
		map.put("udid", CommonUtils.getDeviceId(context));
		map.put("OS", "android");
		SerializableMap params = new SerializableMap();
		params.setParams(map);
		intent.putExtra("map", params);
		context.startService(intent);
		return news;
	}

	/**
	 * 获取新闻内容
	 *
	 * @return 本地数据库存储的新闻数据
	 */
	public static News_detail requestNewsContent(Context context, String newsid, String tid, String classID, String zt, Messenger msg, boolean focused) {
		Intent intent = null;
		String url;
		News_detail news = null;

		// 查询本地是否有缓存
		if (!TextUtils.isEmpty(newsid)) {
			// Same cache rule as requestNewsDetail: an empty id gives null without a lookup.
			news = (News_detail) DBHelper.getHelper(context).getDBDao(News_detail.class).queryForId(Integer.parseInt(newsid));
		}


		intent = new Intent(context, HttpService.class);
		intent.putExtra("api", 79);
		url = ApiConstants.pushNewsContentUrl;
		intent.putExtra("url", url);
		intent.putExtra("msg", msg);
		intent.putExtra("parser", ApiConstants.pushNewsContentParser);
		//请求数据
		HashMap<String, String> map = new HashMap();
		CommonParams.putCommonParams(context, map);
		map.put("action", "get_news_content");
		map.put("id", newsid);// 新闻id
		map.put("zt", zt);
		map.put("what", "0");
		map.put("classid", classID);
		// The device id is sent here under DID, while the other request methods use udid.
		map.put("DID", CommonUtils.getDeviceId(context));
		map.put("OS", "android");

		SerializableMap params = new SerializableMap();
		params.setParams(map);
		intent.putExtra("map", params);
		context.startService(intent);
		return news;
	}

	/**
	 * 获取新闻详情
	 *
	 * @return 本地数据库存储的新闻数据
	 */
	public static News_detail requestNewsInfo(Context context, String newsid, Messenger msg) {
		// No empty check is made here, so an empty or null newsid throws before any request
		// starts.
		Intent intent = null;
		String url;
		News_detail news = null;

		// 查询本地是否有缓存
		news = (News_detail) DBHelper.getHelper(context).getDBDao(News_detail.class).queryForId(Integer.parseInt(newsid));


		intent = new Intent(context, HttpService.class);
		intent.putExtra("api", 73);
		url = ApiConstants.newsInfoUrl;
		intent.putExtra("url", url);
		intent.putExtra("msg", msg);
		intent.putExtra("parser", ApiConstants.newsInfoParser);
		//请求数据
		HashMap<String, String> map = new HashMap();
		CommonParams.putCommonParams(context, map);
		map.put("id", newsid);// 新闻id
		map.put("udid", CommonUtils.getDeviceId(context));
		SerializableMap params = new SerializableMap();
		params.setParams(map);
		intent.putExtra("map", params);
		context.startService(intent);
		return news;
	}

	/**
	 * 查询图集数据
	 */
	public static List<Tuji> queryTujiList(Context context, String newsID) {
		RuntimeExceptionDao<Tuji, Integer> dao = DBHelper.getHelper(context).getDBDao(Tuji.class);
		List<Tuji> tuji = dao.queryForEq("ForID", newsID);
		// Callers always get a list back, even when the query returns null.
		if (tuji == null) {
			tuji = new ArrayList<Tuji>();
		}
		return tuji;
	}

	/**
	 * 查询评论列表
	 */
	public static List<CommentForNews> queryCommentList(Context context, int newsID) {
		RuntimeExceptionDao<CommentForNews, Integer> dao = DBHelper.getHelper(context).getDBDao(CommentForNews.class);
		// forID is stored as a string, so the int id is converted before the match.
		return dao.queryForEq("forID", String.valueOf(newsID));
	}

	/**
	 * 查询相关新闻列表
	 */
	public static List<Related_news> queryRelatedList(Context context, String newsID) {
		RuntimeExceptionDao<Related_news, Integer> dao = DBHelper.getHelper(context).getDBDao(Related_news.class);
		return dao.queryForEq("forID", newsID);
	}

	/**
	 * 查询图片列表
	 */
	public static List<IMG> queryImageList(Context context, String newsID) {
		List<IMG> imgs = new ArrayList<IMG>();
		try {
			RuntimeExceptionDao<IMG, Integer> dao = DBHelper.getHelper(context).getDBDao(IMG.class);
			imgs = dao.queryForEq("forID", newsID);
		} catch (IllegalStateException ex) {
			ex.printStackTrace();
		}
		return imgs;
	}

	/**
	 * 解析相关新闻数据
	 */
	public static List<NewsDetailRelatad> parseRelatedNews(String json) {
		List<NewsDetailRelatad> relatedList = new ArrayList<NewsDetailRelatad>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				NewsDetailRelatad related = new NewsDetailRelatad();
				// tracking_url is used in preference to url whenever the key is present.
				related.url = object.has("tracking_url") ? object.getString("tracking_url") : object.getString("url");
				related.status = object.getInt("status");
				related.title = object.getString("title");
				related.text = object.getString("text");
				related.img = object.getString("img");
				// isAD becomes 1 if a "type" key exists at all, whatever its value.
				related.isAD = object.has("type") ? 1 : 0;
				relatedList.add(related);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return relatedList;
	}

	@Override
	public void handle(HttpService service, Intent intent) throws Exception {
		if (service == null) {
			LogUtils.logInfoMessage("无法找到网络服务！");
			throw new NullPointerException();
		}
		String title = "抱歉，出错了...";
		int result = -1;
		List<News_detail> newsList = new ArrayList<News_detail>();

		//服务器接口
		String url = intent.getStringExtra("url");

		//传递参数
		String id = "";

		Map<String, String> map = null;
		SerializableMap serializable = (SerializableMap) intent.getSerializableExtra("map");
		if (serializable != null) {

			map = serializable.getParams();
			// id feeds parseInt below, so it must be a numeric string for the stored-article path
			// to run.
			id = map.get("id");
		}
		//请求数据
		if (!TextUtils.isEmpty(url)) {
			String json = HttpClientUtil.postWithParams(url, map);
			// The same three body cases apply as for ads: a parsable body, exactly "[]\n" giving
			// result 3, or null or empty leaving result -1.
			if (json != null && !"".equals(json) && !json.equals("[]\n")) {
				JSONObject response = new JSONObject(json);
				title = response.getString("message");// 消息通知
				if (response.getInt("statecode") == 0) {
					result = -1;
				} else {
					// 添加数据
					JSONObject data = response.getJSONObject("data");
					RuntimeExceptionDao<News_detail, Integer> dao = DBHelper.getHelper(service).getDBDao(News_detail.class);

					JSONArray imgsArray = null;
					// The stored copy is fetched before the new object is built, so the comparison
					// further down can pick create or update.
					News_detail news = dao.queryForId(Integer.parseInt(id));

					JSONArray relatedArray = null;
					if (data.has("related")) {
						relatedArray = data.getJSONArray("related");
					}

					JSONArray commentArray = null;
					if (data.has("comment")) {
						commentArray = data.getJSONArray("comment");
					}
					News_detail news_detail = new News_detail();
					news_detail.ID = Integer.parseInt(id);
					news_detail.otherID = data.getInt("ID");
					news_detail.ClassID = Integer.parseInt(data.getString("ClassID"));
					news_detail.title = data.getString("title");
					news_detail.Content = data.getString("Content");
					// Content arrives Base64-encoded; the bytes are turned back into text with the
					// platform's default charset.
					byte[] decoded = Base64.decode(news_detail.Content, Base64.DEFAULT);
					news_detail.Content = new String(decoded);
					news_detail.Editor = data.getString("Editor");
					news_detail.Author = data.getString("Author");
					// The integer timestamp is formatted with publishTimeFormat, so a month, day,
					// hour and minute string is stored rather than the number.
					news_detail.PublishTime = DateUtils.formatTimestamp(data.getInt("PublishTime"), publishTimeFormat);
					news_detail.ClassCn = data.getString("ClassCn");
					if (data.has("zt")) {
						news_detail.zt = Integer.parseInt(data.getString("zt"));
					}
					news_detail.absContent = data.getString("absContent");
					news_detail.IsPic = Integer.parseInt(data.getString("IsPic"));
					// pic is read only when IsPic is 1.
					if (news_detail.IsPic == 1 && data.has("pic")) {
						news_detail.pic = data.getString("pic");
					}
					news_detail.Url = data.getString("Url");
					if (data.has("tnum")) {
						news_detail.tnum = data.getInt("tnum");
						if (news_detail.tnum > 0 && data.has("tuji")) {// 存在图集
							// The gallery is keyed by the server's ID field rather than the
							// request id, and its return value does not feed ischanged.
							saveTujiList(service, data.getJSONArray("tuji"), data.getString("ID"));
						}
					}

					//新闻图片
					if (data.has("IMG")) {
						imgsArray = data.getJSONArray("IMG");
						// Images are keyed by the request id; as with the gallery, whether they
						// changed does not affect the result code.
						saveImageList(service, imgsArray, id);
					}
					if (data.has("support")) {
						news_detail.zan = data.getString("support");
					}
					if (data.has("isreply")) {
						news_detail.isreply = data.getInt("isreply");
					}
					if (data.has("issupport")) {
						news_detail.issupport = data.getInt("issupport");
					}

					// relatad is read from the top-level response, not from data.
					if (response.has("relatad")) {
						news_detail.relatad = response.getString("relatad");
					}


					//从数据库中提取数据进行比较，不同则跟新本地数据
					Boolean ischanged = Boolean.valueOf(false);
					// The row is created when nothing was stored; otherwise equals decides, and
					// update works because news_detail.ID carries the same primary key.
					if (news == null) {
						dao.create(news_detail);
						ischanged = Boolean.valueOf(true);
					} else if (!news.equals(news_detail)) {
						dao.update(news_detail);
						ischanged = Boolean.valueOf(true);
					}

					// 更新相关新闻
					if (relatedArray != null) {
						// Related rows are owned by the request id as a string; any write there
						// also marks the reply as changed.
						Boolean isSave = saveRelatedList(service, relatedArray, String.valueOf(news_detail.ID));
						if (isSave || ischanged) {
							ischanged = Boolean.valueOf(true);
						}
					}
					// 更新评论
					if (commentArray != null) {
						// The result is true when either the comments or the earlier steps changed
						// something, and false otherwise.
						Boolean isSave = saveCommentList(service, commentArray, String.valueOf(news_detail.ID));
						if (isSave || ischanged) {
							ischanged = Boolean.valueOf(true);
						} else {
							ischanged = Boolean.valueOf(false);
						}
					}
					// The row is read back from the database, so the reply carries what was
					// actually stored.
					newsList = dao.queryForEq("ID", id);
					// 1 means stored data changed and 0 means nothing differed.
					if (ischanged.booleanValue()) {
						result = 1;// 请求成功
					} else {
						result = 0;// 数据无变化
					}

				}
			} else {
				if ("[]\n".equals(json)) {
					result = 3;
					title = "抱歉，出错了...";
				}
			}
		}
		// 发送消息
		service.sendMessage(intent, result, title, newsList);
	}

	/**
	 * 保存图集数据
	 */
	private boolean saveTujiList(HttpService service, JSONArray tujiArray, String forID) {
		// Syncs by position: index i is created when no stored row exists at i, or updated with
		// the stored ID reused when it differs. Stored rows beyond the reply's length are deleted.
		// For example, 5 stored and 3 received compares indices 0–2 and deletes 3 and 4. The
		// method returns false only when counts match and every pair is equal. Exceptions are
		// printed and swallowed, and writes made before the error stay.
		boolean isSave = false;
		JSONObject tujiJson = null;
		try {
			RuntimeExceptionDao<Tuji, Integer> dao = DBHelper.getHelper(service).getDBDao(Tuji.class);
			List<Tuji> tujis = dao.queryForEq("forID", forID);
			for (int i = 0; i < tujiArray.length(); i++) {
				tujiJson = tujiArray.getJSONObject(i);

				Tuji tuji = new Tuji();
				tuji.TujiID = tujiJson.getString("ID");
				tuji.Title = tujiJson.getString("Title");
				tuji.ImageUrl = tujiJson.getString("ImageUrl");
				if (tujiJson.has("Content")) {
					tuji.Content = tujiJson.getString("Content");
				}
				tuji.forID = forID;
				//保存图集数据
				if (tujis.size() <= i) {
					dao.create(tuji);
					isSave = true;
				} else if (!tujis.get(i).equals(tuji)) {
					tuji.ID = tujis.get(i).ID;
					dao.update(tuji);
					isSave = true;
				}
			}
			if (tujis.size() > tujiArray.length()) {
				for (int i = tujiArray.length(); i < tujis.size(); i++) {
					dao.delete(tujis.get(i));
					isSave = true;
				}
			}
		} catch (JSONException e) {
			// Logs the gallery JSON object that was being read when parsing stopped.
			LogUtils.logDebug(tujiJson.toString());
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSave;
	}

	/**
	 * 保存图片数据
	 */
	private boolean saveImageList(HttpService service, JSONArray imgsArray, String forID) {
		// Follows the same positional create, update and delete sync as saveTujiList, keyed by
		// forID.
		boolean isSave = false;
		try {
			RuntimeExceptionDao<IMG, Integer> dao = DBHelper.getHelper(service).getDBDao(IMG.class);
			List<IMG> imgs = dao.queryForEq("forID", forID);

			for (int i = 0; i < imgsArray.length(); i++) {
				JSONObject imgObject = imgsArray.getJSONObject(i);
				IMG img = new IMG();
				img.IMGID = imgObject.getInt("id");
				img.width = imgObject.getInt("width");
				img.height = imgObject.getInt("height");
				img.size = imgObject.getInt("size");
				img.url = imgObject.getString("url");
				img.type = imgObject.getString("type");
				// All seven image keys are required; a missing one ends the loop through the
				// JSONException handler.
				img.ref = imgObject.getString("ref");
				img.forID = forID;
				if (imgs.size() <= i) {
					dao.create(img);
					isSave = true;
				} else if (!imgs.get(i).equals(img)) {
					img.ID = imgs.get(i).ID;
					dao.update(img);
					isSave = true;
				}
			}
			if (imgs.size() > imgsArray.length()) {
				for (int i = imgsArray.length(); i < imgs.size(); i++) {
					dao.delete(imgs.get(i));
					isSave = true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSave;
	}

	/**
	 * 保存相关新闻数据
	 */
	private boolean saveRelatedList(HttpService service, JSONArray relatedArray, String forID) {
		// Uses the same positional sync as saveTujiList; the server's ID field is stored as
		// newsID, not as the row key.
		boolean isSave = false;
		try {
			RuntimeExceptionDao<Related_news, Integer> dao = DBHelper.getHelper(service).getDBDao(Related_news.class);
			List<Related_news> relateds = dao.queryForEq("forID", forID);

			for (int i = 0; i < relatedArray.length(); i++) {
				JSONObject relatedJson = relatedArray.getJSONObject(i);
				Related_news related_news = new Related_news();
				related_news.newsID = relatedJson.getString("ID");
				related_news.IsAtlas = relatedJson.getInt("IsAtlas");
				related_news.title = relatedJson.getString("title");
				related_news.Url = relatedJson.getString("Url");
				related_news.pic = relatedJson.getString("pic");
				related_news.forID = forID;
				//保存相关新闻数据
				if (relateds.size() <= i) {
					dao.create(related_news);
					isSave = true;
				} else if (!relateds.get(i).equals(related_news)) {
					related_news.ID = relateds.get(i).ID;
					dao.update(related_news);
					isSave = true;
				}
			}
			if (relateds.size() > relatedArray.length()) {
				for (int i = relatedArray.length(); i < relateds.size(); i++) {
					dao.delete(relateds.get(i));
					isSave = true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSave;
	}

	/**
	 * 保存评论数据
	 */
	private boolean saveCommentList(HttpService service, JSONArray commentArray, String forID) {
		// Uses the same positional sync, so a comment list that shifts by one entry rewrites every
		// following row.
		boolean isSave = false;
		try {
			RuntimeExceptionDao<CommentForNews, Integer> dao = DBHelper.getHelper(service).getDBDao(CommentForNews.class);
			List<CommentForNews> comments = dao.queryForEq("forID", forID);
			for (int i = 0; i < commentArray.length(); i++) {
				JSONObject commentJson = commentArray.getJSONObject(i);
				CommentForNews comment = new CommentForNews();
				comment.CommentID = commentJson.getString("id");
				comment.username = commentJson.getString("author");
				comment.addtime = commentJson.getString("dateline");
				comment.avator = commentJson.getString("avatar");
				comment.content = commentJson.getString("content");
				comment.forID = forID;

				if (comments.size() <= i) {
					dao.create(comment);
					isSave = true;
				} else if (!comments.get(i).equals(comment)) {
					comment.ID = comments.get(i).ID;
					dao.update(comment);
					isSave = true;
				}
			}
			if (comments.size() > commentArray.length()) {
				for (int i = commentArray.length(); i < comments.size(); i++) {
					dao.delete(comments.get(i));
					isSave = true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSave;
	}

	/**
	 * The pattern has no year, so stored publish times show only month, day, hour and minute.
	 */
	String publishTimeFormat = "MM月dd日 HH:mm";

}
