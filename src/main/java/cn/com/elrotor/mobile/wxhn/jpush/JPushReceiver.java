/*
 * Receives broadcasts from the JPush push SDK and branches on the intent action. It stores the
 * registration id, logs custom messages, notification arrivals, rich-push callbacks and connection
 * changes, and turns a tapped notification into screen navigation. On a tap, openNotification
 * brings up MainActivity first and then, depending on a JSON payload in the notification extras,
 * opens a news, special-topic, gallery or web page screen above it. The stored registration id is
 * later read back through PreferenceHelper when a short-code request is built.
 */
package cn.com.elrotor.mobile.wxhn.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.com.elrotor.mobile.wxhn.browser.WebPageActivity;
import cn.com.elrotor.mobile.wxhn.main.MainActivity;
import cn.com.elrotor.mobile.wxhn.news.detail.GalleryActivity;
import cn.com.elrotor.mobile.wxhn.news.detail.NewsDetailActivity;
import cn.com.elrotor.mobile.wxhn.news.zhuanti.ZhuantiActivity;
import cn.com.elrotor.xhncommon.net.PreferenceHelper;
import cn.com.elrotor.xhncommon.util.LogUtils;
import cn.jpush.android.api.JPushInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Every branch below reads from the extras, so an intent without any extras is dropped
        // before anything is logged.
        if (bundle == null) {
            return;
        }

        LogUtils.logInfoMessage("[MyReceiver] onReceive - "
                + intent.getAction() + ", extras: "
                + bundleToString(bundle));
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            // The id is kept in preferences so later requests can send it; ShortCodeRequest reads
            // it back as its RegistrationID parameter.
            String regId = bundle
                    .getString(JPushInterface.EXTRA_REGISTRATION_ID);
            // 接收 Registration Id
            PreferenceHelper.setRegistrationId(context, regId);

            LogUtils.logInfoMessage("[MyReceiver] 接收Registration Id : "
                    + regId);

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            LogUtils.logInfoMessage("[MyReceiver] 接收到推送下来的自定义消息: "
                    + bundle.getString(JPushInterface.EXTRA_MESSAGE));

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            LogUtils.logInfoMessage("[MyReceiver] 接收到推送下来的通知");
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            LogUtils.logInfoMessage("[MyRec eiver] 接收到推送下来的通知的ID: " + notifactionId);

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            LogUtils.logInfoMessage("[MyReceiver] 用户点击打开了通知");

            //打开自定义的Activity
            openNotification(context, bundle);

        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            LogUtils.logInfoMessage("[MyReceiver] 用户收到到RICH PUSH CALLBACK: " +
                    bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // Unlike the other branches, this one reads the flag straight from the intent and
            // defaults to false when it is absent.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            LogUtils.logInfoMessage("[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
        } else {
            LogUtils.logInfoMessage("[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    // 打印所有的 intent extra 数据
    private static String bundleToString(Bundle bundle) {
        // Builds one line per extra. The notification id and the connection flag are read with
        // their own typed getters, because getString returns null for an extra that is not a
        // String.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            }else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)){
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    /**
     * Runs only for a tapped notification. With an empty or missing extra payload nothing is
     * started at all, not even the main screen.
     */
    private void openNotification(Context context, Bundle bundle){
        String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        String msg = bundle.getString(JPushInterface.EXTRA_EXTRA);

        // type:0 新闻 或 1 专题 或 2 图库 或 6 url跳转
        if (!TextUtils.isEmpty(msg)) {
            // 首先跳转到首页
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // The main screen is started first. FLAG_ACTIVITY_NEW_TASK is needed when launching
            // from a receiver's non-activity context, and it lets the detail screen opened
            // afterwards sit above the main screen.
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setClass(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(intent);

            // These defaults decide what happens if parsing stops early: type -1 matches no case,
            // so only the main screen opens. Fields are read in order, so a payload missing "url"
            // keeps its type, id and tid but leaves url empty and classid 0.
            int type = -1, id = 0, tid = 0, classid = 0;
            String url = "";
            try {
                JSONObject messageContents = new JSONObject(msg);
                type = messageContents.getInt("type");
                id = messageContents.getInt("id");
                tid = messageContents.getInt("tid");
                url = messageContents.getString("url");
                classid = messageContents.getInt("classid");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            // The variable is reused, so it is cleared here; only an intent built by a matching
            // case below is started.
            intent = null;
            switch (type) {
                case 0:
                    // Types 0, 1 and 2 need a non-zero id. For example, a payload with type 2 and
                    // id 0 opens only the main screen.
                    if (id != 0) {
                        intent = new Intent(context, NewsDetailActivity.class);
                        // The news screen receives tid under the key newsID and id under the key
                        // id, both as strings.
                        intent.putExtra("newsID", String.valueOf(tid));
                        intent.putExtra("id", String.valueOf(id));
                        intent.putExtra("title", title);
                        intent.putExtra("zt", 0);
                        intent.putExtra("classid", String.valueOf(classid));
                        intent.putExtra("dontShowDingyue", true);
                    }
                    break;
                case 1:
                    if (id != 0) {
                        intent = new Intent(context, ZhuantiActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("id", String.valueOf(id));
                        intent.putExtra("pic", url);
                    }
                    break;
                case 2:
                    if (id != 0) {
                        intent = new Intent(context, GalleryActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("ID", String.valueOf(id));
                        intent.putExtra("tid", String.valueOf(tid));
                        intent.putExtra("classid", String.valueOf(classid));
                        intent.putExtra("url", url);
                    }
                    break;
                case 6:
                    // Type 6 checks url instead of id. The payload still needs id and tid, because
                    // they are read before url and a missing one leaves url empty.
                    if (!"".equals(url)) {
                        intent = new Intent(context, WebPageActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("title", title);
                    }
                    break;
            }

            if (intent != null) {
                // Only NEW_TASK is set here, without the reset flag used for the main screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

}
