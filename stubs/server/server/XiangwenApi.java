/*
 * Answers the forum's operations, each routed by its op query value, from the XhnServer's stored
 * posts, postComments and forumAreas lists. Post lists keep the stored posts that pass a filter,
 * sort them newest first by their time in seconds, and cut one page with page, whose index starts
 * at 0 for list and myts but at 1 for noteList, jianbao and search. The comment, post and like
 * handlers, and view's view count, change the stored objects in place, so later answers show the
 * change. Picture uploads append each chunk to the bytes kept under /upload/<FileName>.jpg and may
 * trim the joined bytes at the start offset.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the citizen forum's endpoints (xiangwen), part of the server stand-in: the forum's
 * path is hidden, so each operation is routed on its op parameter. Posts ("posts"), their comments
 * ("postComments") and the forum's areas ("forumAreas") come from the store; lists page through the
 * posts newest first, a written post, comment or like is stored and shows in later answers, and an
 * uploaded picture is put together from its chunks and served at the address it is answered with.
 */
final class XiangwenApi {

	/** The names of the post types (cid), as the app's type list shows them. */
	private static final Map<String, String> TYPES = Map.of("1", "投诉", "2", "咨询", "3", "建议", "100", "单位回复",
			"103", "记者行动", "113", "每周简报");

	private final XhnServer server;

	private XiangwenApi(XhnServer server) {
		this.server = server;
	}

	static void register(XhnServer server) {
		XiangwenApi api = new XiangwenApi(server);
		server.route("?op=index", api::index);
		server.route("?op=list", api::list);
		server.route("?op=noteList", api::noteList);
		server.route("?op=jianbao", api::jianbao);
		server.route("?op=search", api::search);
		server.route("?op=view", api::view);
		server.route("?op=cmts", api::comments);
		server.route("?op=addcmt", api::addComment);
		server.route("?op=zan", api::zan);
		server.route("?op=areas", api::areas);
		server.route("?op=myts", api::myTopics);
		server.route("?op=mycmts", api::myComments);
		server.route("?op=addts", api::addTopic);
		server.route("?op=uppic", api::uploadPicture);
	}

	/** Home feed: the five newest posts. */
	private JSONObject index(Map<String, String> params) throws JSONException {
		return XhnServer.ok("获取成功").put("data", new JSONObject().put("two", page(posts(p -> true), 0, 5)));
	}

	/** Posts of one type (cid, "" for all) and area ("" or "0" for all); page counts from 0. */
	private JSONObject list(Map<String, String> params) throws JSONException {
		String cid = params.getOrDefault("cid", "");
		String area = params.getOrDefault("area", "");
		List<JSONObject> posts = posts(p -> (cid.isEmpty() || cid.equals(p.optString("cid")))
				&& (area.isEmpty() || area.equals("0") || area.equals(p.optString("area"))));
		return XhnServer.ok("获取成功").put("data", page(posts, number(params, "page"), number(params, "limit")));
	}

	/** Posts of one type (cid); page counts from 1. */
	private JSONObject noteList(Map<String, String> params) throws JSONException {
		String cid = params.getOrDefault("cid", "");
		return XhnServer.ok("获取成功").put("data",
				page(posts(p -> cid.equals(p.optString("cid"))), number(params, "page") - 1, number(params, "limit")));
	}

	/** The weekly briefs (type 113); page counts from 1. */
	private JSONObject jianbao(Map<String, String> params) throws JSONException {
		return XhnServer.ok("获取成功").put("data",
				page(posts(p -> "113".equals(p.optString("cid"))), number(params, "page") - 1, number(params, "limit")));
	}

	/** Posts whose title or content holds the keyword, ten a page; page counts from 1. */
	private JSONObject search(Map<String, String> params) throws JSONException {
		String keyword = params.getOrDefault("keyword", "");
		List<JSONObject> posts = posts(p -> !keyword.isEmpty()
				&& (p.optString("title").contains(keyword) || p.optString("content").contains(keyword)));
		return XhnServer.ok("搜索成功").put("data", page(posts, number(params, "page") - 1, 10));
	}

	/** One post with its text; each view counts. */
	private JSONObject view(Map<String, String> params) throws JSONException {
		JSONObject p = post(params.get("id"));
		if (p == null) {
			return XhnServer.fail("该内容不存在或已删除");
		}
		p.put("views", p.optInt("views") + 1);
		JSONArray imgs = p.optJSONArray("imgs");
		List<String> urls = new ArrayList<String>();
		for (int i = 0; imgs != null && i < imgs.length(); i++) {
			urls.add(server.absolute(imgs.getJSONObject(i).getString("url")));
		}
		String content = p.optString("content");
		JSONObject detail = new JSONObject().put("id", p.getInt("id")).put("title", p.optString("title"))
				.put("content", content).put("author", p.optString("author")).put("time", p.optString("time"))
				.put("format_time", time(p.optLong("time"))).put("views", p.getInt("views")).put("zan", p.optInt("zan"))
				.put("url", server.baseUrl + "/page/xw-" + p.getInt("id") + ".html").put("isNews", p.optInt("isNews"))
				.put("share_desc", content.length() > 40 ? content.substring(0, 40) : content)
				.put("share_img", urls.isEmpty() ? "" : urls.get(0)).put("category", typeName(p))
				.put("imgs", String.join(",", urls)).put("offical", p.optString("offical"))
				.put("location", p.optString("location")).put("cmts_num", String.valueOf(comments(p.getInt("id")).size()))
				.put("cmts", "");
		return XhnServer.ok("获取成功").put("data", detail);
	}

