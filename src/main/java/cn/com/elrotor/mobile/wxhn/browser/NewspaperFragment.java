/*
 * Shows one web page, whose url and title come from the fragment arguments, in an X5 web view
 * exposed to page scripts as "vmobile". Around it sit a top bar with an optional avatar and a
 * refresh button, and load-state tips with retry. Links on the start host stay in the view, other
 * http links go to the system, and back presses walk the web history. On every resume, and
 * whenever a local refresh broadcast arrives, checkDateRefresh reloads the start url if the
 * calendar day has advanced. The page title is used for Umeng page tracking.
 */
package cn.com.elrotor.mobile.wxhn.browser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elrotor.mobile.wxhn.base.BaseFragment;
import cn.com.elrotor.mobile.wxhn.config.AppConfig;
import cn.com.elrotor.mobile.wxhn.js.JsWebInterface;
import cn.com.elrotor.mobile.wxhn.personal.PersonalCenterActivity;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.X5WebView.X5WebView;
import cn.com.elrotor.xhncommon.net.PreferenceHelper;
import cn.com.elrotor.xhncommon.tips.TipsController;
import cn.com.elrotor.xhncommon.tips.TipsView;
import cn.com.elrotor.xhncommon.util.CircleTransformation;
import cn.com.elrotor.xhncommon.util.StatusBarUtils;

import com.bumptech.glide.Glide;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;

public class NewspaperFragment extends BaseFragment implements View.OnClickListener {

    private String url = "";
    private String title = "";
    private View rootView;
    private View topBar;
    private TextView titleText;
    private ImageView headImage;
    private ImageView refreshButton;
    private ViewGroup webContainer;
    private X5WebView webView;
    private JsWebInterface jsBridge;
    private TipsView tipsView;
    /**
     * Snapshot of the login state and photo url. onResume compares these against current
     * preferences to decide whether to redraw the avatar.
     */
    private boolean isLoggedIn = false;
    private String photoUrl = "";
    private LocalBroadcastManager localBroadcastManager;
    private ActionBar actionBar;
    private int lastDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        isLoggedIn = PreferenceHelper.isLoggedIn(getActivity());
        photoUrl = PreferenceHelper.getUserInfo(getActivity(), "photo");

        // The root view is built only once and returned again whenever the view is recreated, so
        // the web view, its page and the receiver survive. Arguments are read only on this first
        // pass, and must be non-null.
        if (rootView == null) {
            Bundle bundle = getArguments();
            url = bundle.getString("url");
            title = bundle.getString("title");

            rootView = inflater.inflate(R.layout.fragment_browser, container, false);
            topBar = rootView.findViewById(R.id.fragment_top_bar);
            initViews();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (rootView != null) {
            // Applies an offset to the top bar with the action bar height. The guard covers the
            // case where no root view was built.
            StatusBarUtils.applyStatusBarOffsetUnchecked(getActivity(), rootView.findViewById(R.id.top_bar), getResources().getDimensionPixelOffset(R.dimen.action_bar_height));
        }
    }

    private void initViews() {
        headImage = (ImageView) topBar.findViewById(R.id.fragment_service_head);    // 头像
        refreshButton = (ImageView) topBar.findViewById(R.id.iv_refresh);           // 刷新按钮
        titleText = (TextView) topBar.findViewById(R.id.fragment_found_title);      // 标题

        // When this is false the avatar stays INVISIBLE, which keeps its space, gets no click
        // listener and is never loaded.
        if (AppConfig.showUserHead) {
            headImage.setVisibility(View.VISIBLE);
            headImage.setOnClickListener(this);
            loadHeadImage();
        } else {
            headImage.setVisibility(View.INVISIBLE);
        }

        refreshButton.setOnClickListener(this);
        titleText.setOnClickListener(this);



        // Must come before the tips controller and key listener, since both use webView.
        initWebView();
        //页面加载状态监听
        tipsView = new TipsController(getContext(), webView, new TipsController.OnRetryListener() {
            @Override
            public void onRetry() {
                webView.reload();
            }
        });
        // Takes effect only while the web view holds focus, which initWebView requests.
        webView.setOnKeyListener(keyListener);


        //注册刷新广播
        registerRefreshReceiver();

        // With an empty or null url nothing is loaded, and no loading tip is shown.
        if (!TextUtils.isEmpty(url)) {
            tipsView.showLoading(true);
            webView.loadUrl(url);
        }
    }

