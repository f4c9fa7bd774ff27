/*
 * A WebView from the SDK that turns on JavaScript when it is inflated from a layout, the only
 * construction path it offers.
 */
package cn.com.elrotor.xhncommon.X5WebView;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * 网页容器：开启页面脚本（页面调用js接口vmobile）
 */
public class X5WebView extends WebView {

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }
}