	/** A post's comments, newest first, page counting from 0. */
	private JSONObject comments(Map<String, String> params) throws JSONException {
		JSONArray data = new JSONArray();
		List<JSONObject> comments = comments(number(params, "id"));
		int limit = number(params, "limit");
		for (int i = number(params, "page") * limit; i >= 0 && i < comments.size() && data.length() < limit; i++) {
			JSONObject c = comments.get(i);
			data.put(new JSONObject().put("id", c.getInt("id")).put("content", c.getString("content"))
					.put("time", c.getLong("time")).put("author", c.getString("author")));
		}
		return XhnServer.ok("获取成功").put("data", data);
	}

	/** Stores a comment under its post. */
	private JSONObject addComment(Map<String, String> params) throws JSONException {
		JSONObject p = post(params.get("id"));
		String content = params.getOrDefault("content", "").trim();
		if (p == null) {
			return XhnServer.fail("该内容不存在或已删除");
		}
		if (content.isEmpty()) {
			return XhnServer.fail("评论内容不能为空");
		}
		JSONArray all = server.items("postComments");
		String name = params.getOrDefault("name", "");
		all.put(new JSONObject().put("id", all.length() + 1).put("postId", p.getInt("id")).put("isNews", p.optInt("isNews"))
				.put("uid", number(params, "uid")).put("device_id", params.getOrDefault("device_id", ""))
				.put("author", name.isEmpty() ? "网友" : name).put("content", content).put("time", now())
				.put("location", params.getOrDefault("location", "")));
		return XhnServer.ok("评论成功");
	}

	/** A like: the post's count goes up by one; data is the new count. */
	private JSONObject zan(Map<String, String> params) throws JSONException {
		JSONObject p = post(params.get("id"));
		if (p == null) {
			return XhnServer.fail("该内容不存在或已删除");
		}
		p.put("zan", p.optInt("zan") + 1);
		return XhnServer.ok("点赞成功").put("data", p.getInt("zan"));
	}

	private JSONObject areas(Map<String, String> params) throws JSONException {
		return XhnServer.ok("获取成功").put("data", new JSONArray(server.items("forumAreas").toString()));
	}

	/** The posts of the asking user (uid, or the device when no one is signed in); page from 0. */
	private JSONObject myTopics(Map<String, String> params) throws JSONException {
		return XhnServer.ok("获取成功").put("data",
				page(posts(p -> mine(p, params)), number(params, "page"), number(params, "limit")));
	}

