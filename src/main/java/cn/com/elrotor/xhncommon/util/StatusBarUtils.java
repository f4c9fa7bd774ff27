/*
 * Adjusts an Activity's status bar by making it translucent, padding a header view down by the
 * bar's height, and setting its colour. The height comes from the system dimen resource
 * status_bar_height through getStatusBarHeight, read afresh on each call. Colour setting branches
 * on API level: 21 and above use the window's own status bar colour, 19 and 20 lay a coloured view
 * into the content area, and below 19 nothing happens.
 */
package cn.com.elrotor.xhncommon.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class StatusBarUtils {

    /**
     * ARGB with alpha 0x20, i.e. black at 32/255 (about 13%) opacity.
     */
    private static final int    DEFAULT_COLOR = Color.parseColor("#20000000");
    /**
     * Sentinel meaning "no explicit colour"; as an int it equals opaque white 0xFFFFFFFF, so that
     * colour is treated as the sentinel.
     */
    private static final int    NO_COLOR      = -1;

    /**
     * 设置透明状态栏
     * 
     * @param activity
     */
    @TargetApi(19)
    public static void setTranslucentStatus(Activity activity) {
        if (activity != null && Build.VERSION.SDK_INT >= 19) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 应用状态栏高度偏移
     * 
     * @param activity
     * @param target
     *            要偏移布局
     * @param offset自定义偏移量
     */
    @TargetApi(19)
    public static void applyStatusBarOffset(Activity activity, View target, int offset) {
        if (activity == null)
            return;
        if (Build.VERSION.SDK_INT >= 19) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Example: a 72 px bar and offset 96 make the target 168 px tall with 72 px top padding,
        // so its content starts below the bar; the target must already have layout params.
        int statusHeight = getStatusBarHeight(activity);
        int heightBase = statusHeight + offset;
        android.view.ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
        layoutParams.height = heightBase;
        target.setLayoutParams(layoutParams);
        target.setPadding(0, statusHeight, 0, 0);
    }

    /**
     * 无检查去应用状态栏高度偏移
     * 
     * @param activity
     * @param target
     *            要偏移布局
     * @param offset自定义偏移量
     */
    @TargetApi(19)
    public static void applyStatusBarOffsetUnchecked(Activity activity, View target, int offset) {
        // Unlike applyStatusBarOffset, no window flag is set and a null target returns early, so
        // the caller handles translucency.
        if (activity == null || target == null)
            return;
        int statusHeight = getStatusBarHeight(activity);
        int heightBase = statusHeight + offset;
        android.view.ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
        layoutParams.height = heightBase;
        target.setLayoutParams(layoutParams);
        target.setPadding(0, statusHeight, 0, 0);
    }

    /**
     * 设置状态栏颜色
     * 
     * @param activity
     * @param statusColor
     */
    @TargetApi(21)
    public static void setStatusBarColor(Activity activity, int statusColor) {
        if (Build.VERSION.SDK_INT >= 21) {
            // NO_COLOR leaves the current bar colour unchanged on these versions.
            if (statusColor != NO_COLOR)
                activity.getWindow().setStatusBarColor(statusColor);
        } else if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
            int color = DEFAULT_COLOR;
            ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
            color = statusColor != NO_COLOR ? statusColor : color;

            View statusAlphaView = new View(activity);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
            statusAlphaView.setBackgroundColor(color);
            // Each call adds another view to the content frame; earlier ones are not removed or
            // reused.
            parent.addView(statusAlphaView, params);
        }
    }

    /**
     * 设置默认状态栏,半透明黑
     * 
     * @param activity
     */
    public static void setDefaultStatusBarColor(Activity activity) {
        setStatusBarColor(activity, NO_COLOR);
    }

    private static int getStatusBarHeight(Context context) {
        int statusBarHeightResId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Yields 0 when the resource is not found, in which case the offset methods add no
        // padding.
        return statusBarHeightResId > 0 ? context.getResources().getDimensionPixelSize(statusBarHeightResId) : 0;
    }
}
