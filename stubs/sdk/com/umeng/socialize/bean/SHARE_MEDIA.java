// Stand-in for Umeng share's com.umeng.socialize.bean.SHARE_MEDIA: the platforms the app names.
package com.umeng.socialize.bean;

/**
 * Only six of the library's platforms are listed; others, such as FACEBOOK, do not exist here.
 */
public enum SHARE_MEDIA {
    SINA,
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    QZONE,
    SMS
}
