/*
 * Answers the account requests from the shared in-memory store. Each handler finds the caller by
 * token through signedIn, checks its inputs, then changes the stored user object in place, so the
 * change shows in every later request and in items("users"). SMS codes go through issueCode, which
 * keeps one code per phone, and useCode, which removes a code once it matches, so each code works
 * once.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in endpoints of the account part (personal.request, UserManagerActivity's avatar upload):
 * users in "users" (the signed-in one found by its oauth_token, the "auth" it was given), SMS codes
 * in "smsCodes" (the latest code issued to each phone; no message is sent), linked third-party
 * accounts as "bind2" (QQ), "bind3" (WeChat), "bind4" (Weibo) on the user.
 */
final class PersonalApi {

	private static final String[] BIND_TYPES = { "2", "3", "4" };
	private static final Random random = new Random();

	private PersonalApi() {
	}

	static void register(XhnServer server) {
		server.route("wxhn_login.php", params -> login(server, params));
		server.route("sms_send.php", params -> sendCode(server, params));
		server.route("sms_register.php", params -> registerUser(server, params));
		server.route("sms_password.php", params -> resetPassword(server, params));
		server.route("ajax_userinfo.php", params -> profile(server, params));
		server.route("set_username.php", params -> setUsername(server, params));
		server.route("ajax_avator.php", params -> avatar(server, params));
		server.route("ajax_logout.php", params -> logout(server, params));
		server.route("ajax_changepwd.php", params -> changePassword(server, params));
		server.route("mobile_verf.php", params -> mobileCode(server, params));
		server.route("modify_mobile.php", params -> bindMobile(server, params));
		server.route("three_verf.php", params -> checkBinding(server, params));
		server.route("three_port.php", params -> bind(server, params));
		server.route("three_relation.php", params -> relations(server, params));
	}

