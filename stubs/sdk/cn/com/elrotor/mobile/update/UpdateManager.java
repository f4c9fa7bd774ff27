// Stand-in for the maker's update module (cn.com.elrotor.mobile.update.UpdateManager): asks the
// app's server for the latest version through HttpClientUtil and compares its version code with the
// app's. Observers get the strings "autoupdate_checking", then one of "autoupdate_got_update",
// "autoupdate_no_update", "autoupdate_checked_error" or "autoupdate_no_wifi" (no network), on the
// main thread. The server answers {"statecode":1,"message":"...","data":{"versionCode":"12",
// "versionName":"2.1.0","url":"<apk url>","description":"..."}}; statecode 0 is a failure.
// An update is installed by handing its URL to the device (ACTION_VIEW).
package cn.com.elrotor.mobile.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Observable;

import cn.com.elrotor.xhncommon.http.CommonParams;
import cn.com.elrotor.xhncommon.http.HttpClientUtil;
import cn.com.elrotor.xhncommon.http.HttpConstants;

public class UpdateManager extends Observable {

    /** The app's own interface ("应用接口") answers the version query. */
    private static final String UPDATE_URL = HttpConstants.URL_APP + "getVersion";

    private final Context context;
    private final String channel;
    private final boolean autoUpdate;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile UpdateInfo updateInfo;

    public UpdateManager(Context context, String channel) {
        this(context, channel, false);
    }

    /** With autoUpdate, installUpdate fetches a found update on Wi-Fi without asking. */
    public UpdateManager(Context context, String channel, boolean autoUpdate) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        this.channel = channel;
        this.autoUpdate = autoUpdate;
    }

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    /** The check the app starts by itself. */
    public void startCheck() {
        checkUpdate();
    }

    public void checkUpdate() {
        NetworkInfo network = activeNetwork();
        if (network == null || !network.isConnected()) {
            notifyOnMain("autoupdate_no_wifi");
            return;
        }
        notifyOnMain("autoupdate_checking");
        new Thread(new Runnable() {
            @Override
            public void run() {
                notifyOnMain(askServer());
            }
        }).start();
    }

    private String askServer() {
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            CommonParams.putCommonParams(context, params);
            params.put("channel", channel);
            params.put("versioncode", String.valueOf(appVersionCode()));
            String reply = HttpClientUtil.requestWithParams(UPDATE_URL, params);
            if (TextUtils.isEmpty(reply)) {
                return "autoupdate_checked_error";
            }
            JSONObject root = new JSONObject(reply);
            if (root.getInt("statecode") == 0) {
                return "autoupdate_checked_error";
            }
            JSONObject data = root.getJSONObject("data");
            String versionCode = data.getString("versionCode");
            if (Integer.parseInt(versionCode.trim()) <= appVersionCode()) {
                return "autoupdate_no_update";
            }
            updateInfo = new UpdateInfo(data.getString("versionName"), versionCode.trim(),
                    data.optString("url"), data.optString("description"));
            return "autoupdate_got_update";
        } catch (Exception e) {
            return "autoupdate_checked_error";
        }
    }

    /** Fetches the found update at once when auto update is on and the device is on Wi-Fi, else asks first. */
    public void installUpdate(Activity activity) {
        NetworkInfo network = activeNetwork();
        if (autoUpdate && network != null && network.isConnected()
                && network.getType() == ConnectivityManager.TYPE_WIFI) {
            download(activity);
        } else {
            showUpdate(activity);
        }
    }

    public void showUpdate(final Activity activity) {
        final UpdateInfo info = updateInfo;
        if (info == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本：V" + info.getVersionName())
                .setMessage(info.getDescription())
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(activity);
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    public void promptNoWifi(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("检查更新失败")
                .setMessage("请检查网络连接后再试")
                .setPositiveButton("设置网络", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        open(activity, new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void download(Activity activity) {
        UpdateInfo info = updateInfo;
        if (info != null && !TextUtils.isEmpty(info.getUrl())) {
            open(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(info.getUrl())));
        }
    }

    private static void open(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Nothing on the device can open it.
        }
    }

    private NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    private int appVersionCode() throws Exception {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }

    private void notifyOnMain(final String state) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                setChanged();
                notifyObservers(state);
            }
        });
    }
}
