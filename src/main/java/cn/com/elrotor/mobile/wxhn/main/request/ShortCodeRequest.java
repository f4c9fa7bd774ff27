/*
 * Looks up a quick-navigation short code on the server. requestShortCode packs the URL, the common
 * parameters, the code passed through DesCipher.encrypt and the stored push registration id into
 * an intent for HttpService. handle posts those parameters and returns, through
 * service.sendMessage, at most one CodeXhn describing the target together with a state code.
 */
package cn.com.elrotor.mobile.wxhn.main.request;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;

import cn.com.elrotor.mobile.wxhn.api.ApiConstants;
import cn.com.elrotor.mobile.wxhn.main.db.CodeXhn;
import cn.com.elrotor.xhncommon.intent.IntentHandler;
import cn.com.elrotor.xhncommon.net.PreferenceHelper;
import cn.com.elrotor.xhncommon.http.CommonParams;
import cn.com.elrotor.xhncommon.http.HttpClientUtil;
import cn.com.elrotor.xhncommon.http.HttpService;
import cn.com.elrotor.xhncommon.util.DesCipher;
import cn.com.elrotor.xhncommon.util.LogUtils;
import cn.com.elrotor.xhncommon.util.SerializableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 快速导航
 * @ClassName: ShortCodeRequest.java
 */
public class ShortCodeRequest implements IntentHandler{
	/**
     * 快速导航
     * @param context  上下文对象Context
     * @param shortCode  短码
     * @param handler  接收结果的Messenger
     */
    public static void requestShortCode(
            Context context, String shortCode, Messenger handler) {
        try {
            Intent msgIntent = new Intent(context, HttpService.class);
            msgIntent.putExtra("api", 56);
            msgIntent.putExtra("url", ApiConstants.shortCodeUrl);
            msgIntent.putExtra("msg", handler);
            msgIntent.putExtra("parser", ApiConstants.shortCodeParser);
            Map<String, String> params = new HashMap<String, String>();
            CommonParams.putCommonParams(context, params);
            // The suffix xhn is appended to the code before it is passed to DesCipher.encrypt.
            params.put("code", DesCipher.encrypt(shortCode+"xhn"));
            // This is the value JPushReceiver saved when the push SDK reported its registration
            // id.
            params.put("RegistrationID", PreferenceHelper.getRegistrationId(context));

            SerializableMap mapSer = new SerializableMap();
            mapSer.setParams(params);
            msgIntent.putExtra("map", mapSer);
            context.startService(msgIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
	@Override
	public void handle(HttpService service, Intent intent) throws Exception {
		if (service == null) {
            LogUtils.logInfoMessage("无法找到网络服务！");
            throw new NullPointerException();
        }
        // -1 covers failure, an empty url and a server statecode of 0; 1 means a code was found; 3
        // means the reply was an empty JSON array followed by a newline.
        int stateCode = -1;// 未知错误
        String message = "抱歉，出错了...";
        // Stays null unless the server returns a non-zero statecode, so callers get null rather
        // than an empty list on failure or when there is no content.
        List<CodeXhn> dataList = null;

        // 请求地址
        String url = intent.getStringExtra("url");
        SerializableMap s = (SerializableMap) intent.getSerializableExtra("map");
        Map<String, String> params = null;
        if (s != null) {
            params = s.getParams();
        }

        // 获取数据
        if (!TextUtils.isEmpty(url)) {
        	String responseString = HttpClientUtil.postWithParams(url, params);
        	
            if (responseString != null && (!"".equals(responseString)) && !responseString.equals("[]\n")) {
            	JSONObject responseJson = new JSONObject(responseString);
            	message = responseJson.getString("message");
            	
                int statecode = responseJson.getInt("statecode");
                if (statecode == 0) {
                    stateCode = -1;
                }else{
                    JSONObject codeJson = responseJson.getJSONObject("data");
                    // Success is set before the data fields are read. A missing field still throws
                    // out of handle, so in that case this value is never sent.
                    stateCode = 1;
                    CodeXhn code =new CodeXhn();
                    code.setType(codeJson.getInt("type"));
                    code.setTitle(codeJson.getString("title"));
                    // The server's content field is stored as the description.
                    code.setDesc(codeJson.getString("content"));
                    code.setUrl(codeJson.getString("url"));

                    dataList = new ArrayList<CodeXhn>();
                    dataList.add(code);
                }
            } else {
                if("[]\n".equals(responseString)){
                    stateCode = 3;// 暂无内容
                }
                message = "抱歉，出错了...";
            }
        }

        service.sendMessage(intent, stateCode, message, dataList);
	}
	
}
