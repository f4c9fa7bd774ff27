package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Topic endpoints of the server stand-in: a topic's index (ZhuantiLoader) with its tags and the
 * first items of each, and a tag's items page by page (NewsListLoader, topic news). A tag's items
 * are the stored news items whose ClassID is the tag's ID, newest first.
 */
final class TopicApi {

	private static final int SHOWN_PER_TAG = 5;
	private static final int PAGE_SIZE = 10;

	private final XhnServer server;

	private TopicApi(XhnServer server) {
		this.server = server;
	}

	static void register(XhnServer server) {
		TopicApi api = new TopicApi(server);
		server.route("/api/topicnews/index", api::index);
		server.route("/api/topicnews/getlist", api::tagList);
	}

	private List<JSONObject> itemsOf(String tagId) throws JSONException {
		JSONArray news = server.items("news");
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (int i = 0; i < news.length(); i++) {
			if (news.getJSONObject(i).getString("ClassID").equals(tagId)) {
				items.add(news.getJSONObject(i));
			}
		}
		items.sort((a, b) -> Long.compare(b.optLong("PublishTime"), a.optLong("PublishTime")));
		return items;
	}

	/** One item as the topic page and the news list read it. */
	private JSONObject item(JSONObject news) throws JSONException {
		JSONObject item = new JSONObject().put("ID", news.getInt("ID")).put("tid", news.getInt("tid"))
				.put("ClassID", news.getString("ClassID")).put("ClassCn", news.getString("ClassCn"))
				.put("title", news.getString("title")).put("absContent", news.getString("absContent"))
				.put("PublishTime", news.getLong("PublishTime")).put("IsPic", news.getString("IsPic"))
				.put("IsAtlas", news.getInt("IsAtlas")).put("IsBigPic", news.getInt("IsBigPic"))
				.put("pic", server.absolute(news.getString("pic"))).put("Url", server.absolute(news.getString("Url")));
		JSONArray tuji = news.optJSONArray("tuji");
		JSONArray pictures = new JSONArray();
		for (int i = 0; tuji != null && i < tuji.length(); i++) {
			pictures.put(new JSONObject().put("ImageUrl", server.absolute(tuji.getJSONObject(i).getString("ImageUrl"))));
		}
		return item.put("tnum", pictures.length()).put("tuji", pictures);
	}

	/** The topic named by classid: its tags, and each tag's count and first items. */
	private JSONObject index(Map<String, String> params) throws JSONException {
		JSONArray topics = server.items("topics");
		for (int i = 0; i < topics.length(); i++) {
			JSONObject topic = topics.getJSONObject(i);
			if (!topic.getString("classid").equals(params.get("classid"))) {
				continue;
			}
			JSONArray tags = topic.getJSONArray("tags");
			JSONArray data = new JSONArray();
			for (int t = 0; t < tags.length(); t++) {
				List<JSONObject> items = itemsOf(tags.getJSONObject(t).getString("ID"));
				JSONArray shown = new JSONArray();
				for (int n = 0; n < items.size() && n < SHOWN_PER_TAG; n++) {
					shown.put(item(items.get(n)));
				}
				data.put(new JSONObject().put("ID", tags.getJSONObject(t).getString("ID"))
						.put("Cnt", String.valueOf(items.size())).put("data", shown));
			}
			return XhnServer.ok("获取成功").put("data", new JSONObject().put("id", topic.getInt("id"))
					.put("title", topic.getString("title")).put("picurl", server.absolute(topic.getString("picurl")))
					.put("descriptions", topic.getString("descriptions")).put("url", server.absolute(topic.getString("url")))
					.put("tag", tags).put("data", data));
		}
		return XhnServer.fail("专题不存在");
	}

	/** One page (1-based, as the list sends it) of a tag's items, and the number of pages. */
	private JSONObject tagList(Map<String, String> params) throws JSONException {
		List<JSONObject> items = itemsOf(String.valueOf(params.get("classid")));
		int page = Integer.parseInt(params.getOrDefault("page", "1"));
		JSONArray data = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < items.size() && i < page * PAGE_SIZE; i++) {
			data.put(item(items.get(i)));
		}
		return XhnServer.ok("获取成功").put("data", new JSONObject()
				.put("totalpages", (items.size() + PAGE_SIZE - 1) / PAGE_SIZE).put("data", data));
	}
}