    private void initWebView() {
        webContainer = (ViewGroup) rootView.findViewById(R.id.round_webview);

        // 创建webview实例
        webView = new X5WebView(getContext(), null);
        webContainer.addView(webView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        //注入js对象
        jsBridge = new JsWebInterface(getContext(), webView);
        // Page scripts reach the bridge as window.vmobile. Links routed outside this view leave
        // the bridge behind.
        webView.addJavascriptInterface(jsBridge, "vmobile");


        webView.requestFocus();
        webView.requestFocusFromTouch();
        //绑定WebViewClient
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 拦截处理网页中的url：本站链接在此打开，其他网站交给浏览器，不接触 vmobile
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // TextUtils.equals treats two null hosts as equal, so they count as the same
                    // site.
                    if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(NewspaperFragment.this.url).getHost())) {
                        view.loadUrl(url);
                    } else {
                        NewspaperFragment.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                } else {
                    if (url.startsWith("weixin://wap/pay?")) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        NewspaperFragment.this.startActivity(intent);
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                tipsView.hideLoading();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Replaces the loading tip with a failure tip that shows the error description.
                tipsView.showLoadingFailed(true, description);
            }
        });
        //绑定WebChromeClient
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                // A title argument wins. Otherwise the first page title received fills the field,
                // which is then used for analytics on the next resume.
                if (TextUtils.isEmpty(NewspaperFragment.this.title)) {
                    NewspaperFragment.this.title = title;
                }
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(null, url, message, result);
            }
        });

    }

    private void loadHeadImage() {
        if (isLoggedIn) {
            // Re-reads the photo url so the snapshot matches what is drawn. The default head
            // serves as both placeholder and fallback, cropped to a circle.
            photoUrl = PreferenceHelper.getUserInfo(getActivity(),
                    "photo");
            Glide.with(this).load(photoUrl).crossFade()
                    .placeholder(R.mipmap.icon_user_head)
                    .error(R.mipmap.icon_user_head)
                    .transform(new CircleTransformation(getActivity())).into(headImage);
        } else {
            // Logged out, the default head is drawn without reading any photo url.
            Glide.with(this).load(R.mipmap.icon_user_head).crossFade()
                    .transform(new CircleTransformation(getActivity())).into(headImage);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Reachable only when showUserHead is true, since the listener is attached only then.
            case R.id.fragment_service_head:
                startActivity(new Intent(getContext(), PersonalCenterActivity.class));
                break;
            case R.id.iv_refresh:
                // Reloads the current page, which may differ from the start url, unlike the
                // day-change refresh, which reloads the start url.
                tipsView.showLoading(true);
                webView.reload();
                break;
            default:
                break;
        }
    }

    private View.OnKeyListener keyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Back is consumed only on key down while web history exists. Otherwise false lets the
            // activity handle it.
            if ((event.getAction() == KeyEvent.ACTION_DOWN)
                    && (keyCode == KeyEvent.KEYCODE_BACK)) {
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
            }
            return false;
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(title);
        // Checked on every resume, so returning to the app on a new day reloads the start url.
        checkDateRefresh();
        // The avatar is redrawn when the login state flips or the stored photo url differs from
        // the snapshot.
        if (isLoggedIn != PreferenceHelper.isLoggedIn(getActivity()) || !photoUrl.equals(PreferenceHelper.getUserInfo(getActivity(),
                "photo"))) {

            isLoggedIn = PreferenceHelper.isLoggedIn(getActivity());
            if (AppConfig.showUserHead) {
                loadHeadImage();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page under the current title, which should match the name passed to
        // onPageStart.
        MobclickAgent.onPageEnd(title);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Destroying the web view stops it. The local receiver is unregistered too, since it
            // was registered when the views were built.
            webView.destroy();
        }
        if (refreshReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity())
                    .unregisterReceiver(refreshReceiver);
        }
    }

    private void checkDateRefresh() {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            // Year, month and day digits are joined into one integer, so any later calendar day
            // compares greater, even across a month or year boundary.
            int dateInt = Integer.parseInt(format.format(new java.util.Date(System.currentTimeMillis())));
            // The first call only records the day because lastDate starts at 0. A backward clock
            // change records the earlier day without reloading.
            if (lastDate != 0 && dateInt > lastDate && !TextUtils.isEmpty(url)) {
                tipsView.showLoading(true);
                // Loads the start url, not a reload, so navigation within the page is dropped.
                webView.loadUrl(url);
            }
            lastDate = dateInt;
        } catch (Exception e) {
            // On any failure lastDate keeps its old value.
            e.printStackTrace();
        }
    }


    private BroadcastReceiver refreshReceiver = null;

    /**
     * 注册刷新广播
     */
    private void registerRefreshReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.com.elrotor.mobile.wxhn.refresh.newspaper");
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("cn.com.elrotor.mobile.wxhn.refresh.newspaper"))//接收到刷新广播后，再去刷新数据
                {
                    // A broadcast does not force a reload. It reloads only if the day has changed
                    // since the last check.
                    checkDateRefresh();
                }
            }
        };
        localBroadcastManager.registerReceiver(refreshReceiver, intentFilter);
    }

}
