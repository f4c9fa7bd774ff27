package server;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Topic endpoints of the server stand-in: a topic's index (ZhuantiLoader) with its tags and the
 * first items of each. A tag's items are the stored news items whose ClassID is the tag's ID, newest
 * first; its full list is NewsApi's topic news list.
 */
final class TopicApi {

	private static final int SHOWN_PER_TAG = 5;

	private final XhnServer server;

	private TopicApi(XhnServer server) {
		this.server = server;
	}

	static void register(XhnServer server) {
		TopicApi api = new TopicApi(server);
		server.route("/api/topicnews/index", api::index);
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
				List<JSONObject> items = NewsApi.newsOf(server, tags.getJSONObject(t).getString("ID"));
				JSONArray shown = new JSONArray();
				for (int n = 0; n < items.size() && n < SHOWN_PER_TAG; n++) {
					shown.put(NewsApi.item(server, items.get(n), "ImageUrl"));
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
}
