/*
 * Performs one-time, process-wide setup when the app process starts, and frees image memory when
 * the system runs low. onCreate relaxes the VM policy on Android N and later and fills the static
 * tag settings. It then starts the permission helper, JPush, the Volley client, Umeng analytics,
 * the share platform keys taken from AppConfig and, on N and later only, the X5 web core. Finally
 * it publishes itself as CommonUtils.appContext.
 */
package cn.com.elrotor.mobile.wxhn.app;

import android.app.Application;
import android.os.Build;
import android.os.StrictMode;

import cn.com.elrotor.mobile.wxhn.config.AppConfig;
import cn.com.elrotor.xhncommon.http.HttpClientUtil;
import cn.com.elrotor.xhncommon.net.AppTagConfig;
import cn.com.elrotor.xhncommon.util.CommonUtils;
import cn.com.elrotor.xhncommon.util.LogUtils;
import cn.jpush.android.api.JPushInterface;

import com.androidquery.callback.BitmapAjaxCallback;
import com.bumptech.glide.Glide;
import com.torletor.sdk.share.ShareConfig;
import com.karumi.dexter.Dexter;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.MobclickAgent;

public class XApplication extends Application {
    public boolean isOpen = false;
    private int counter = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // A builder with nothing enabled yields a policy with no checks at all. It
                // replaces the platform default, so VM checks that are on by default from N
                // onward, such as file URI exposure, no longer fire.
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs before every library call below, so the static AppTagConfig values are already in
        // place when those calls run.
        initAppConfig();

        Dexter.initialize(this);

        // 极光推送
        JPushInterface.setDebugMode(false); // 设置是否输出debug日志
        JPushInterface.init(this); // 初始化sdk

        HttpClientUtil.initVolley(this);
        MobclickAgent.openActivityDurationTrack(false);

        ShareConfig.setPlatformConfig(AppConfig.wechatAppId, AppConfig.wechatAppSecret, AppConfig.shareAppId, AppConfig.shareAppKey, AppConfig.qqAppId, AppConfig.qqAppKey, AppConfig.separator);


        // Below N the X5 environment is never initialized here. The callback only logs whether the
        // view init finished, and ignores core init.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            QbSdk.initX5Environment(getApplicationContext(), new QbSdk.PreInitCallback() {
                @Override
                public void onViewInitFinished(boolean b) {
                    LogUtils.logDebug("X5 --- onViewInitFinished is " + b);
                }

                @Override
                public void onCoreInitFinished() {

                }
            });
        }
        // Assigned last, so any code run inside the earlier init calls still sees whatever
        // appContext held before this line.
        CommonUtils.appContext = this;
    }

    /**
     * 初始化app配置
     */
    private void initAppConfig() {
        AppTagConfig.enabled = false;
        AppTagConfig.tagPrefix = "6";
        AppTagConfig.platformSegment = "xinfurong";
    }

    @Override
    public void onLowMemory() {
        // Drops the in-memory bitmap caches of both Glide and AQuery before passing the event on
        // to the framework.
        Glide.get(this).clearMemory();
        BitmapAjaxCallback.clearCache();
        super.onLowMemory();
    }
}
