/*
 * Answers the government-affairs paths from the XhnServer's stored lists, joined by id fields:
 * complaints point to departments, areas, complaintTypes and hotTags, and complaintReplies and
 * complaintPosts point back to a complaint by wid. Every list answer goes through page, which
 * gives ten items a page counting from 1, wrapped as data.data. Complaints are reshaped by wen,
 * which also counts replies and takes the action of the last stored reply. Writes append to the
 * stored arrays with an id one above the largest stored one. Posting a comment and the per-user
 * lists need an oauth_token that matches a stored user's auth.
 */
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in endpoints of the government-affairs part (zhengwu), not part of the app: the tab's
 * focus items and columns, departments, complaints ("wen") with their replies and comments, the
 * rankings and hot tags, all computed from the server stand-in's store. Pages hold 10 items and
 * count from 1, as the loaders send them.
 */
final class ZhengwuApi {

	private static final int PAGE_SIZE = 10;

	private final XhnServer server;

	private ZhengwuApi(XhnServer server) {
		this.server = server;
	}

	static void register(XhnServer server) {
		ZhengwuApi api = new ZhengwuApi(server);
		server.route("/api/livelihood/index", api::index);
		server.route("/api/livelihood/getclass", params -> XhnServer.ok("获取成功").put("data", server.items("zhengwuColumns")));
		server.route("/api/wen/getType", params -> XhnServer.ok("获取成功").put("data", server.items("complaintTypes")));
		server.route("/api/gov/getGovList", api::departments);
		server.route("/api/gov/getGovListById", api::departments);
		server.route("/api/gov/getRanking", api::ranking);
		server.route("/api/wen/getHotTags", api::hotTags);
		server.route("/api/wen/getTelList", params -> XhnServer.ok("获取成功").put("data", server.items("hotlines")));
		server.route("/api/wen/getlist", api::list);
		server.route("/api/wen/search", api::search);
		server.route("/api/wen/add", api::add);
		server.route("/api/wen/addPost", api::addPost);
		server.route("/api/wen/getView", api::view);
		server.route("/api/wen/getPostList", api::postList);
		server.route("/api/wen/getreplylist", api::replyList);
		server.route("/api/wen/getmywen", api::myWen);
		server.route("/api/wen/getmyreply", api::myReply);
		server.route("/api/news/getzhengwu", api::departmentNews);
	}

	/** The tab's focus items: the stored news they name, "top" ones under news_top. */
	private JSONObject index(Map<String, String> params) throws JSONException {
		JSONArray focus = server.items("zhengwuFocus");
		JSONArray news = new JSONArray();
		JSONArray top = new JSONArray();
		for (int i = 0; i < focus.length(); i++) {
			JSONObject f = focus.getJSONObject(i);
			JSONObject n = find("news", "ID", f.getString("newsId"));
			if (n != null) {
				(f.getInt("top") == 1 ? top : news).put(new JSONObject().put("ID", n.getInt("ID"))
						.put("tid", n.getInt("tid")).put("ClassID", n.getInt("ClassID")).put("title", n.getString("title"))
						.put("Url", server.absolute(n.getString("Url"))).put("pic", n.getString("pic").isEmpty() ? "" : server.absolute(n.getString("pic")))
						.put("PublishTime", n.getLong("PublishTime")).put("ClassCn", n.getString("ClassCn"))
						.put("IsAtlas", n.getInt("IsAtlas")).put("IsDirect", 0).put("Statusdirect", 0));
			}
		}
		return XhnServer.ok("获取成功").put("data", new JSONObject().put("news", news).put("news_top", top));
	}

