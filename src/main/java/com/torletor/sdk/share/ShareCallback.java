package com.torletor.sdk.share;

/**
 * Selection arrives as label text, not SHARE_MEDIA. ShareBoardAdapter pairs labels and platforms
 * by index.
 */
public interface ShareCallback {

    /**
     * 获取分享数据
     * @param shareTitle       分享主题
     * @param shareDescription 分享描述
     * @param shareTargetUrl   分享的Url地址
     * @param shareImageUrl    分享的图标Url地址
     */
    void onShareData(String shareTitle, String shareDescription, String shareTargetUrl, String shareImageUrl);

    /**
     * 选择此项分享
     * @param shareLabel       分享平台
     */
    void onShareSelected(String shareLabel);

}
