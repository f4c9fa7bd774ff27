/*
 * Builds and starts one HttpService request per account action: asking for a code for a new phone
 * number, confirming that number with the code, checking a third-party account before binding,
 * binding it, and listing the current bindings. Every method follows the same order. It creates an
 * intent aimed at HttpService and attaches a numeric api id, the endpoint URL, the caller's
 * Messenger under "msg" and a parser constant. It then fills a HashMap with the CommonParams
 * values plus its own fields, wraps that map in a SerializableMap under "map", and calls
 * startService. Nothing is stored or returned here.
 */
package cn.com.elrotor.mobile.wxhn.personal.request;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;

import cn.com.elrotor.mobile.wxhn.api.ApiConstants;
import cn.com.elrotor.xhncommon.http.CommonParams;
import cn.com.elrotor.xhncommon.http.HttpService;
import cn.com.elrotor.xhncommon.util.SerializableMap;

import java.util.HashMap;

/**
 * 账号相关请求汇总类
 */
public class AccountRequests {

    /**
     * 绑定新手机号 获取验证码
     */
    public static void requestPhoneCode(Context context, String phone, Messenger handler) {
        // The api id is a fixed number, different for each method in this class (19 through 23).
        // The URL and parser come from ApiConstants, so an endpoint change is made there rather
        // than in this class.
        Intent bindPhone = new Intent(context, HttpService.class);
        bindPhone.putExtra("api", 19);
        bindPhone.putExtra("url", ApiConstants.mobileVerfUrl);
        bindPhone.putExtra("msg", handler);
        bindPhone.putExtra("parser", ApiConstants.mobileVerfParser);
        HashMap<String, String> params = new HashMap<String, String>();
        // Common parameters go in first, so a request-specific key that also appears among the
        // common entries ends up holding the request's own value.
        CommonParams.putCommonParams(context, params);
        params.put("phone", phone);
        // The handlers in this package read parameters back with getSerializableExtra("map") and
        // getParams, so the "map" key and the SerializableMap type must stay in step with them.
        SerializableMap serializableMap = new SerializableMap();
        serializableMap.setParams(params);
        bindPhone.putExtra("map", serializableMap);
        context.startService(bindPhone);
    }

    /**
     * 绑定新手机号
     */
    public static void verifyPhoneCode(Context context, String phone, String vericationCode, Messenger handler) {

        // Sends "phone" again together with "code". Nothing in this class links this call to
        // requestPhoneCode, so the caller must supply the same number it used there.
        Intent moblieNumberVerify = new Intent(context, HttpService.class);
        moblieNumberVerify.putExtra("api", 20);
        moblieNumberVerify.putExtra("url", ApiConstants.modifyMobileUrl);
        moblieNumberVerify.putExtra("msg", handler);
        moblieNumberVerify.putExtra("parser", ApiConstants.modifyMobileParser);
        HashMap<String, String> params = new HashMap<String, String>();
        CommonParams.putCommonParams(context, params);
        params.put("phone", phone);
        params.put("code", vericationCode);
        SerializableMap serializableMap = new SerializableMap();
        serializableMap.setParams(params);
        moblieNumberVerify.putExtra("map", serializableMap);
        context.startService(moblieNumberVerify);
    }

    /**
     * 绑定前验证第三方账号
     */
    public static void checkThirdPartyBinding(Context context, String uid, String logintype, Messenger handler) {

        // uid and logintype name the account to check. Nothing is stored here, so cached qq, wechat
        // and sina values stay until UserProfileFetch rewrites them.
        Intent checkBinding = new Intent(context, HttpService.class);
        checkBinding.putExtra("api", 21);
        checkBinding.putExtra("url", ApiConstants.threeVerfUrl);
        checkBinding.putExtra("msg", handler);
        checkBinding.putExtra("parser", ApiConstants.threeVerfParser);
        HashMap<String, String> params = new HashMap<String, String>();
        CommonParams.putCommonParams(context, params);
        params.put("uid", uid);
        params.put("logintype", logintype);
        SerializableMap serializableMap = new SerializableMap();
        serializableMap.setParams(params);
        checkBinding.putExtra("map", serializableMap);
        context.startService(checkBinding);
    }

    /**
     * 绑定 第三方 账号
     */
    public static void bindThirdParty(Context context, String uid, String username, String photo, String logintype,
        Messenger handler) {

        // The parameter names differ from the keys sent: username goes out as "screen_name" and
        // photo as "profile_image_url". Renaming either side must keep these key strings.
        Intent bindThirdParty = new Intent(context, HttpService.class);
        bindThirdParty.putExtra("api", 22);
        bindThirdParty.putExtra("url", ApiConstants.threePortUrl);
        bindThirdParty.putExtra("msg", handler);
        bindThirdParty.putExtra("parser", ApiConstants.threePortParser);
        HashMap<String, String> params = new HashMap<String, String>();
        CommonParams.putCommonParams(context, params);
        params.put("uid", uid);
        params.put("screen_name", username);
        params.put("profile_image_url", photo);
        params.put("logintype", logintype);
        SerializableMap serializableMap = new SerializableMap();
        serializableMap.setParams(params);
        bindThirdParty.putExtra("map", serializableMap);
        context.startService(bindThirdParty);
    }

    /**
     * 查询第三方账号绑定情况
     * 
     * @param context
     */
    public static void fetchAccountInfo(Context context, Messenger handler) {

        // No fields of its own are added, so the map under "map" holds only what CommonParams puts
        // in.
        Intent fetchAccountInfo = new Intent(context, HttpService.class);
        fetchAccountInfo.putExtra("api", 23);
        fetchAccountInfo.putExtra("url", ApiConstants.threeRelationUrl);
        fetchAccountInfo.putExtra("msg", handler);
        fetchAccountInfo.putExtra("parser", ApiConstants.threeRelationParser);
        HashMap<String, String> params = new HashMap<String, String>();
        CommonParams.putCommonParams(context, params);
        SerializableMap serializableMap = new SerializableMap();
        serializableMap.setParams(params);
        fetchAccountInfo.putExtra("map", serializableMap);
        context.startService(fetchAccountInfo);
    }

}
