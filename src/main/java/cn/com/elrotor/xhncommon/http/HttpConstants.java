/*
 * Collects the parameter names, fixed values and endpoint URLs shared by the request code;
 * CommonParams and HttpClientUtil use the PARAM_ names as map keys. Several fields are not
 * compile-time constants. APP_ID, APP_VERSION and DEVICE_CODE come from AppTagConfig and
 * CommonUtils, and the host URLs are decoded from Base64. All of these are evaluated once, when
 * the interface is first initialized, and keep those values for the life of the process.
 */
package cn.com.elrotor.xhncommon.http;

import android.util.Base64;

import cn.com.elrotor.xhncommon.net.AppTagConfig;
import cn.com.elrotor.xhncommon.util.CommonUtils;

public interface HttpConstants {

	public static final String PARAM_ACT = "act";
	public static final String ACT_XHN = "xhn";

	public static final String PARAM_VERSION = "version";
	public static final String VERSION_3 = "3";

	public static final String PARAM_TOKEN = "token";
	public static final String TOKEN_XHN_APP = "APP_TOKEN_PLACEHOLDER";
	
	public static final String BASE_URL_3G = "https://app.news-portal.example/3g/index.php";

	public static final String BASE_URL_QR = "https://qr.news-portal.example/qrsys/index.php";

	public static final String PARAM_API = "api";
	public static final String PARAM_URL = "url";
	public static final String PARAM_MSG = "msg";
	public static final String PARAM_PARSER = "parser";

	public static final String PARAM_APPID = "appid";
	public static final String PARAM_APP_VERSION = "appversion";
	public static final String VALUE_ONE = "1";
	/**
	 * Same text as PARAM_VERSION, so either name addresses the same map key.
	 */
	public static final String KEY_VERSION = "version";

	public static final String VALUE_ZERO = "0";
	public static final String PARAM_MT = "mt";

	public static final String PARAM_OAUTH_TOKEN = "oauth_token";
	public static final String PARAM_APP_TYPE = "apptype";
	public static final String VALUE_TWO = "2";
	public static final String PARAM_UUID = "uuid";
	public static final String APP_CODE = "2388";
	public static final String APP_ID = AppTagConfig.tagPrefix;
	public static final String APP_VERSION = CommonUtils.getVersionName();
	public static final int DEVICE_CODE = CommonUtils.getVersionCode();

	/**
	 * Starts with & so it can follow an existing query. It expands to &version=1&mt=0&appid=
	 * followed by APP_ID, matching three of the entries putCommonParams adds.
	 */
	public static final String QUERY_SUFFIX = "&version=" + VALUE_ONE + "&mt="
			+ VALUE_ZERO + "&appid=" + APP_ID;

	/**
	 * 主机地址
	 */
	public static final String BASE_URL_APP_HOST = new String(
			Base64.decode("aHR0cHM6Ly9jZ2kudm9jLmNvbS5jbg==".getBytes(),
					Base64.DEFAULT));

	/**
	 * bbs接口
	 */
	public static final String URL_BBS_API = BASE_URL_APP_HOST
			+ "/app/mobile/bbsapi/";

	/**
	 * Fields built from a base must stay below that base, because Java rejects a forward reference
	 * to a non-constant field in an initializer.
	 */
	public static final String URL_WXHN_PUSH = BASE_URL_APP_HOST
			+ "/app/mobile/wxhnpush.php";

	/**
	 * Both getBytes and new String use the platform default charset, and the API endpoint
	 * constants below append fixed paths to this decoded base.
	 */
	public static final String BASE_URL_API_HOST = new String(
			Base64.decode("aHR0cHM6Ly9jbG91ZC52b2MuY29tLmNu".getBytes(),
					Base64.DEFAULT));

	/**
	 * 上传图片接口
	 */
	public static final String URL_UPLOAD_PIC = BASE_URL_API_HOST
			+ "/api/upload/uploadpic";

	/**
	 * 地区
	 */
	public static final String URL_AREA = BASE_URL_API_HOST + "/api/area/";
	/**
	 * 政务接口
	 */
	public static final String URL_GOV = BASE_URL_API_HOST + "/api/gov/";

	/**
	 * 民生接口
	 */
	public static final String URL_LIVELIHOOD = BASE_URL_API_HOST
			+ "/api/livelihood/";

	/**
	 * 问接口
	 */
	public static final String URL_WEN = BASE_URL_API_HOST + "/api/wen/";
	/**
	 * 专题接口
	 */
	public static final String URL_TOPIC_NEWS = BASE_URL_API_HOST
			+ "/api/topicnews/";
	/**
	 * 新闻接口
	 */
	public static final String URL_NEWS = BASE_URL_API_HOST + "/api/news/";

	/**
	 * 应用接口
	 */
	public static final String URL_APP = BASE_URL_API_HOST + "/api/app/";

	/**
	 * 问详情接口
	 */
	public static final String URL_WEN_CONTENT = BASE_URL_API_HOST
			+ "/portal/wen/getContent?wid=[wid]";

	/**
	 * 带runtime参数的问详情接口
	 */
	public static final String URL_WEN_CONTENT_RUNTIME = BASE_URL_API_HOST
			+ "/portal/wen/getContent?wid=[wid]&runtime=[runtime]";

	public static final String URL_TS_API_PHP = new String(
			Base64.decode("aHR0cHM6Ly90cy52b2MuY29tLmNuL2FwaS5waHA=".getBytes(),
					Base64.DEFAULT));

	/**
	 * The decoded prefix is joined directly with APP_ID, and URL_ABOUT_APP below is built the same
	 * way.
	 */
	public static final String URL_PAGE_SERVICE = new String(
			Base64.decode(
					"aHR0cHM6Ly9jbG91ZC52b2MuY29tLmNuL3BvcnRhbC9QYWdlL3NlcnZpY2U/YXBwaWQ9"
							.getBytes(), Base64.DEFAULT))
			+ APP_ID;
	public static final String URL_ABOUT_APP = new String(
			Base64.decode(
					"aHR0cHM6Ly9jbG91ZC52b2MuY29tLmNuL3BvcnRhbC9QYWdlL2Fib3V0L2FwcGlkLw=="
							.getBytes(), Base64.DEFAULT)) + APP_ID;
}
