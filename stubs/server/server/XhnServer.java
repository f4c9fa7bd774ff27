package server;

import cn.com.elrotor.xhncommon.util.DesCipher;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's server, not part of the app: a small HTTP server on 127.0.0.1 (a free
 * port) that holds its content in memory, seeded from seed.json beside this file, and answers the
 * app's requests in the JSON shapes its parsers read, computed from what it holds. The app reaches
 * it through the system property xhn.server (see HttpClientUtil.serverUrl).
 * <p>
 * Routing: a route is the visible end of the request path (the hosts, and any hidden part of a
 * path, are never known here), optionally followed by "?name=value" to select on one parameter
 * such as op, action, act or s. The longest route that matches wins. Parameters come from the
 * query string and from a form-encoded body. Each endpoint is one method, listed in the
 * constructor.
 */
public class XhnServer {

	/** One endpoint: takes the request's parameters and answers a JSON object. */
	public interface Endpoint {
		JSONObject answer(Map<String, String> params) throws Exception;
	}

	public final String baseUrl;
	private final Map<String, Endpoint> routes = new LinkedHashMap<String, Endpoint>();
	private final JSONObject store;
	/** Files that endpoints have stored (uploaded pictures) by their path, where they are served. */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private boolean failing;

	public XhnServer() throws IOException, JSONException {
		InputStream seed = XhnServer.class.getResourceAsStream("seed.json");
		store = new JSONObject(new String(seed.readAllBytes(), StandardCharsets.UTF_8));
		routes.put("/api/app/getStart", this::startPage);
		routes.put("/api/app/getVersion", this::latestVersion);
		routes.put("/api/area/getArea", this::areaTree);
		routes.put("/api/area/getAreaId", this::areaList);
		routes.put("/qrsys/index.php?s=/home/api/shortcode", this::shortCode);
		routes.put("login_passport.php", this::loginPassport);
		NewsApi.register(this);
		ZhengwuApi.register(this);
		DetailApi.register(this);
		TopicApi.register(this);
		XiangApi.register(this);
		XiangwenApi.register(this);
		PersonalApi.register(this);
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::handle);
		http.start();
		baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** Adds an endpoint; each part of the app has its own class of endpoints that calls this. */
	public void route(String route, Endpoint endpoint) {
		routes.put(route, endpoint);
	}

	/** The stored items of one kind (a name in seed.json); a test may read or add to them. */
	public synchronized JSONArray items(String kind) {
		return store.optJSONArray(kind);
	}

