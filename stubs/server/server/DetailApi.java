package server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Article endpoints of the server stand-in: a news item's detail (NewsRepository: news and topic
 * news) with its gallery, pictures, related news, recommendations and latest comments; the comment
 * list (CommentListLoader) and comment posting (CommentSubmitter), which stores the comment under
 * the news item whose tid it names. A xiangying item's detail (get_news_content) is XiangApi's.
 */
final class DetailApi {

	private final XhnServer server;

	private DetailApi(XhnServer server) {
		this.server = server;
	}

	static void register(XhnServer server) {
		DetailApi api = new DetailApi(server);
		server.route("/api/news/getcontent", api::content);
		server.route("/api/topicnews/getcontent", api::content);
		server.route("wxhnpush.php?action=get_news_reply", api::commentList);
		server.route("bbsapi/wxhn_commit.php", api::postComment);
	}

	private JSONObject findNews(String key, String value) throws JSONException {
		JSONArray news = server.items("news");
		for (int i = 0; i < news.length(); i++) {
			if (news.getJSONObject(i).getString(key).equals(value)) {
				return news.getJSONObject(i);
			}
		}
		return null;
	}

	/** The stored comments of one news item, newest first. */
	private List<JSONObject> commentsOf(String newsId) throws JSONException {
		JSONArray comments = server.items("comments");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = comments.length() - 1; i >= 0; i--) {
			if (comments.getJSONObject(i).getString("newsId").equals(newsId)) {
				list.add(comments.getJSONObject(i));
			}
		}
		return list;
	}

	/**
	 * The detail: Content is Base64 of the HTML by protocol, each stored picture (IMG) marked in it by
	 * its ref; related news are those of its column, the recommendations (relatad, JSON text) the
	 * pictured news of other columns.
	 */
	private JSONObject content(Map<String, String> params) throws JSONException {
		JSONObject news = findNews("ID", params.get("id"));
		if (news == null) {
			return XhnServer.fail("新闻不存在或已删除");
		}
		JSONObject data = new JSONObject().put("ID", news.getInt("ID")).put("ClassID", news.getString("ClassID"))
				.put("title", news.getString("title")).put("Editor", news.getString("Editor"))
				.put("Author", news.getString("Author")).put("PublishTime", news.getInt("PublishTime"))
				.put("ClassCn", news.getString("ClassCn")).put("absContent", news.getString("absContent"))
				.put("IsPic", news.getString("IsPic")).put("pic", server.absolute(news.getString("pic")))
				.put("Url", server.absolute(news.getString("Url"))).put("isreply", 1)
				.put("Content", Base64.getEncoder().encodeToString(news.getString("Content").getBytes(StandardCharsets.UTF_8)));
		JSONArray tuji = news.optJSONArray("tuji");
		if (tuji != null) {
			JSONArray pictures = new JSONArray();
			for (int i = 0; i < tuji.length(); i++) {
				JSONObject t = new JSONObject(tuji.getJSONObject(i).toString());
				pictures.put(t.put("ImageUrl", server.absolute(t.getString("ImageUrl"))));
			}
			data.put("tnum", pictures.length()).put("tuji", pictures);
		}
		JSONArray images = news.optJSONArray("IMG");
		if (images != null) {
			JSONArray pictures = new JSONArray();
			for (int i = 0; i < images.length(); i++) {
				JSONObject p = new JSONObject(images.getJSONObject(i).toString()).put("id", i + 1).put("ref", "<!--IMG#" + i + "-->");
				pictures.put(p.put("url", server.absolute(p.getString("url"))));
			}
			data.put("IMG", pictures);
		}
		JSONArray related = new JSONArray();
		JSONArray relatad = new JSONArray();
		JSONArray all = server.items("news");
		for (int i = 0; i < all.length() && related.length() < 3; i++) {
			JSONObject n = all.getJSONObject(i);
			if (n.getString("ClassID").equals(news.getString("ClassID")) && n.getInt("ID") != news.getInt("ID")) {
				related.put(new JSONObject().put("ID", n.getInt("ID")).put("IsAtlas", n.getInt("IsAtlas"))
						.put("title", n.getString("title")).put("Url", server.absolute(n.getString("Url")))
						.put("pic", server.absolute(n.getString("pic"))));
			}
			if (!n.getString("ClassID").equals(news.getString("ClassID")) && !n.getString("pic").isEmpty() && relatad.length() < 3) {
				relatad.put(new JSONObject().put("url", server.absolute(n.getString("Url"))).put("status", 1).put("title", n.getString("title"))
						.put("text", n.getString("absContent")).put("img", server.absolute(n.getString("pic"))));
			}
		}
		JSONArray comment = new JSONArray();
		for (JSONObject c : commentsOf(news.getString("ID"))) {
			if (comment.length() < 5) {
				comment.put(new JSONObject().put("id", c.getInt("id")).put("author", c.getString("author"))
						.put("dateline", c.getLong("dateline")).put("avatar", server.absolute(c.getString("avatar")))
						.put("content", c.getString("content")));
			}
		}
		return XhnServer.ok("获取成功").put("relatad", relatad.toString()).put("data", data.put("related", related).put("comment", comment));
	}

	/** One page (0-based, limit a page) of a news item's comments, newest first, and their total. */
	private JSONObject commentList(Map<String, String> params) throws JSONException {
		List<JSONObject> comments = commentsOf(params.get("aid"));
		int limit = Integer.parseInt(params.getOrDefault("limit", "10"));
		int page = Integer.parseInt(params.getOrDefault("page", "0"));
		JSONArray posts = new JSONArray();
		for (int i = page * limit; i < comments.size() && i < (page + 1) * limit; i++) {
			JSONObject c = comments.get(i);
			posts.put(new JSONObject().put("tid", c.getString("id")).put("content", c.getString("content"))
					.put("dateline", c.getLong("dateline")).put("author", c.getString("author"))
					.put("authorid", c.getString("authorid")).put("avatar", server.absolute(c.getString("avatar"))));
		}
		return XhnServer.ok("获取成功").put("data", new JSONObject().put("total", comments.size()).put("posts", posts));
	}

	/** A comment on the news item with this tid, by the signed-in user or, without one, a guest. */
	private JSONObject postComment(Map<String, String> params) throws JSONException {
		String content = params.get("content");
		if (content == null || content.trim().isEmpty()) {
			return XhnServer.fail("评论内容不能为空");
		}
		JSONObject news = findNews("tid", params.get("tid"));
		if (news == null) {
			return XhnServer.fail("新闻不存在或已删除");
		}
		JSONObject author = new JSONObject().put("uid", 0).put("uname", "新芙蓉网友").put("photo", "");
		JSONArray users = server.items("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString("auth").equals(params.get("oauth_token"))) {
				author = users.getJSONObject(i);
			}
		}
		JSONArray comments = server.items("comments");
		int id = 0;
		for (int i = 0; i < comments.length(); i++) {
			id = Math.max(id, comments.getJSONObject(i).getInt("id"));
		}
		comments.put(new JSONObject().put("id", id + 1).put("newsId", news.getInt("ID")).put("author", author.getString("uname"))
				.put("authorid", author.getInt("uid")).put("avatar", author.getString("photo")).put("content", content.trim())
				.put("dateline", System.currentTimeMillis() / 1000));
		return XhnServer.ok("评论成功");
	}
}
