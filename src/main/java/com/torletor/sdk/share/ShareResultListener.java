/*
 * Reports how a share ended. On success, failure or cancel it shows a long toast on the owning
 * activity and then sends a local broadcast with ShareConfig.shareEndAction, so receivers learn
 * only that the share finished.
 */
package com.torletor.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareResultListener implements UMShareListener {

    private Activity activity;

    public ShareResultListener(Activity ownerActivity) {
        activity = ownerActivity;
    }

    @Override
    public void onResult(SHARE_MEDIA platform) {
        Toast.makeText(activity, "分享成功", Toast.LENGTH_LONG).show();
        sendShareBroadcast();
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
        Toast.makeText(activity, "分享失败", Toast.LENGTH_LONG).show();
        sendShareBroadcast();
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        Toast.makeText(activity, "取消分享", Toast.LENGTH_LONG).show();
        sendShareBroadcast();
    }

    /**
     * 发送分享结束广播
     */
    private void sendShareBroadcast() {
        // The broadcast stays inside this app, and the intent carries no platform or result
        // extras.
        LocalBroadcastManager
                .getInstance(activity)
                .sendBroadcast(new Intent(ShareConfig.shareEndAction));
    }
}