	/** The comments of the asking user, each with its post; page from 0. */
	private JSONObject myComments(Map<String, String> params) throws JSONException {
		JSONArray all = server.items("postComments");
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject c = all.getJSONObject(i);
			if (mine(c, params) && post(c.getString("postId")) != null) {
				mine.add(c);
			}
		}
		JSONArray data = new JSONArray();
		int limit = number(params, "limit");
		for (int i = number(params, "page") * limit; i >= 0 && i < mine.size() && data.length() < limit; i++) {
			JSONObject c = mine.get(i);
			JSONObject p = post(c.getString("postId"));
			data.put(new JSONObject().put("id", p.getInt("id")).put("isNews", p.optInt("isNews"))
					.put("title", p.optString("title")).put("content", c.getString("content"))
					.put("time", c.getLong("time")).put("format_time", time(c.getLong("time")))
					.put("views", p.optInt("views")).put("location", c.optString("location")).put("zan", p.optInt("zan"))
					.put("bbs_uid", c.optInt("uid")).put("device_id", c.optString("device_id")));
		}
		return XhnServer.ok("获取成功").put("data", data);
	}

	/** Stores a written post with the pictures uploaded for it (img1..imgN). */
	private JSONObject addTopic(Map<String, String> params) throws JSONException {
		String cid = params.getOrDefault("cid", "");
		String content = params.getOrDefault("content", "").trim();
		if (!Arrays.asList("1", "2", "3").contains(cid)) {
			return XhnServer.fail("请选择发布类型");
		}
		if (content.isEmpty()) {
			return XhnServer.fail("请填写内容");
		}
		String title = params.getOrDefault("title", "").trim();
		JSONArray imgs = new JSONArray();
		for (int i = 1; params.containsKey("img" + i); i++) {
			imgs.put(new JSONObject().put("url", params.get("img" + i)));
		}
		JSONArray posts = server.items("posts");
		int id = 3000;
		for (int i = 0; i < posts.length(); i++) {
			id = Math.max(id, posts.getJSONObject(i).getInt("id"));
		}
		String name = params.getOrDefault("tname", "");
		posts.put(new JSONObject().put("id", id + 1).put("isNews", 0).put("cid", Integer.parseInt(cid))
				.put("cat_name", TYPES.get(cid)).put("area", number(params, "area"))
				.put("title", title.isEmpty() ? content.substring(0, Math.min(20, content.length())) : title)
				.put("content", content).put("author", name.isEmpty() ? "网友" : name).put("uid", number(params, "uid"))
				.put("device_id", params.getOrDefault("device_id", "")).put("mobile", params.getOrDefault("mobile", ""))
				.put("danwei", params.getOrDefault("danwei", "")).put("address", params.getOrDefault("address", ""))
				.put("time", now()).put("views", 0).put("zan", 0).put("location", params.getOrDefault("location", ""))
				.put("imgs", imgs));
		return XhnServer.ok("发布成功");
	}

	/**
	 * One chunk of a picture: the chunks of one FileName are joined in order, and "start" is the
	 * end offset of this chunk, so the picture is cut there (a chunk may be padded to its buffer).
	 */
	private JSONObject uploadPicture(Map<String, String> params) throws JSONException {
		String name = params.getOrDefault("FileName", "");
		byte[] chunk = params.getOrDefault("body", "").getBytes(StandardCharsets.ISO_8859_1);
		if (name.isEmpty() || chunk.length == 0) {
			return new JSONObject().put("status", 0).put("message", "上传失败");
		}
		String path = "/upload/" + name + ".jpg";
		byte[] before = server.files.getOrDefault(path, new byte[0]);
		byte[] joined = Arrays.copyOf(before, before.length + chunk.length);
		System.arraycopy(chunk, 0, joined, before.length, chunk.length);
		int end = number(params, "start");
		server.files.put(path, end > 0 && end < joined.length ? Arrays.copyOf(joined, end) : joined);
		return new JSONObject().put("status", 1).put("imgPath", server.baseUrl + path);
	}

	/** The stored posts that pass the filter, newest first. */
	private List<JSONObject> posts(Predicate<JSONObject> filter) throws JSONException {
		JSONArray all = server.items("posts");
		List<JSONObject> posts = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			if (filter.test(all.getJSONObject(i))) {
				posts.add(all.getJSONObject(i));
			}
		}
		posts.sort((a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
		return posts;
	}

	/** One page of posts in the list shape the app's loaders read. */
	private JSONArray page(List<JSONObject> posts, int page, int limit) throws JSONException {
		JSONArray data = new JSONArray();
		for (int i = page * limit; i >= 0 && i < posts.size() && data.length() < limit; i++) {
			JSONObject p = posts.get(i);
			JSONArray imgs = new JSONArray();
			JSONArray stored = p.optJSONArray("imgs");
			for (int j = 0; stored != null && j < stored.length(); j++) {
				imgs.put(new JSONObject().put("url", server.absolute(stored.getJSONObject(j).getString("url"))));
			}
			data.put(new JSONObject().put("id", p.getInt("id")).put("isNews", p.optInt("isNews"))
					.put("title", p.optString("title")).put("descs", p.optString("content")).put("time", p.optLong("time"))
					.put("format_time", time(p.optLong("time"))).put("views", p.optInt("views"))
					.put("cat_name", typeName(p)).put("IsAtlas", 0).put("location", p.optString("location"))
					.put("zan", p.optInt("zan")).put("pushTitle", p.optString("title")).put("imgs", imgs)
					.put("cid", p.optString("cid")).put("area", p.optInt("area")));
		}
		return data;
	}

	private JSONObject post(String id) throws JSONException {
		JSONArray all = server.items("posts");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).optString("id").equals(id)) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	/** The comments under one post, newest first. */
	private List<JSONObject> comments(int postId) throws JSONException {
		JSONArray all = server.items("postComments");
		List<JSONObject> comments = new ArrayList<JSONObject>();
		for (int i = all.length() - 1; i >= 0; i--) {
			if (all.getJSONObject(i).getInt("postId") == postId) {
				comments.add(all.getJSONObject(i));
			}
		}
		return comments;
	}

	/** Written by the asking user: the same uid when one is given, else the same device. */
	private static boolean mine(JSONObject item, Map<String, String> params) {
		String uid = params.getOrDefault("uid", "");
		return uid.isEmpty() || uid.equals("0") ? item.optString("device_id").equals(params.get("device_id"))
				: uid.equals(item.optString("uid"));
	}

	private static String typeName(JSONObject post) {
		String name = TYPES.get(post.optString("cid"));
		return name == null ? post.optString("cat_name") : name;
	}

	private static int number(Map<String, String> params, String name) {
		try {
			return Integer.parseInt(params.getOrDefault(name, "0").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static String time(long seconds) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		return format.format(new Date(seconds * 1000));
	}
}
