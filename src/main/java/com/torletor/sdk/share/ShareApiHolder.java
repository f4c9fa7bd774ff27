/*
 * Holds one process-wide UMShareAPI reference in a public static field, which stays null until
 * some code assigns it.
 */
package com.torletor.sdk.share;

import com.umeng.socialize.UMShareAPI;

/**
 * 文件描述：分享API
 */
public class ShareApiHolder {
    public static UMShareAPI api = null;
}
