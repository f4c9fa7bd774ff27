package server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server stand-in's endpoints for the xiangying section (home, categories, lists, an item's detail
 * by wxhnpush.php's get_news_content, likes) and the
 * leaders section (directory, a leader's or the section's news, a leader's introduction), all
 * computed from the store: "xiangyingClasses", "xiangying", "leaders" and "news" (a news item's
 * "leader" names its leader; a leader's "column" names the section's news column).
 */
final class XiangApi {

	private final XhnServer server;

	private XiangApi(XhnServer server) {
		this.server = server;
	}

	static void register(XhnServer server) {
		XiangApi api = new XiangApi(server);
		server.route("wxhnpush.php?action=get_xiangyin_main", params -> api.xiangyingHome());
		server.route("wxhnpush.php?action=get_xiangyin_class", params -> api.xiangyingClasses());
		server.route("wxhnpush.php?action=get_xiangyin_list", params -> api.xiangyingList(params.get("classid"),
				Integer.parseInt(params.get("page")), Integer.parseInt(params.get("size"))));
		server.route("wxhnpush.php?action=get_news_content", params -> api.xiangyingContent(params.get("id"), params.get("oauth_token")));
		server.route("wxhnpush.php?action=set_xiangyin_zan", params -> api.xiangyingZan(params.get("id"), params.get("oauth_token")));
		server.route("wxhnpush.php?action=get_leader_index", params -> api.leaderIndex());
		server.route("wxhnpush.php?action=get_leader_list", params -> api.leaderNews(params.get("ID"),
				Integer.parseInt(params.get("limit")), Integer.parseInt(params.get("page"))));
		server.route("wxhnpush.php?action=get_leader_info", params -> api.leaderInfo(params.get("id")));
	}

	/** A category's items, newest first. */
	private List<JSONObject> xiangyingOf(String classId) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray items = server.items("xiangying");
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).getString("ClassID").equals(classId)) {
				list.add(items.getJSONObject(i));
			}
		}
		list.sort((a, b) -> Long.compare(b.optLong("PublishTime"), a.optLong("PublishTime")));
		return list;
	}

	private String className(String classId) throws JSONException {
		JSONArray classes = server.items("xiangyingClasses");
		for (int i = 0; i < classes.length(); i++) {
			if (classes.getJSONObject(i).getString("keys").equals(classId)) {
				return classes.getJSONObject(i).getString("values");
			}
		}
		return "";
	}

	/** Home: heads are the items marked "head"; one entry per category shows its newest item. */
	private JSONObject xiangyingHome() throws JSONException {
		JSONArray heads = new JSONArray();
		JSONArray items = server.items("xiangying");
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			if (item.optInt("head") == 1) {
				heads.put(new JSONObject().put("ID", item.getString("ID")).put("Title", item.getString("Title"))
						.put("PicUrl", server.absolute(item.getString("PicUrl"))).put("absContent", item.getString("Title"))
						.put("IsNews", 1).put("channel", item.getInt("ClassID")).put("DID", item.getString("ID"))
						.put("ClassCn", className(item.getString("ClassID"))));
			}
		}
		JSONArray data = new JSONArray();
		JSONArray classes = server.items("xiangyingClasses");
		for (int i = 0; i < classes.length(); i++) {
			JSONObject type = classes.getJSONObject(i);
			List<JSONObject> list = xiangyingOf(type.getString("keys"));
			if (!list.isEmpty()) {
				data.put(new JSONObject().put("ID", type.getString("keys")).put("Title", type.getString("values"))
						.put("PicUrl", server.absolute(list.get(0).getString("PicUrl")))
						.put("absContent", list.get(0).getString("Title")).put("Url", "").put("type", 0)
						.put("channel", type.getInt("keys")));
			}
		}
		return XhnServer.ok("获取成功").put("arr", heads).put("data", data);
	}

	private JSONObject xiangyingClasses() throws JSONException {
		return XhnServer.ok("获取成功").put("data", server.items("xiangyingClasses"));
	}

	/** One page (0-based) of a category; lasttime is the newest item's time. */
	private JSONObject xiangyingList(String classId, int page, int size) throws JSONException {
		List<JSONObject> list = xiangyingOf(classId);
		JSONArray value = new JSONArray();
		for (int i = page * size; i < Math.min(list.size(), (page + 1) * size); i++) {
			JSONObject item = list.get(i);
			value.put(new JSONObject().put("ID", item.getString("ID")).put("Title", item.getString("Title"))
					.put("ClassID", classId).put("ClassCn", className(classId)).put("add", item.getString("add"))
					.put("avator", server.absolute(item.getString("avator"))).put("PublishTime", item.getString("PublishTime"))
					.put("support", item.getString("support")).put("vhits", item.getString("vhits"))
					.put("IsAtlas", item.getInt("IsAtlas")).put("PicUrl", server.absolute(item.getString("PicUrl")))
					.put("Url", server.absolute(item.getString("Url"))).put("width", 640).put("height", 360));
		}
		long lastTime = list.isEmpty() ? 0 : list.get(0).getLong("PublishTime");
		return XhnServer.ok(value.length() > 0 ? "获取成功" : "暂无内容").put("lasttime", lastTime)
				.put("data", new JSONObject().put("value", value));
	}

	/** The stored xiangying item with this ID, or null. */
	private JSONObject xiangyingItem(String id) throws JSONException {
		JSONArray items = server.items("xiangying");
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).getString("ID").equals(id)) {
				return items.getJSONObject(i);
			}
		}
		return null;
	}

	/** An item as a detail: its likes (support), and issupport 1 when the signed-in caller has liked it. */
	private JSONObject xiangyingContent(String id, String token) throws JSONException {
		JSONObject item = xiangyingItem(id);
		if (item == null) {
			return XhnServer.fail("新闻不存在或已删除");
		}
		JSONObject likedBy = item.optJSONObject("likedBy");
		JSONObject data = new JSONObject().put("ID", item.getInt("ID")).put("ClassID", item.getString("ClassID"))
				.put("title", item.getString("Title")).put("Editor", "").put("Author", item.getString("add"))
				.put("PublishTime", item.getInt("PublishTime")).put("ClassCn", className(item.getString("ClassID")))
				.put("absContent", item.getString("Title")).put("IsPic", "1").put("pic", server.absolute(item.getString("PicUrl")))
				.put("Url", server.absolute(item.getString("Url")))
				.put("Content", Base64.getEncoder().encodeToString(item.getString("Content").getBytes(StandardCharsets.UTF_8)))
				.put("support", item.getString("support")).put("issupport", likedBy != null && likedBy.has(token) ? 1 : 0);
		return XhnServer.ok("获取成功").put("data", data);
	}

	/** A like counted; a signed-in user's is kept under his token (likedBy), which the detail reads. */
	private JSONObject xiangyingZan(String id, String token) throws JSONException {
		JSONObject item = xiangyingItem(id);
		if (item == null) {
			return XhnServer.fail("内容不存在");
		}
		item.put("support", item.getInt("support") + 1);
		if (token != null && !token.isEmpty()) {
			item.put("likedBy", item.has("likedBy") ? item.getJSONObject("likedBy").put(token, 1) : new JSONObject().put(token, 1));
		}
		return XhnServer.ok("点赞成功");
	}

	/** News of a leader (his ID) or of the section (a leader's column), newest first. */
	private List<JSONObject> leaderNewsOf(String id) throws JSONException {
		List<String> leaderIds = new ArrayList<String>();
		JSONArray leaders = server.items("leaders");
		for (int i = 0; i < leaders.length(); i++) {
			JSONObject leader = leaders.getJSONObject(i);
			if (leader.getString("ID").equals(id) || leader.optString("column").equals(id)) {
				leaderIds.add(leader.getString("ID"));
			}
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray news = server.items("news");
		for (int i = 0; i < news.length(); i++) {
			if (leaderIds.contains(news.getJSONObject(i).optString("leader"))) {
				list.add(news.getJSONObject(i));
			}
		}
		list.sort((a, b) -> Long.compare(b.optLong("PublishTime"), a.optLong("PublishTime")));
		return list;
	}

	private JSONObject newsRow(JSONObject news) throws JSONException {
		return new JSONObject().put("ID", news.getString("ID")).put("DID", news.getString("tid"))
				.put("title", news.getString("title")).put("ClassID", news.getString("ClassID"))
				.put("ClassCn", news.getString("ClassCn")).put("absContent", news.getString("absContent"))
				.put("PublishTime", news.getLong("PublishTime")).put("IsPic", news.getString("IsPic"))
				.put("IsAtlas", news.getInt("IsAtlas")).put("Statusdirect", "").put("IsBigPic", news.getInt("IsBigPic"))
				.put("BigPic", server.absolute(news.getString("pic"))).put("pic", server.absolute(news.getString("pic")))
				.put("Url", server.absolute(news.getString("Url")));
	}

	/** Directory: every leader, his news as the text of a JSON array in "related". */
	private JSONObject leaderIndex() throws JSONException {
		JSONArray data = new JSONArray();
		JSONArray leaders = server.items("leaders");
		for (int i = 0; i < leaders.length(); i++) {
			JSONObject leader = leaders.getJSONObject(i);
			JSONArray related = new JSONArray();
			for (JSONObject news : leaderNewsOf(leader.getString("ID"))) {
				related.put(newsRow(news));
			}
			data.put(new JSONObject().put("ID", leader.getString("ID")).put("Title", leader.getString("Title"))
					.put("absContent", leader.getString("absContent")).put("PicUrl", server.absolute(leader.getString("PicUrl")))
					.put("KeyWords", leader.getString("KeyWords")).put("related", related.toString())
					.put("ClassID", leader.getString("ClassID")));
		}
		return XhnServer.ok("获取成功").put("data", data);
	}

	/** One page (0-based) of a leader's or the section's news. */
	private JSONObject leaderNews(String id, int limit, int page) throws JSONException {
		List<JSONObject> list = leaderNewsOf(id);
		JSONArray value = new JSONArray();
		for (int i = page * limit; i < Math.min(list.size(), (page + 1) * limit); i++) {
			value.put(newsRow(list.get(i)));
		}
		long lastTime = list.isEmpty() ? 0 : list.get(0).getLong("PublishTime");
		return XhnServer.ok("获取成功").put("lasttime", lastTime).put("data",
				new JSONObject().put("totalpages", (list.size() + limit - 1) / limit).put("value", value));
	}

	/** A leader's introduction, in the detail's shape; the protocol sends Content in Base64. */
	private JSONObject leaderInfo(String id) throws JSONException {
		JSONArray leaders = server.items("leaders");
		for (int i = 0; i < leaders.length(); i++) {
			JSONObject leader = leaders.getJSONObject(i);
			if (leader.getString("ID").equals(id)) {
				String content = Base64.getEncoder().encodeToString(leader.getString("Content").getBytes(StandardCharsets.UTF_8));
				return XhnServer.ok("获取成功").put("data", new JSONObject().put("ID", leader.getString("ID"))
						.put("ClassID", leader.getString("ClassID")).put("title", leader.getString("Title"))
						.put("Content", content).put("Editor", "").put("Author", "").put("PublishTime", 0)
						.put("ClassCn", "").put("flag", 0).put("ClassStore", 0).put("absContent", leader.getString("absContent"))
						.put("isStore", 0).put("IsPic", "1").put("pic", server.absolute(leader.getString("PicUrl")))
						.put("zt", "0").put("Url", ""));
			}
		}
		return XhnServer.fail("领导信息不存在");
	}
}
