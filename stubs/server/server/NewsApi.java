package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in endpoints of the news tab (part of the server stand-in, not of the app): the channel
 * menu, the channel lists (news, livelihood and topic news; ten a page), the focus images of a
 * channel and the keyword search, all computed from the stored "channels", "news" and
 * "focusImages".
 */
final class NewsApi {

	private static final int PAGE_SIZE = 10;

	private NewsApi() {
	}

	static void register(XhnServer server) {
		server.route("/api/app/getAllMenu", params -> menu(server));
		server.route("/api/news/getlist", params -> params.containsKey("page") ? list(server, params.get("classid"), params)
				: focusImages(server, params.get("classid")));
		server.route("/api/livelihood/getlist", params -> list(server, params.get("type_id"), params));
		server.route("/api/topicnews/getlist", params -> list(server, params.get("classid"), params));
		server.route("wxhnpush.php?action=get_news_search", params -> search(server, params));
	}

	/** Channels grouped by their "group", in the order the groups first appear. */
	private static JSONObject menu(XhnServer server) throws JSONException {
		JSONArray channels = server.items("channels");
		JSONArray groups = new JSONArray();
		for (int i = 0; i < channels.length(); i++) {
			JSONObject c = channels.getJSONObject(i);
			JSONObject group = null;
			for (int j = 0; j < groups.length(); j++) {
				if (groups.getJSONObject(j).getString("name").equals(c.getString("group"))) {
					group = groups.getJSONObject(j);
				}
			}
			if (group == null) {
				group = new JSONObject().put("name", c.getString("group")).put("data", new JSONArray());
				groups.put(group);
			}
			group.getJSONArray("data").put(new JSONObject().put("classid", c.getInt("classid"))
					.put("title", c.getString("title")).put("lbo", c.getString("lbo"))
					.put("Image", server.absolute(c.getString("Image"))).put("orders", c.getInt("orders"))
					.put("flag", c.getInt("flag")).put("defult", c.getInt("defult")));
		}
		return XhnServer.ok("获取成功").put("data", groups);
	}

	/** The stored news of one class, newest first. */
	static List<JSONObject> newsOf(XhnServer server, String classid) throws JSONException {
		JSONArray news = server.items("news");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < news.length(); i++) {
			if (news.getJSONObject(i).getString("ClassID").equals(classid)) {
				list.add(news.getJSONObject(i));
			}
		}
		list.sort((a, b) -> Long.compare(b.optLong("PublishTime"), a.optLong("PublishTime")));
		return list;
	}

	/** One page (1-based) of a class's news, with the newest publish time as "lasttime". */
	private static JSONObject list(XhnServer server, String classid, Map<String, String> params) throws JSONException {
		List<JSONObject> news = newsOf(server, classid);
		int page = Integer.parseInt(params.get("page"));
		JSONArray data = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(news.size(), page * PAGE_SIZE); i++) {
			data.put(item(server, news.get(i), "ImageUrl"));
		}
		JSONObject body = new JSONObject().put("totalpages", (news.size() + PAGE_SIZE - 1) / PAGE_SIZE).put("data", data);
		if (!news.isEmpty()) {
			body.put("lasttime", news.get(0).getLong("PublishTime"));
		}
		return XhnServer.ok("获取成功").put("data", body);
	}

	/** A stored news item as the lists give it; atlas images under the list's own key. */
	static JSONObject item(XhnServer server, JSONObject n, String imageKey) throws JSONException {
		String pic = server.absolute(n.getString("pic"));
		JSONArray tuji = new JSONArray();
		JSONArray images = n.optJSONArray("tuji");
		for (int i = 0; images != null && i < images.length(); i++) {
			tuji.put(new JSONObject().put(imageKey, server.absolute(images.getJSONObject(i).getString("ImageUrl"))));
		}
		return new JSONObject().put("ID", n.getString("ID")).put("tid", n.getString("tid")).put("DID", n.getString("tid"))
				.put("title", n.getString("title")).put("ClassID", n.getString("ClassID"))
				.put("ClassCn", n.getString("ClassCn")).put("absContent", n.getString("absContent"))
				.put("PublishTime", n.getLong("PublishTime")).put("IsPic", n.getString("IsPic"))
				.put("IsAtlas", n.getInt("IsAtlas")).put("IsBigPic", n.getInt("IsBigPic"))
				.put("BigPic", n.getInt("IsBigPic") == 1 ? pic : "").put("pic", pic).put("ypic", pic)
				.put("Url", server.absolute(n.getString("Url"))).put("Statusdirect", "")
				.put("tnum", tuji.length()).put("tuji", tuji);
	}

	/** The focus images whose "lbo" is the channel's banner id (sent as classid), with their news. */
	private static JSONObject focusImages(XhnServer server, String lbo) throws JSONException {
		JSONArray focus = server.items("focusImages");
		JSONArray news = server.items("news");
		JSONArray data = new JSONArray();
		for (int i = 0; i < focus.length(); i++) {
			JSONObject f = focus.getJSONObject(i);
			for (int j = 0; j < news.length() && f.getString("lbo").equals(lbo); j++) {
				JSONObject n = news.getJSONObject(j);
				if (n.getInt("ID") == f.getInt("ID")) {
					data.put(new JSONObject().put("ypic", server.absolute(f.getString("ypic"))).put("tid", n.getInt("tid"))
							.put("ID", n.getInt("ID")).put("title", n.getString("title"))
							.put("Url", server.absolute(n.getString("Url"))).put("IsAtlas", n.getString("IsAtlas"))
							.put("biaoqian", "").put("absContent", n.getString("absContent")));
				}
			}
		}
		return XhnServer.ok("获取成功").put("data", new JSONObject().put("total", String.valueOf(data.length())).put("data", data));
	}

	/** News whose title or summary holds the word; pages count from 0. */
	private static JSONObject search(XhnServer server, Map<String, String> params) throws JSONException {
		String word = params.getOrDefault("word", "");
		int page = Integer.parseInt(params.get("page"));
		JSONArray news = server.items("news");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < news.length() && !word.isEmpty(); i++) {
			JSONObject n = news.getJSONObject(i);
			if (n.getString("title").contains(word) || n.getString("absContent").contains(word)) {
				found.add(n);
			}
		}
		JSONArray value = new JSONArray();
		for (int i = page * PAGE_SIZE; i < Math.min(found.size(), (page + 1) * PAGE_SIZE); i++) {
			value.put(item(server, found.get(i), "ImagePic"));
		}
		return XhnServer.ok("搜索成功").put("data", new JSONObject()
				.put("totalpages", (found.size() + PAGE_SIZE - 1) / PAGE_SIZE).put("value", value));
	}
}
