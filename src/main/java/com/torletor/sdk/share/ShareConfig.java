package com.torletor.sdk.share;

import com.umeng.socialize.PlatformConfig;

/**
 * These are non-final statics. If shareEndAction changes after a receiver registers, later
 * broadcasts miss that receiver.
 */
public class ShareConfig {

    // 分享开始的Action
    public static String shareBeginAction = "com.voc.xhn.social_sdk_library.ShareConfig.share.begin";
    // 分享结束的Action
    public static String shareEndAction = "com.voc.xhn.social_sdk_library.ShareConfig.share.end";
    // 本次分享的标记
    public static String shareTag = "";

    /**
     * 配置分享平台参数
     * @param weixinAppId    微信AppId
     * @param weixinSecret   微信Secret
     * @param sinaKey        新浪微博Key
     * @param sinaSecret     新浪微博Secret
     * @param qqId           腾讯QQ Id
     * @param qqKey          腾讯QQ Key
     * @param tag            本次分享的标记
     */
    public static void setPlatformConfig(String weixinAppId, String weixinSecret,
                                         String sinaKey, String sinaSecret,
                                         String qqId, String qqKey,
                                         String tag
    ) {
        // shareTag is a single static that each call overwrites, so the most recent caller's tag
        // wins.
        shareTag = tag;

        // 微信
        PlatformConfig.setWeixin(weixinAppId, weixinSecret);
        // 新浪微博
        PlatformConfig.setSinaWeibo(sinaKey, sinaSecret);
        // 腾讯QQ
        PlatformConfig.setQQZone(qqId, qqKey);
    }

}