	/** While set, every endpoint answers the server's failure reply (statecode 0). */
	public synchronized void setFailing(boolean failing) {
		this.failing = failing;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = new HashMap<String, String>();
		parseForm(exchange.getRequestURI().getRawQuery(), params);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] body = exchange.getRequestBody().readAllBytes();
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parseForm(new String(body, StandardCharsets.ISO_8859_1), params);
		} else if (body.length > 0) {
			// Any other body (a picture's chunk) reaches the endpoint whole, one char per byte.
			params.put("body", new String(body, StandardCharsets.ISO_8859_1));
		}
		int status = 200;
		String replyType = "application/json; charset=utf-8";
		byte[] reply;
		try {
			if (files.containsKey(path)) {
				replyType = "image/jpeg";
				reply = files.get(path);
			} else if (path.startsWith("/img/")) {
				replyType = "image/png";
				reply = image(path, params);
			} else {
				Endpoint endpoint = find(path, params);
				status = endpoint == null ? 404 : 200;
				JSONObject answer = endpoint == null ? fail("接口不存在")
						: failing ? fail("服务器繁忙，请稍后再试") : endpoint.answer(params);
				reply = answer.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			status = 500;
			reply = fail("服务器出错：" + e).toString().getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", replyType);
		exchange.getResponseHeaders().set("Cache-Control", "no-cache");
		exchange.sendResponseHeaders(status, reply.length);
		exchange.getResponseBody().write(reply);
		exchange.close();
	}

	private Endpoint find(String path, Map<String, String> params) {
		String best = null;
		for (String route : routes.keySet()) {
			String[] parts = route.split("\\?", 2);
			String[] selector = parts.length > 1 ? parts[1].split("=", 2) : null;
			if (path.endsWith(parts[0]) && (selector == null || selector[1].equals(params.get(selector[0])))
					&& (best == null || route.length() > best.length())) {
				best = route;
			}
		}
		return best == null ? null : routes.get(best);
	}

	private static void parseForm(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
	}

	/** The common reply: statecode 1 and a message; endpoints add their data to it. */
	static JSONObject ok(String message) throws JSONException {
		return new JSONObject().put("statecode", 1).put("message", message);
	}

	/** The common failure reply: statecode 0 and a message. */
	static JSONObject fail(String message) {
		try {
			return new JSONObject().put("statecode", 0).put("message", message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Stored addresses that start with "/" are on this server. */
	String absolute(String url) {
		return url.startsWith("/") ? baseUrl + url : url;
	}

	/** A solid PNG, w x h (default 320 x 240), its colour taken from the file name. */
	private byte[] image(String path, Map<String, String> params) throws IOException {
		int w = Integer.parseInt(params.getOrDefault("w", "320"));
		int h = Integer.parseInt(params.getOrDefault("h", "240"));
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.45f, 0.85f)));
		g.fillRect(0, 0, w, h);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** Splash ads (AdRepository): every stored ad, its addresses made absolute. */
	private JSONObject startPage(Map<String, String> params) throws JSONException {
		JSONArray ads = items("ads");
		JSONArray pics = new JSONArray();
		for (int i = 0; i < ads.length(); i++) {
			JSONObject ad = new JSONObject(ads.getJSONObject(i).toString());
			pics.put(ad.put("ImageUrl", absolute(ad.getString("ImageUrl"))).put("url", absolute(ad.getString("url"))));
		}
		return ok("获取成功").put("data", new JSONObject().put("pics", pics));
	}

	/** Update check (UpdateManager stand-in): the stored version with the highest versionCode. */
	private JSONObject latestVersion(Map<String, String> params) throws JSONException {
		JSONArray versions = items("versions");
		JSONObject latest = null;
		for (int i = 0; i < versions.length(); i++) {
			JSONObject v = versions.getJSONObject(i);
			if (latest == null || v.getInt("versionCode") > latest.getInt("versionCode")) {
				latest = v;
			}
		}
		if (latest == null) {
			return fail("暂无版本信息");
		}
		JSONObject data = new JSONObject(latest.toString());
		return ok("获取成功").put("data", data.put("url", absolute(data.getString("url"))));
	}

	/** Area tree (AreaTreeLoader): the areas under pid, each with its own "child" areas. */
	private JSONObject areaTree(Map<String, String> params) throws JSONException {
		return ok("获取成功").put("data", areaChildren(params.get("pid")));
	}

	private JSONArray areaChildren(String pid) throws JSONException {
		JSONArray areas = items("areas");
		JSONArray children = new JSONArray();
		for (int i = 0; i < areas.length(); i++) {
			JSONObject a = areas.getJSONObject(i);
			if (a.getString("pid").equals(pid)) {
				children.put(new JSONObject().put("id", a.getInt("id")).put("level", a.getString("level"))
						.put("title", a.getString("title")).put("pid", a.getInt("pid"))
						.put("child", areaChildren(a.getString("id"))));
			}
		}
		return children;
	}

	/** Area list (AreaLoader): the areas right under pid. */
	private JSONObject areaList(Map<String, String> params) throws JSONException {
		JSONArray areas = items("areas");
		JSONArray list = new JSONArray();
		for (int i = 0; i < areas.length(); i++) {
			JSONObject a = areas.getJSONObject(i);
			if (a.getString("pid").equals(params.get("pid"))) {
				list.put(new JSONObject().put("area_id", a.getString("id")).put("title", a.getString("title"))
						.put("sort", a.getInt("sort")));
			}
		}
		return ok("获取成功").put("data", list);
	}

	/** Short code (ShortCodeRequest): "code" is the app's DesCipher.encrypt of the code + "xhn". */
	private JSONObject shortCode(Map<String, String> params) throws JSONException {
		String code;
		try {
			code = DesCipher.decrypt(params.get("code"));
		} catch (Exception e) {
			return fail("口令无效");
		}
		String wanted = code.endsWith("xhn") ? code.substring(0, code.length() - 3) : null;
		JSONArray codes = items("shortcodes");
		for (int i = 0; i < codes.length(); i++) {
			JSONObject c = codes.getJSONObject(i);
			if (c.getString("code").equals(wanted)) {
				return ok("获取成功").put("data", new JSONObject().put("type", c.getInt("type"))
						.put("title", c.getString("title")).put("content", c.getString("content"))
						.put("url", absolute(c.getString("url"))));
			}
		}
		return fail("口令不存在或已过期");
	}

	/** Third-party sign-in (ThirdPartyLogin): the account opened with, or linked to, uid and logintype; opened on first use. */
	private JSONObject loginPassport(Map<String, String> params) throws JSONException {
		String openid = params.get("uid");
		String loginType = params.get("logintype");
		if (openid == null || openid.isEmpty() || loginType == null || loginType.isEmpty()) {
			return fail("登录信息不完整");
		}
		JSONArray users = items("users");
		JSONObject user = null;
		int uid = 1000;
		for (int i = 0; i < users.length(); i++) {
			JSONObject u = users.getJSONObject(i);
			uid = Math.max(uid, u.getInt("uid"));
			if (openid.equals(u.getString("openid")) && loginType.equals(u.getString("logintype"))
					|| openid.equals(u.optString("bind" + loginType))) {
				user = u;
			}
		}
		if (user == null) {
			String name = params.get("screen_name");
			user = new JSONObject().put("uid", uid + 1).put("username", "u" + (uid + 1)).put("password", "")
					.put("uname", name == null || name.isEmpty() ? "u" + (uid + 1) : name).put("mobile", "")
					.put("photo", params.containsKey("profile_image_url") ? params.get("profile_image_url") : "")
					.put("auth", UUID.randomUUID().toString()).put("logintype", loginType).put("openid", openid);
			users.put(user);
		}
		return ok("登录成功").put("uid", user.getString("uid")).put("username", user.getString("username"))
				.put("uname", user.getString("uname")).put("auth", user.getString("auth"))
				.put("mobile", user.getString("mobile")).put("photo", absolute(user.getString("photo")));
	}
}
