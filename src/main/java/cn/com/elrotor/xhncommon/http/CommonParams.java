/*
 * Fills a caller's request parameter map in place with fixed fields the server expects.
 * putCommonParams adds version, mt, app type, app version and app id constants plus the oauth
 * token fetched through PreferenceHelper. putActParams adds act, version and token. Both write the
 * same "version" key, so when both run on one map the later call's value wins: "1" or "3".
 */
package cn.com.elrotor.xhncommon.http;

import android.content.Context;

import java.util.Map;

import cn.com.elrotor.xhncommon.net.PreferenceHelper;

public class CommonParams {
	public static void putCommonParams(Context context, Map<String, String> params) {
		params.put(HttpConstants.PARAM_VERSION, HttpConstants.VALUE_ONE);
		params.put(HttpConstants.PARAM_MT,
				HttpConstants.VALUE_ZERO);
		// The token is fetched again on every call rather than cached here, so each request
		// carries whatever value PreferenceHelper returns at that moment.
		params.put(HttpConstants.PARAM_OAUTH_TOKEN, PreferenceHelper.getUserInfo(context, HttpConstants.PARAM_OAUTH_TOKEN));
		params.put(HttpConstants.PARAM_APP_TYPE,
				HttpConstants.VALUE_TWO);
		params.put(HttpConstants.PARAM_APP_VERSION,
				HttpConstants.APP_VERSION);
		params.put(HttpConstants.PARAM_APPID,
				HttpConstants.APP_ID);

	}

	public static void putActParams(Map<String, String> params) {
		params.put(HttpConstants.PARAM_ACT, HttpConstants.ACT_XHN);
		params.put(HttpConstants.PARAM_VERSION, HttpConstants.VERSION_3);
		params.put(HttpConstants.PARAM_TOKEN, HttpConstants.TOKEN_XHN_APP);
	}
}
