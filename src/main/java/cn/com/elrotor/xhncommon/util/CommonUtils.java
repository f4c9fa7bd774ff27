/*
 * Static helpers for app version, device id, connectivity, screen sizes, dates, reflection, temp
 * files, click throttling and Glide image loading. The shared appContext field is set by the
 * application. While it is null, the version lookups fall back to the current Application found by
 * reflection, and createTempFile() falls back to the system temp directory. No other state is
 * kept, so the methods can be called in any order.
 */
package cn.com.elrotor.xhncommon.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.UUID;

/**
 * 常用工具：应用信息、设备标识、网络状态、屏幕尺寸、图片加载等
 */
public class CommonUtils {

    /**
     * 应用的Context，由Application.onCreate设置
     */
    public static Context appContext;

    /**
     * 版本信息所用的Context：appContext未设置时（如HttpConstants先于Application.onCreate加载），取当前进程的Application
     */
    private static Context getAppContext() {
        if (appContext != null) {
            return appContext;
        }
        try {
            // ActivityThread.currentApplication() is static, hence invoke(null). Any failure, such
            // as a missing class or method, yields null, so the version getters return their empty
            // values.
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    private static PackageInfo getPackageInfo() {
        Context context = getAppContext();
        if (context != null) {
            try {
                // Flag 0 requests only basic package info; failures are logged and give null.
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (Exception e) {
                LogUtils.logInfoMessage("无法读取版本信息：" + e);
            }
        }
        return null;
    }

    /**
     * 版本名称，取不到时为""
     */
    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info != null && info.versionName != null ? info.versionName : "";
    }

    /**
     * 版本号，取不到时为0
     */
    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info != null ? info.versionCode : 0;
    }

    /**
     * 设备标识：ANDROID_ID；没有时用一次生成并保存的UUID
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID may be null or empty. Only then is a random UUID created, once, stored under
        // "udid" and reused on later calls.
        if (TextUtils.isEmpty(id)) {
            SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
            id = sp.getString("udid", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                // commit() writes synchronously, so the id is saved before it is returned.
                sp.edit().putString("udid", id).commit();
            }
        }
        return id;
    }

    /**
     * 网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both give false.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 屏幕对角线尺寸（英寸）
     */
    public static double getScreenInches(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        double width = dm.widthPixels / dm.xdpi;
        double height = dm.heightPixels / dm.ydpi;
        // Pixels divided by dots per inch give inches per axis: 1080 px at 480 dpi is 2.25 in and
        // 1920 px is 4 in, so the diagonal is about 4.59 in.
        return Math.sqrt(width * width + height * height);
    }

    /**
     * 焦点图区域高度：屏幕宽度按640:300缩放
     */
    public static int getPopupHeight(Context context) {
        // Multiplying before dividing keeps integer precision: width 1080 gives 324000 / 640 =
        // 506.
        return getScreenWidth(context) * 300 / 640;
    }

    /**
     * 标题栏（ActionBar）高度
     */
    public static int getToolbarHeight(Activity activity) {
        TypedValue value = new TypedValue();
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, activity.getResources().getDisplayMetrics());
        }
        // 0 when the theme defines no action bar size.
        return 0;
    }

    /**
     * 按640:200的比例由宽度算出高度
     */
    public static int scale640To200(int width) {
        // Width 1080 gives 216000 / 640 = 337, truncated.
        return width * 200 / 640;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 is 4.5 and becomes 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 今天的日期数字，如20170302
     */
    public static int getTodayDate() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH starts at 0, hence the +1. Packing year, month and day into separate
        // digits makes later days larger numbers.
        return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100
                + calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 是否全为数字
     */
    public static boolean isNumeric(String str) {
        // null and the empty string both give false, since + needs at least one ASCII digit.
        return str != null && str.matches("[0-9]+");
    }

    /**
     * 按名称取类中的int静态字段（如R.string的资源ID），没有时为0
     */
    public static int getIntFieldValue(String name, Class<?> clazz) {
        try {
            // getInt(null) reads a static field. A missing or non-public field, or any other
            // reflection failure, gives 0.
            return clazz.getField(name).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 在应用缓存目录中新建临时文件，失败时为null
     */
    public static File createTempFile(String suffix) {
        File dir = null;
        if (appContext != null) {
            // The external cache dir is null when external storage is unavailable, so the internal
            // one is used instead. Without appContext, dir stays null and the system temp
            // directory is used.
            dir = appContext.getExternalCacheDir();
            if (dir == null) {
                dir = appContext.getCacheDir();
            }
        }
        try {
            // A null suffix makes createTempFile use ".tmp".
            return File.createTempFile("xhn", suffix, dir);
        } catch (IOException e) {
            LogUtils.logInfoMessage("无法创建临时文件：" + e);
            return null;
        }
    }

    /**
     * 暂时禁用控件，防止重复点击
     */
    public static void disableViewTemporarily(final View view) {
        view.setEnabled(false);
        // The runnable runs on the view's thread after 1000 ms and keeps the view referenced until
        // then.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 1000);
    }

    /**
     * 按ImageView的尺寸加载图片（居中裁剪）
     */
    public static void loadImageResized(RequestManager glide, String url, ImageView imageView, int placeholderResId, int errorResId) {
        glide.load(url).centerCrop().placeholder(placeholderResId).error(errorResId).into(imageView);
    }

    /**
     * 释放ImageView上由Glide加载的图片，位图交还Glide的缓存池
     */
    public static void recycleImageBitmap(ImageView imageView) {
        if (imageView != null) {
            Glide.clear(imageView);
        }
    }
}
