/*
 * Static, mutable app-wide settings read at runtime. XApplication passes the WeChat, share and QQ
 * keys and the separator to ShareConfig during startup. showUserHead decides whether
 * NewspaperFragment shows, loads and reacts to the avatar.
 */
package cn.com.elrotor.mobile.wxhn.config;

public class AppConfig {
    public static String channel = "xfr";
    public static boolean atlasEnabled = true;
    public static boolean shareQrCodeEnabled = true;
    public static String wechatAppId = "YOUR_WECHAT_APP_ID";
    public static String wechatAppSecret = "YOUR_WECHAT_APP_SECRET";
    public static String shareAppId = "YOUR_SHARE_APP_ID";
    public static String shareAppKey = "YOUR_SHARE_APP_KEY";
    public static String qqAppId = "YOUR_QQ_APP_ID";
    public static String qqAppKey = "YOUR_QQ_APP_KEY";
    /**
     * Passed as the last argument to ShareConfig.setPlatformConfig during startup.
     */
    public static String separator = " ";
    public static boolean shareExtraTextEnabled = false;
    public static String extraText = "";
    public static boolean playSound = false;
    public static boolean inAppPushAlert = false;
    public static boolean immersive = false;
    public static boolean showUserHead = false;           // 头像是否显示并可点击
    public static boolean homeSplitStyle = true;
    public static boolean showReadCount = false;
    public static boolean hideChannelHead = false;
    public static boolean tabsVisible = true;              // 底部标签栏是否显示
    public static boolean thirdLoginEnabled = true;        // 第三方登录入口
    public static boolean shareEnabled = true;             // 分享按钮
}
