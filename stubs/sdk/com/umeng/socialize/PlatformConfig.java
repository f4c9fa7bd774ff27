// Stand-in for Umeng share's com.umeng.socialize.PlatformConfig: no platform is contacted, so the
// app keys and secrets it is given are not needed and are dropped.
package com.umeng.socialize;

public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setSinaWeibo(String appKey, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }
}
