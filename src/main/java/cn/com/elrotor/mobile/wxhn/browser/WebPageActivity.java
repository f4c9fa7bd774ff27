/*
 * Shows one web page in an X5WebView under a title bar with back, title and share buttons.
 * onCreate reads the intent extras, wires a WebViewClient, a WebChromeClient and a TipsController,
 * and exposes JsWebInterface to scripts as vmobile. It loads url only when that extra is
 * non-empty. Links stay in the view only for the starting page's host. The back key walks the web
 * history before closing, and every exit passes through finish, which opens MainActivity when the
 * page was launched from the welcome page.
 */
package cn.com.elrotor.mobile.wxhn.browser;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.com.elrotor.mobile.wxhn.base.BaseSwipeBackActivity;
import cn.com.elrotor.mobile.wxhn.config.AppConfig;
import cn.com.elrotor.mobile.wxhn.js.JsWebInterface;
import cn.com.elrotor.mobile.wxhn.main.MainActivity;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.X5WebView.X5WebView;
import cn.com.elrotor.xhncommon.tips.TipsController;
import cn.com.elrotor.xhncommon.tips.TipsView;

import com.jude.swipbackhelper.SwipeBackHelper;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.torletor.sdk.share.SharePopup;

/**
 * 网页：标题栏（返回、标题、分享）+ X5WebView，页面可通过 vmobile 调用本地方法
 */
public class WebPageActivity extends BaseSwipeBackActivity implements View.OnClickListener {
    /**
     * These fields are public so code outside this class can set a page-chosen share. onClick
     * reads the four jsShare values only while this flag is true and otherwise falls back to the
     * intent extras.
     */
    public boolean isJSSetShare = false;
    public String jsShareTitle, jsShareDes, jsShareUrl, jsShareImg;

    /**
     * Besides being loaded, this starting address supplies the host that decides which clicked
     * links stay inside this view.
     */
    private String url;
    private String title;
    private String content;
    private String bigPic;
    private boolean isFromWelcome;
    private X5WebView webView;
    private JsWebInterface jsBridge;
    private TipsView tipsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);

        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        content = intent.getStringExtra("content");
        bigPic = intent.getStringExtra("BigPic");
        isFromWelcome = intent.getBooleanExtra("isFromWelcome", false);
        // 从启动页进入时启动页已关闭，不能滑动返回
        SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(intent.getBooleanExtra("needSB", true));

        initCommonTitleBar(title, this);
        // With AppConfig.shareEnabled false the share button is gone, so the common_right branch
        // of onClick is not reached from the title bar.
        common_right.setVisibility(AppConfig.shareEnabled ? View.VISIBLE : View.GONE);

        webView = (X5WebView) findViewById(R.id.web_page_webview);
        jsBridge = new JsWebInterface(this, webView);
        // The bridge is registered before the first loadUrl below, so the page's scripts can find
        // vmobile from the first load.
        webView.addJavascriptInterface(jsBridge, "vmobile");
        webView.setWebViewClient(new WebViewClient() {

            // Always returns true, so the view never follows a link by itself. Same-host links are
            // loaded here, other http(s) links and weixin pay links go to an ACTION_VIEW intent,
            // and any other scheme is dropped. The parameter url shadows the field, which is why
            // the field is reached as WebPageActivity.this.url.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 本站链接在此打开，其他网站交给浏览器，不接触 vmobile
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // TextUtils.equals also counts two null hosts as equal. Example: a page opened
                    // on host a loads a link to host a in place, while a link to host b is handed
                    // to another app.
                    if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(WebPageActivity.this.url).getHost())) {
                        view.loadUrl(url);
                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                } else if (url.startsWith("weixin://wap/pay?")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                return true;
            }

            // tipsView is assigned only after these clients are set, but the callbacks fire after
            // loadUrl, which runs later in onCreate.
            @Override
            public void onPageFinished(WebView view, String url) {
                tipsView.hideLoading();
            }

            // Shows the failure view with the error text; its retry action reloads through the
            // listener passed to TipsController.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                tipsView.showLoadingFailed(true, description);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            // A page title fills the centre text only when the intent gave none, so an explicit
            // title always wins.
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                if (TextUtils.isEmpty(title)) {
                    common_center.setText(pageTitle);
                }
            }
        });

        tipsView = new TipsController(this, webView, new TipsController.OnRetryListener() {
            @Override
            public void onRetry() {
                webView.reload();
            }
        });
        // With an empty url nothing is loaded and no loading view is shown.
        if (!TextUtils.isEmpty(url)) {
            tipsView.showLoading(true);
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_left:
                finish();
                break;
            case R.id.common_right:
                // 页面通过 setShare 设置的分享内容优先
                if (isJSSetShare) {
                    SharePopup.share(this, jsShareTitle, jsShareDes, jsShareUrl, jsShareImg);
                } else {
                    // The fallback share takes its title from the centre text as shown, so it is
                    // the page's own title when the intent gave none.
                    SharePopup.share(this, common_center.getText().toString(), content, url, bigPic);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Only when the web history is empty does the back key close the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Both the title-bar back button and onBackPressed end here, so the MainActivity hand-off
     * happens on either path.
     */
    @Override
    public void finish() {
        // 启动页已关闭，离开时进入主页
        if (isFromWelcome) {
            startActivity(new Intent(this, MainActivity.class));
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first so the base class still sees every result; any other request code, or a
        // cancelled result, gets no reply to the page.
        super.onActivityResult(requestCode, resultCode, data);
        // getUserInfo 未登录时打开的登录页返回后，把用户信息交给页面
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            jsBridge.getUserInfo();
        }
    }

    @Override
    protected void onDestroy() {
        // The X5WebView is destroyed before super.onDestroy, and nothing in this class uses
        // webView afterwards.
        webView.destroy();
        super.onDestroy();
    }
}