	/** The stored user whose field equals value (value not empty), or null. */
	private static JSONObject find(XhnServer server, String field, String value) throws JSONException {
		JSONArray users = server.items("users");
		for (int i = 0; value != null && !value.isEmpty() && i < users.length(); i++) {
			if (value.equals(users.getJSONObject(i).optString(field))) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	/** The signed-in user: the one whose auth is the request's oauth_token. */
	private static JSONObject signedIn(XhnServer server, Map<String, String> params) throws JSONException {
		return find(server, "auth", params.get("oauth_token"));
	}

	/** The reply of a sign-in: the account at top level, its token as "auth". */
	private static JSONObject account(XhnServer server, String message, JSONObject user) throws JSONException {
		return XhnServer.ok(message).put("uid", user.getString("uid")).put("username", user.getString("username"))
				.put("uname", user.getString("uname")).put("auth", user.getString("auth"))
				.put("mobile", user.getString("mobile")).put("photo", server.absolute(user.getString("photo")))
				.put("user_agent", "xhn-app");
	}

	/** Password sign-in by user name or phone number. */
	private static JSONObject login(XhnServer server, Map<String, String> params) throws JSONException {
		String name = params.get("username");
		JSONObject user = find(server, "username", name);
		if (user == null) {
			user = find(server, "mobile", name);
		}
		if (user == null) {
			return XhnServer.fail("用户不存在");
		}
		if (user.getString("password").isEmpty() || !user.getString("password").equals(params.get("password"))) {
			return XhnServer.fail("密码错误");
		}
		return account(server, "登录成功", user);
	}

	private static void issueCode(XhnServer server, String phone) throws JSONException {
		JSONArray codes = server.items("smsCodes");
		for (int i = codes.length() - 1; i >= 0; i--) {
			if (phone.equals(codes.getJSONObject(i).getString("phone"))) {
				codes.remove(i);
			}
		}
		// The code is kept only in the store, so a test reads it from items("smsCodes"); %06d pads
		// it to six digits, e.g. 4213 becomes "004213".
		codes.put(new JSONObject().put("phone", phone).put("code", String.format("%06d", random.nextInt(1000000))));
	}

	/** Whether code is the latest one issued to phone; a matching code is used up. */
	private static boolean useCode(XhnServer server, String phone, String code) throws JSONException {
		JSONArray codes = server.items("smsCodes");
		for (int i = 0; i < codes.length(); i++) {
			JSONObject c = codes.getJSONObject(i);
			if (c.getString("phone").equals(phone) && c.getString("code").equals(code)) {
				codes.remove(i);
				return true;
			}
		}
		return false;
	}

	/** SMS code for registration (type 1: a phone not yet registered) or a password reset (a registered one). */
	private static JSONObject sendCode(XhnServer server, Map<String, String> params) throws JSONException {
		String phone = params.get("phone");
		if (phone == null || !phone.matches("1\\d{10}")) {
			return XhnServer.fail("请输入正确的手机号");
		}
		boolean registered = find(server, "mobile", phone) != null;
		if ("1".equals(params.get("type")) && registered) {
			return XhnServer.fail("该手机号已注册");
		}
		if (!"1".equals(params.get("type")) && !registered) {
			return XhnServer.fail("该手机号未注册");
		}
		issueCode(server, phone);
		return XhnServer.ok("验证码已发送");
	}

	private static JSONObject registerUser(XhnServer server, Map<String, String> params) throws JSONException {
		String phone = params.get("phone");
		if (!useCode(server, phone, params.get("code"))) {
			return XhnServer.fail("验证码错误");
		}
		if (find(server, "mobile", phone) != null) {
			return XhnServer.fail("该手机号已注册");
		}
		JSONArray users = server.items("users");
		int uid = 1000;
		for (int i = 0; i < users.length(); i++) {
			uid = Math.max(uid, users.getJSONObject(i).getInt("uid"));
		}
		JSONObject user = new JSONObject().put("uid", uid + 1).put("username", phone).put("password", params.get("password"))
				.put("uname", phone).put("mobile", phone).put("photo", "").put("auth", UUID.randomUUID().toString())
				.put("logintype", "1").put("openid", "");
		users.put(user);
		return account(server, "注册成功", user);
	}

	private static JSONObject resetPassword(XhnServer server, Map<String, String> params) throws JSONException {
		JSONObject user = find(server, "mobile", params.get("phone"));
		if (user == null || !useCode(server, params.get("phone"), params.get("code"))) {
			return XhnServer.fail("验证码错误");
		}
		user.put("password", params.get("password"));
		return XhnServer.ok("密码已重置");
	}

	private static JSONObject profile(XhnServer server, Map<String, String> params) throws JSONException {
		JSONObject user = signedIn(server, params);
		if (user == null) {
			return XhnServer.fail("请先登录");
		}
		JSONObject data = new JSONObject().put("uid", user.getString("uid")).put("username", user.getString("username"))
				.put("uname", user.getString("uname")).put("mobile", user.getString("mobile"))
				.put("photo", server.absolute(user.getString("photo")));
		for (String type : BIND_TYPES) {
			data.put(type, bound(user, type) ? 1 : 0);
		}
		return XhnServer.ok("获取成功").put("data", data);
	}

	private static JSONObject setUsername(XhnServer server, Map<String, String> params) throws JSONException {
		JSONObject user = signedIn(server, params);
		String name = params.get("username");
		if (user == null) {
			return XhnServer.fail("请先登录");
		}
		if (name == null || name.trim().isEmpty()) {
			return XhnServer.fail("昵称不能为空");
		}
		JSONObject holder = find(server, "username", name);
		if (holder != null && holder != user) {
			return XhnServer.fail("该昵称已被使用");
		}
		user.put("username", name);
		return XhnServer.ok("修改成功");
	}

	/** Avatar upload: the file comes as the body; it is kept under a new path, served as the user's photo. */
	private static JSONObject avatar(XhnServer server, Map<String, String> params) throws JSONException {
		JSONObject user = signedIn(server, params);
		if (user == null) {
			return XhnServer.fail("请先登录");
		}
		// The path includes the current count of server.files, so two uploads of the same file
		// name by one user get different paths, e.g. /upload/avatar-1001-0-a.jpg then
		// /upload/avatar-1001-1-a.jpg.
		String photo = "/upload/avatar-" + user.getString("uid") + "-" + server.files.size() + "-" + params.get("FileName");
		server.files.put(photo, params.getOrDefault("body", "").getBytes(StandardCharsets.ISO_8859_1));
		user.put("photo", photo);
		return XhnServer.ok("上传成功").put("url", server.absolute(photo));
	}

	/** Logout: the token is replaced, so the old one signs nobody in. */
	private static JSONObject logout(XhnServer server, Map<String, String> params) throws JSONException {
		JSONObject user = signedIn(server, params);
		if (user == null) {
			return XhnServer.fail("未登录");
		}
		user.put("auth", UUID.randomUUID().toString());
		return XhnServer.ok("已退出");
	}

	private static JSONObject changePassword(XhnServer server, Map<String, String> params) throws JSONException {
		JSONObject user = signedIn(server, params);
		if (user == null) {
			return XhnServer.fail("请先登录");
		}
		if (!user.getString("password").equals(params.get("pwdold"))) {
			return XhnServer.fail("原密码错误");
		}
		String password = params.get("pwdnew");
		if (password == null || password.length() < 6) {
			return XhnServer.fail("新密码至少为6位");
		}
		user.put("password", password);
		return XhnServer.ok("密码修改成功");
	}

	/** SMS code for binding a phone that no other user has. */
	private static JSONObject mobileCode(XhnServer server, Map<String, String> params) throws JSONException {
		JSONObject user = signedIn(server, params);
		String phone = params.get("phone");
		if (user == null) {
			return XhnServer.fail("请先登录");
		}
		if (phone == null || !phone.matches("1\\d{10}")) {
			return XhnServer.fail("请输入正确的手机号");
		}
		JSONObject holder = find(server, "mobile", phone);
		if (holder != null && holder != user) {
			return XhnServer.fail("该手机号已被其他账号绑定");
		}
		issueCode(server, phone);
		return XhnServer.ok("验证码已发送");
	}

	private static JSONObject bindMobile(XhnServer server, Map<String, String> params) throws JSONException {
		JSONObject user = signedIn(server, params);
		if (user == null) {
			return XhnServer.fail("请先登录");
		}
		if (!useCode(server, params.get("phone"), params.get("code"))) {
			return XhnServer.fail("验证码错误");
		}
		user.put("mobile", params.get("phone"));
		return XhnServer.ok("绑定成功");
	}

	private static boolean bound(JSONObject user, String type) {
		return !user.optString("bind" + type).isEmpty()
				|| type.equals(user.optString("logintype")) && !user.optString("openid").isEmpty();
	}

	/** The other user that the third-party account (uid, logintype) signs in, or null. */
	private static JSONObject holder(XhnServer server, JSONObject user, String openid, String type) throws JSONException {
		JSONArray users = server.items("users");
		for (int i = 0; openid != null && !openid.isEmpty() && i < users.length(); i++) {
			JSONObject u = users.getJSONObject(i);
			if (u != user && (openid.equals(u.optString("bind" + type))
					|| openid.equals(u.optString("openid")) && type.equals(u.optString("logintype")))) {
				return u;
			}
		}
		return null;
	}

	/** Before a bind: errorcode 1000 asks to confirm when the account is linked to another user. */
	private static JSONObject checkBinding(XhnServer server, Map<String, String> params) throws JSONException {
		JSONObject user = signedIn(server, params);
		if (user == null) {
			return XhnServer.fail("请先登录");
		}
		if (holder(server, user, params.get("uid"), params.get("logintype")) != null) {
			return XhnServer.fail("该账号已关联其他用户，继续将解除原有关联").put("errorcode", 1000);
		}
		return XhnServer.ok("可以绑定");
	}

	/** Links the third-party account to the signed-in user, unlinking it from any other. */
	private static JSONObject bind(XhnServer server, Map<String, String> params) throws JSONException {
		JSONObject user = signedIn(server, params);
		String openid = params.get("uid");
		String type = params.get("logintype");
		if (user == null) {
			return XhnServer.fail("请先登录");
		}
		if (openid == null || openid.isEmpty() || !java.util.Arrays.asList(BIND_TYPES).contains(type)) {
			return XhnServer.fail("绑定信息不完整");
		}
		// holder is called again after each unlink because one openid may be linked to several
		// other users. Each pass clears the fields that holder matched on, so every user it finds
		// stops matching and the loop ends.
		for (JSONObject other; (other = holder(server, user, openid, type)) != null; ) {
			other.remove("bind" + type);
			if (type.equals(other.optString("logintype"))) {
				other.put("openid", "");
			}
		}
		user.put("bind" + type, openid);
		return XhnServer.ok("绑定成功");
	}

	private static JSONObject relations(XhnServer server, Map<String, String> params) throws JSONException {
		JSONObject user = signedIn(server, params);
		if (user == null) {
			return XhnServer.fail("请先登录");
		}
		JSONObject data = new JSONObject();
		for (String type : BIND_TYPES) {
			data.put(type, bound(user, type) ? 1 : 0);
		}
		return XhnServer.ok("获取成功").put("data", data);
	}
}