	/** Departments, those of area_id where one is given. */
	private JSONObject departments(Map<String, String> params) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject d : all("departments")) {
			if (matches(params.get("area_id"), d.getString("area_id"))) {
				list.put(new JSONObject().put("gov_id", d.getString("gov_id")).put("gov_name", d.getString("gov_name")));
			}
		}
		return XhnServer.ok("获取成功").put("data", list);
	}

	/** Departments by the number of replies they have given, most first. */
	private JSONObject ranking(Map<String, String> params) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject d : all("departments")) {
			list.add(new JSONObject().put("gov_id", d.getString("gov_id")).put("gov_name", d.getString("gov_name"))
					.put("nums", count("complaintReplies", "gov_id", d.getString("gov_id"))));
		}
		list.sort((a, b) -> b.optInt("nums") - a.optInt("nums"));
		return XhnServer.ok("获取成功").put("data", new JSONArray(list));
	}

	/** The tags most complaints carry, up to limit. */
	private JSONObject hotTags(Map<String, String> params) throws JSONException {
		List<JSONObject> tags = all("hotTags");
		tags.sort((a, b) -> count("complaints", "tag_id", b.optString("tag_id")) - count("complaints", "tag_id", a.optString("tag_id")));
		int limit = Integer.parseInt(params.getOrDefault("limit", "12"));
		return XhnServer.ok("获取成功").put("data", new JSONArray(tags.subList(0, Math.min(limit, tags.size()))));
	}

	/** Complaints, newest first, of gov_id, type_id and area_id where given ("0" or empty: all). */
	private JSONObject list(Map<String, String> params) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject c : newestFirst("complaints")) {
			if (matches(params.get("gov_id"), c.getString("gov_id")) && matches(params.get("type_id"), c.getString("type_id"))
					&& matches(params.get("area_id"), c.getString("area_id"))) {
				found.add(wen(c));
			}
		}
		return page(found, params.get("page"));
	}

	/** Complaints whose title or content holds keyword, newest first. */
	private JSONObject search(Map<String, String> params) throws JSONException {
		String keyword = params.getOrDefault("keyword", "");
		if (keyword.trim().isEmpty()) {
			return XhnServer.fail("请输入关键词");
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject c : newestFirst("complaints")) {
			if (c.getString("title").contains(keyword) || c.getString("content").contains(keyword)) {
				found.add(wen(c));
			}
		}
		return page(found, params.get("page"));
	}

	/** A new complaint to a stored department, of a stored type; the signed-in user, if any, owns it. */
	private JSONObject add(Map<String, String> params) throws JSONException {
		String title = params.getOrDefault("title", "").trim();
		String content = params.getOrDefault("content", "").trim();
		if (title.isEmpty() || content.isEmpty()) {
			return XhnServer.fail("标题和内容不能为空");
		}
		if (find("departments", "gov_id", params.get("gov_id")) == null || find("complaintTypes", "id", params.get("type_id")) == null) {
			return XhnServer.fail("请选择问政部门和类型");
		}
		JSONObject user = user(params);
		String nickname = params.getOrDefault("nickname", "");
		long now = System.currentTimeMillis() / 1000;
		server.items("complaints").put(new JSONObject().put("wid", nextId("complaints", "wid", 8000))
				.put("gov_id", params.get("gov_id")).put("type_id", params.get("type_id"))
				.put("tag_id", params.getOrDefault("tag_id", "")).put("area_id", params.getOrDefault("area_id", "0"))
				.put("title", title).put("content", content).put("nickname", nickname)
				.put("mobile", params.getOrDefault("mobile", "")).put("anonymity", nickname.isEmpty() ? 1 : 0)
				.put("create_time", now).put("update_time", now).put("status", 0).put("hits", 0).put("likes", 0)
				.put("pics", params.getOrDefault("pics", "")).put("uid", user == null ? 0 : user.getInt("uid")));
		return XhnServer.ok("提交成功，请等待部门回复");
	}

	/** A signed-in user's comment under a stored complaint. */
	private JSONObject addPost(Map<String, String> params) throws JSONException {
		JSONObject user = user(params);
		if (user == null) {
			return XhnServer.fail("请先登录");
		}
		String content = params.getOrDefault("content", "").trim();
		if (content.isEmpty() || find("complaints", "wid", params.get("wid")) == null) {
			return XhnServer.fail(content.isEmpty() ? "回复内容不能为空" : "问政不存在");
		}
		server.items("complaintPosts").put(new JSONObject().put("id", nextId("complaintPosts", "id", 0))
				.put("wid", params.get("wid")).put("uid", user.getInt("uid")).put("nickname", user.getString("uname"))
				.put("content", content).put("create_time", System.currentTimeMillis() / 1000));
		return XhnServer.ok("回复成功");
	}

	/** One complaint with its content and the departments' replies as its progress. */
	private JSONObject view(Map<String, String> params) throws JSONException {
		JSONObject c = find("complaints", "wid", params.get("wid"));
		if (c == null) {
			return XhnServer.fail("问政不存在");
		}
		JSONArray progress = new JSONArray();
		for (JSONObject r : all("complaintReplies")) {
			if (r.getString("wid").equals(c.getString("wid"))) {
				progress.put(r);
			}
		}
		return XhnServer.ok("获取成功").put("data", wen(c).put("content", c.getString("content")).put("progress", progress));
	}

	/** The comments under one complaint, oldest first. */
	private JSONObject postList(Map<String, String> params) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject p : all("complaintPosts")) {
			if (p.getString("wid").equals(params.get("wid"))) {
				found.add(p);
			}
		}
		return page(found, params.get("page"));
	}

	/** A department's replies, each with the complaint it answers, newest first. */
	private JSONObject replyList(Map<String, String> params) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject r : newestFirst("complaintReplies")) {
			JSONObject c = find("complaints", "wid", r.getString("wid"));
			if (c != null && matches(params.get("gov_id"), r.getString("gov_id"))) {
				found.add(wen(c).put("content", r.getString("content")).put("id", r.getString("id")).put("action", r.getString("action")));
			}
		}
		return page(found, params.get("page"));
	}

	/** The signed-in user's complaints, newest first. */
	private JSONObject myWen(Map<String, String> params) throws JSONException {
		JSONObject user = user(params);
		if (user == null) {
			return XhnServer.fail("请先登录");
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject c : newestFirst("complaints")) {
			if (c.optInt("uid") == user.getInt("uid")) {
				found.add(wen(c));
			}
		}
		return page(found, params.get("page"));
	}

	/** The signed-in user's comments, newest first, each with its complaint's title. */
	private JSONObject myReply(Map<String, String> params) throws JSONException {
		JSONObject user = user(params);
		if (user == null) {
			return XhnServer.fail("请先登录");
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject p : newestFirst("complaintPosts")) {
			JSONObject c = find("complaints", "wid", p.getString("wid"));
			if (c != null && p.getInt("uid") == user.getInt("uid")) {
				found.add(new JSONObject(p.toString()).put("title", c.getString("title")));
			}
		}
		return page(found, params.get("page"));
	}

	/** The news a department has published, newest first. */
	private JSONObject departmentNews(Map<String, String> params) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject d : all("departmentNews")) {
			JSONObject n = find("news", "ID", d.getString("newsId"));
			if (n != null && matches(params.get("gov_id"), d.getString("gov_id"))) {
				found.add(new JSONObject().put("tid", n.getString("tid")).put("PublishTime", n.getLong("PublishTime"))
						.put("title", n.getString("title")));
			}
		}
		found.sort((a, b) -> Long.compare(b.optLong("PublishTime"), a.optLong("PublishTime")));
		return page(found, params.get("page"));
	}

	/** A complaint as the lists read it, with its department, area, type, tags and counts. */
	private JSONObject wen(JSONObject c) throws JSONException {
		String wid = c.getString("wid");
		JSONObject gov = find("departments", "gov_id", c.getString("gov_id"));
		JSONObject area = find("areas", "id", c.getString("area_id"));
		JSONObject type = find("complaintTypes", "id", c.getString("type_id"));
		StringBuilder tags = new StringBuilder();
		for (String tagId : c.optString("tag_id").split(",")) {
			JSONObject tag = find("hotTags", "tag_id", tagId.trim());
			if (tag != null) {
				tags.append(tags.length() > 0 ? "," : "").append(tag.getString("tag_name"));
			}
		}
		String action = "";
		for (JSONObject r : all("complaintReplies")) {
			if (r.getString("wid").equals(wid)) {
				action = r.getString("action");
			}
		}
		JSONObject w = new JSONObject();
		for (String key : new String[] { "wid", "gov_id", "type_id", "title", "hits", "likes", "nickname", "anonymity",
				"area_id", "create_time", "update_time", "status", "pics" }) {
			w.put(key, c.getString(key));
		}
		return w.put("replays", count("complaintPosts", "wid", wid) + count("complaintReplies", "wid", wid))
				.put("gov_name", gov == null ? "" : gov.getString("gov_name")).put("area_name", area == null ? "" : area.getString("title"))
				.put("type_name", type == null ? "" : type.getString("name")).put("tags", tags.toString()).put("action", action);
	}

	/** The user whose token the request carries, or null. */
	private JSONObject user(Map<String, String> params) throws JSONException {
		String token = params.get("oauth_token");
		return token == null || token.isEmpty() ? null : find("users", "auth", token);
	}

	private static boolean matches(String wanted, String value) {
		return wanted == null || wanted.isEmpty() || "0".equals(wanted) || wanted.equals(value);
	}

	/** One page (from 1; 0 or none is the first) of items, as data.data. */
	private static JSONObject page(List<JSONObject> items, String page) throws JSONException {
		int from = (Math.max(1, page == null || page.isEmpty() ? 1 : Integer.parseInt(page)) - 1) * PAGE_SIZE;
		JSONArray data = new JSONArray();
		for (int i = from; i < items.size() && i < from + PAGE_SIZE; i++) {
			data.put(items.get(i));
		}
		return XhnServer.ok("获取成功").put("data", new JSONObject().put("data", data));
	}

	private List<JSONObject> all(String kind) throws JSONException {
		JSONArray items = server.items(kind);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; items != null && i < items.length(); i++) {
			list.add(items.getJSONObject(i));
		}
		return list;
	}

	private List<JSONObject> newestFirst(String kind) throws JSONException {
		List<JSONObject> list = all(kind);
		list.sort((a, b) -> Long.compare(b.optLong("create_time"), a.optLong("create_time")));
		return list;
	}

	private JSONObject find(String kind, String key, String value) throws JSONException {
		for (JSONObject item : all(kind)) {
			if (item.optString(key).equals(value)) {
				return item;
			}
		}
		return null;
	}

	private int count(String kind, String key, String value) {
		try {
			int n = 0;
			for (JSONObject item : all(kind)) {
				for (String v : item.optString(key).split(",")) {
					n += v.trim().equals(value) ? 1 : 0;
				}
			}
			return n;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private int nextId(String kind, String key, int least) throws JSONException {
		int id = least;
		for (JSONObject item : all(kind)) {
			id = Math.max(id, item.getInt(key));
		}
		return id + 1;
	}
}
