/*
 * Hosts the app's main screen: a bottom bar of five fragment tabs, plus background work started
 * from onCreate. On first open it asks for permissions. It then builds the tabs, refreshes the
 * area tree when the saved hour stamp is missing or six or more hours old, starts location once
 * coarse-location access is granted, starts an update check and registers a local broadcast
 * receiver. On every resume the clipboard is scanned for a short code between ￥ marks, which is
 * looked up through a Messenger-backed Handler and shown in a dialog over a blurred background.
 * Location fixes, area-tree replies, update notices and third-party login results each return
 * through their own listener, Handler or Observer callback.
 */
package cn.com.elrotor.mobile.wxhn.main;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import cn.com.elrotor.mobile.update.UpdateInfo;
import cn.com.elrotor.mobile.update.UpdateManager;
import cn.com.elrotor.mobile.wxhn.base.BaseFragmentActivity;
import cn.com.elrotor.mobile.wxhn.config.AppConfig;
import cn.com.elrotor.mobile.wxhn.browser.NewspaperFragment;
import cn.com.elrotor.mobile.wxhn.browser.ServiceFragment;
import cn.com.elrotor.mobile.wxhn.browser.WebPageActivity;
import cn.com.elrotor.mobile.wxhn.main.db.CodeXhn;
import cn.com.elrotor.mobile.wxhn.main.request.ShortCodeRequest;
import cn.com.elrotor.mobile.wxhn.news.main.NewsIndicatorFragment;
import cn.com.elrotor.mobile.wxhn.news.xiangwen.XiangWenMainActivity;
import cn.com.elrotor.mobile.wxhn.personal.PersonalCenterFragment;
import cn.com.elrotor.mobile.wxhn.personal.request.ThirdPartyLogin;
import cn.com.elrotor.mobile.wxhn.personal.state.SwitchState;
import cn.com.elrotor.mobile.wxhn.zhengwu.area.AreaTreeLoader;
import cn.com.elrotor.mobile.wxhn.zhengwu.zhengwu_main.ZhengwuMainFragment;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.SweetAlert.SweetAlertDialog;
import cn.com.elrotor.xhncommon.http.HttpConstants;
import cn.com.elrotor.xhncommon.net.PreferenceHelper;
import cn.com.elrotor.xhncommon.util.AppHelper;
import cn.com.elrotor.xhncommon.util.ClipboardUtils;
import cn.com.elrotor.xhncommon.util.CommonUtils;
import cn.com.elrotor.xhncommon.util.LogUtils;
import cn.com.elrotor.xhncommon.util.StatusBarUtils;
import cn.com.elrotor.xhncommon.util.ToastUtils;
import cn.com.elrotor.xhncommon.widget.FragmentTabHost;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.torletor.share.login.LoginHelper;
import com.torletor.sdk.share.OauthHelper;
import com.torletor.sdk.share.ShareCallback;
import com.torletor.sdk.share.ShareConfig;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements Observer so the UpdateManager created in checkUpdate can push its status strings into
 * update().
 */
public class MainActivity extends BaseFragmentActivity implements Observer {
    /**
     * Values that onTabChanged stores in CURRENT_TAB. They are not the tab positions: the tab at
     * position 1 maps to TAB_INDEX_PAPER (4), and positions 2, 3 and 4 map to 1, 2 and 3.
     */
    public static final int TAB_INDEX_HOME = 0;
    public static final int TAB_INDEX_JIANDU = 1;
    public static final int TAB_INDEX_SERVICE = 2;
    public static final int TAB_INDEX_MINE = 3;
    public static final int TAB_INDEX_PAPER = 4;
    private static final int flagVisible = 1 ;
    private static final int flagHidden = 0;

    private LayoutInflater inflater;
    private FragmentTabHost tabHost;
    private RelativeLayout drawerLayout;
    private RelativeLayout videoContainer;
    /**
     * Parallel arrays in which index i describes one tab: its fragment, its icon selector and its
     * title. initTabs walks fragmentClasses.length, so all three must keep the same length and
     * order.
     */
    private Class[] fragmentClasses = {NewsIndicatorFragment.class,NewspaperFragment.class,ZhengwuMainFragment.class,ServiceFragment.class,PersonalCenterFragment.class};
    private int[] tabIconIds = {R.drawable.news_tab_selector,R.drawable.paper_tab_selector,R.drawable.zhengwu_tab_selector,
            R.drawable.service_tab_selector,R.drawable.my_tab_selector};
    /**
     * Each title does three jobs: it is the TabSpec id matched in onTabChanged, the view tag used
     * by updateTabVisibility, and the suffix of the "tabs_" string resource that can hide the tab.
     */
    private String[] tabTitles = {"新闻","读报","政务","服务","我的"};


    /**
     * Time in milliseconds of the last back press on the home tab; onKeyDown compares against it
     * to require a second press within 2000 ms before finishing.
     */
    private long lastBackPressTime = 0;
    /**
     * Static handle to the latest MainActivity, set in onCreate; CityCheckHandler uses it to retry
     * the area-tree request.
     */
    public static Context context;
    private View guideView;
    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver broadcastReceiver;
    private SweetAlertDialog alertDialog;
    private LoginHelper loginHelper;
    private UMShareAPI shareApi;

    /**
     * Stays null until startLocation runs. It is set back to null by LocationStopHandler or
     * onDestroy once it has been stopped.
     */
    public LocationClient mLocationClient = null;
    public BDLocationListener myListener = new LocationReceiver();
    /**
     * Filled from the latest location fix. cityCopy receives the same getCity() value as city and
     * is saved alongside it.
     */
    private String province,city,cityCopy,district,addrStr;
    private UpdateManager updateManager;
    /**
     * When true, update() shows toasts for each update state; otherwise the check runs silently
     * apart from the install prompt.
     */
    private boolean checkingUpdateByUser = false;

    /**
     * Re-entry guard for getCodeXhnFromClipboard: true while a short-code request is in flight,
     * cleared on every path that does not send a request and again when clipboardHandler gets the
     * reply.
     */
    private boolean isReadingClipboard = false;

    /**
     * Order matters: the layout must be set before initViews finds the tab host, and the location
     * client and receiver are started only after the views exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The QbSdk browser kernel is pre-initialised only on API levels below 24.
        if (Build.VERSION.SDK_INT < 24) {
            //安装tbs内核
            QbSdk.preInit(this);
        }
        context = this;
        // Registers this screen with the swipe-back helper and then turns swiping off, so the main
        // screen cannot be swiped away.
        com.jude.swipbackhelper.SwipeBackHelper.onCreate(this);
        com.jude.swipbackhelper.SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);
        loginHelper = new LoginHelper();
        shareApi = UMShareAPI.get(this);
        setContentView(R.layout.activity_main);
        StatusBarUtils.setTranslucentStatus(this);
        inflater = LayoutInflater.from(this);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        // Marks first open before asking, so the batch permission request runs on one launch only,
        // even if the user denies everything.
        if(PreferenceHelper.isFirstOpen(this)){
            PreferenceHelper.markNotFirstOpen(this);
            //获取权限
            getPermissions();
        }

        initViews();

        // Whole hours since the epoch. Integer division drops the minutes, so with a saved stamp
        // of 100 the tree is refetched once nowTime reaches 106; at 105 it is skipped.
        long nowTime = System.currentTimeMillis()/1000/60/60;
        long refreshTime = PreferenceHelper.getAreasRefreshTime(this);
        // A zero stamp means no successful load has ever been recorded (CityCheckHandler saves one
        // on reply codes 0 or 1), so the tree is fetched unconditionally.
        if(refreshTime == 0 || nowTime - refreshTime >= 6){
            AreaTreeLoader.requestAreaTree(this,new Messenger(new CityCheckHandler(this)));
        }

        // On API 23 and above location starts only once coarse location is granted; if it is not,
        // a single-permission request is made whose grant callback starts it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasPermission = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            if(hasPermission == PackageManager.PERMISSION_GRANTED){
                startLocation();
            }else{
                // Dexter runs one request at a time. If the first-open batch request from
                // getPermissions is still open, this request is skipped, and that batch's own
                // callback starts location when the grant arrives.
                if(!com.karumi.dexter.Dexter.isRequestOngoing()){
                    com.karumi.dexter.Dexter.checkPermission(new com.karumi.dexter.listener.single.CompositePermissionListener(new com.karumi.dexter.listener.single.PermissionListener() {
                        @Override public void onPermissionGranted(com.karumi.dexter.listener.PermissionGrantedResponse response) {
                            startLocation();
                        }

                        // A denial leaves location off; nothing retries it in this class.
                        @Override public void onPermissionDenied(com.karumi.dexter.listener.PermissionDeniedResponse response) {
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(com.karumi.dexter.listener.PermissionRequest permission, PermissionToken token) {
                            // Continues straight to the system dialog without showing any
                            // rationale UI.
                            token.continuePermissionRequest();
                        }
                    }), Manifest.permission.ACCESS_COARSE_LOCATION);
                }
            }
        } else {
            // Below API 23 permissions are granted at install, so location can start directly.
            startLocation();
        }

        // Starts a silent update check; results come back through update().
        checkUpdate();

        //视频播放
        videoContainer = (RelativeLayout)findViewById(R.id.main_videocontainer_layout);
        // Registered last and unregistered in onDestroy when broadcastReceiver is non-null.
        registerReceiver();//注册广播
    }



    /**用户获取权限*/
    public void getPermissions(){
        // Returns without asking if another Dexter request is open, since a second concurrent
        // request is not started.
        if(com.karumi.dexter.Dexter.isRequestOngoing()){
            return;
        }
        // Asks for camera, storage, phone state and coarse location together; only the
        // coarse-location grant triggers any action here.
        com.karumi.dexter.Dexter.checkPermissions(new com.karumi.dexter.listener.multi.CompositeMultiplePermissionsListener(new com.karumi.dexter.listener.multi.MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                // Scans the granted responses and starts location if coarse location is among
                // them; startLocation itself ignores repeat calls while a client is already
                // running.
                for(com.karumi.dexter.listener.PermissionGrantedResponse response : report.getGrantedPermissionResponses()){
                    if(response.getPermissionName().equals(Manifest.permission.ACCESS_COARSE_LOCATION)){
                        startLocation();
                    }
                }
            }

            @Override public void onPermissionRationaleShouldBeShown(List<com.karumi.dexter.listener.PermissionRequest> permissions, PermissionToken token) {
                token.continuePermissionRequest();
            }
        }), Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * 从剪切板读取密码
     */
    public void getCodeXhnFromClipboard(){
        // Skips the scan while a lookup is pending or a code dialog is already on screen, so
        // repeated resumes do not stack requests or dialogs.
        if(isReadingClipboard || (alertDialog != null && alertDialog.isShowing())){
            return;
        }
        isReadingClipboard = true;
        String code = ClipboardUtils.getText(MainActivity.this).trim();
        if(!TextUtils.isEmpty(code)){
            // Keeps the text between the first two ￥ marks. For "abc￥K3x9￥def" the first cut gives
            // "K3x9￥def" and the second gives "K3x9". Text with no ￥ is used whole after trimming.
            if(code.contains("￥")){
                code = code.substring(code.indexOf("￥") + 1,code.length());
                if(code.contains("￥")){
                    code = code.substring(0,code.indexOf("￥"));
                }
            }

            // Only a non-empty code of at most 8 characters with no ￥ left is sent. For example,
            // "a￥b￥c￥d" leaves "b", which passes, while a long pasted sentence with no ￥ fails and
            // clears the guard.
            if(!code.contains("￥") && code.length() > 0 && code.length() <= 8){
                // isReadingClipboard stays true until clipboardHandler handles the reply.
                ShortCodeRequest.requestShortCode(this,code,new Messenger(clipboardHandler));
            }else{
                isReadingClipboard = false;
            }
        }else{
            isReadingClipboard = false;
        }
    }


    /**
     * Receives the short-code lookup result on the main thread; msg.arg1 carries the outcome.
     */
    private Handler clipboardHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Clears the guard first so any outcome, including unknown codes, lets the next resume
            // scan again.
            isReadingClipboard = false;
            switch (msg.arg1){
                // A failed lookup clears the clipboard, so the same text is not sent again on
                // every resume.
                case -1:
                    ClipboardUtils.clear(MainActivity.this);
                    break;
                case 1:
                    // The reply bundle holds a list whose first element is itself the list of
                    // CodeXhn results; only its first entry is shown.
                    List<CodeXhn> codeSet = (List<CodeXhn>) msg.getData().getParcelableArrayList("list").get(0);
                    if(codeSet != null && codeSet.size() > 0){
                        final CodeXhn code = codeSet.get(0);
                        // The dialog shows the code's title and description. Cancel just dismisses
                        // it; confirm dismisses it and may open a page.
                        alertDialog = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
                                .setTitleText(code.getTitle())
                                .setContentText(code.getDesc())
                                .setCustomImage(R.mipmap.icon_key)
                                .showCancelButton(true)
                                .setCancelText("取消")
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                    }
                                })
                                .setConfirmText("进入")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sw) {
                                        sw.dismiss();
                                        // Only type 1 codes open WebPageActivity with the code's
                                        // url and title; for any other type, confirm simply closes
                                        // the dialog.
                                        if(code.getType() == 1){
                                            Intent intent = new Intent(MainActivity.this,WebPageActivity.class);
                                            intent.putExtra("url",code.getUrl());
                                            intent.putExtra("title",code.getTitle());
                                            startActivity(intent);
                                        }
                                    }
                                });
                        // Every dismissal, whether by cancel, confirm or back, restores the action
                        // bar and removes the blur added by hideActionBar.
                        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                showActionBar();
                            }
                        });
                        alertDialog.show();
                        // Blurs the main layout and hides the bar after the dialog is shown; the
                        // dismiss listener above undoes both.
                        hideActionBar();
                    }
                    // The clipboard is cleared after a successful lookup too, even when the result
                    // list is empty, so one copied code prompts only once.
                    ClipboardUtils.clear(MainActivity.this);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Draws a blurred copy of the main layout with radius 25 at half sampling; showActionBar's
     * Blurry.delete removes it.
     */
    private void hideActionBar(){
        // 模糊主界面背景
        jp.wasabeef.blurry.Blurry.with(this).radius(25).sampling(2).onto(drawerLayout);
        final ActionBar bar = getSupportActionBar();
        if(bar != null && bar.isShowing()){
            bar.hide();
        }
    }
    /**
     * Mirror of hideActionBar; the isShowing checks make both calls harmless when the bar is
     * already in the target state.
     */
    private void showActionBar(){
        final ActionBar bar = getSupportActionBar();
        if(bar != null && !bar.isShowing()){
            bar.show();
        }

        // 移除模糊效果
        jp.wasabeef.blurry.Blurry.delete(drawerLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
        // Runs on every return to the screen, so a code copied in another app is picked up as soon
        // as the user comes back.
        getCodeXhnFromClipboard();
    }

    /**
     * The swipe-back helper is called in onCreate, here and in onDestroy.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        com.jude.swipbackhelper.SwipeBackHelper.onPostCreate(this);
    }

    /**初始化所有控件*/
    private void initViews(){
        // initTabs must run before updateTabVisibility, because the visibility pass finds tab
        // views by the tags initTabs sets.
        drawerLayout = (RelativeLayout)findViewById(R.id.main_drawerlayout);
        initTabs();
        updateTabVisibility();
    }

    private void initTabs(){
        // The fragment container is the standard tabcontent id inside the tabhost layout; dividers
        // between tab views are removed.
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        tabHost.getTabWidget().setDividerDrawable(null);
        tabHost.setOnTabChangedListener(tabChangeListener);
        for (int i = 0; i < fragmentClasses.length; i++) {
            // The title is the tab id, and the indicator view is inflated per index from the
            // parallel arrays.
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabTitles[i]).setIndicator(createTabIndicator(i));
            Bundle bundle = new Bundle();
            // Only the paper and service tabs get a url and title argument; other fragments
            // receive an empty Bundle. No current title equals "视频", so that branch is never
            // taken.
            if(tabTitles[i].equals("读报")){
                bundle.putString("url", "http://cms.newsapp.example/epaper/");
                bundle.putString("title", tabTitles[i]);
            }else if(tabTitles[i].equals("服务")){
                bundle.putString("url", HttpConstants.URL_PAGE_SERVICE);
                bundle.putString("title", tabTitles[i]);
            } else if(tabTitles[i].equals("视频")){
                bundle.putString("url", "http://live.video.example/demo/hunan4/list.html?1");
                bundle.putString("title", tabTitles[i]);
            }
            tabHost.addTab(tabSpec, fragmentClasses[i], bundle);
        }

        //init currentTab
        CURRENT_TAB = TAB_INDEX_HOME;
        // Starts on the news tab at position 0, whose CURRENT_TAB value, TAB_INDEX_HOME, is also
        // 0.
        tabHost.setCurrentTab(CURRENT_TAB);
        // Tags each tab view with its title so updateTabVisibility can look views up by title.
        for(int i=0;i < tabTitles.length; i++){
            tabHost.getTabWidget().getChildTabViewAt(i).setTag(tabTitles[i]);
        }
    }

    /**
     * Shared static state holding the tab constant last chosen. onTabChanged, onKeyDown and
     * initGuide read or write it.
     */
    public static int CURRENT_TAB;

    /**
     * With tabs enabled, a tab is hidden when a string resource named "tabs_" plus its title
     * exists and reads "false". For example, "tabs_服务" set to "false" hides the service tab; a
     * resId of 0 or less means no such resource and the tab stays visible.
     */
    private void updateTabVisibility(){
        if(AppConfig.tabsVisible){
            for(int i = 0;i<tabTitles.length;i++){
                int resId =  CommonUtils.getIntFieldValue("tabs_"+tabTitles[i],cn.com.elrotor.xhncloud.xinfurong.R.string.class);
                if(resId > 0 && "false".equals(getResources().getString(resId))){
                    if(tabHost.getTabWidget().findViewWithTag(tabTitles[i]) != null){
                        tabHost.getTabWidget().findViewWithTag(tabTitles[i]).setVisibility(View.GONE);
                    }
                }

            }

        }else{
            // With tabs disabled in AppConfig, the whole tab bar is hidden and only the start tab
            // is reachable.
            tabHost.getTabWidget().setVisibility(View.GONE);
        }

    }

    /**
     * Maps the selected tab id back to a CURRENT_TAB constant, logs the fragment when it has the
     * expected type, and sends one analytics event per tab. Matching ignores case, and an
     * unmatched id leaves CURRENT_TAB unchanged.
     */
    private TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {

        @Override
        public void onTabChanged(String tabId) {
            if (tabId.equalsIgnoreCase(tabTitles[0])) {
                CURRENT_TAB = TAB_INDEX_HOME;
                Fragment newsFrag = tabHost.getFragment(tabId);
                if (newsFrag instanceof NewsIndicatorFragment) {
                    LogUtils.logInfoMessage(newsFrag.toString());
                }
                com.umeng.analytics.MobclickAgent.onEvent(MainActivity.this, "TAB_NEWS");
            } else if (tabId.equalsIgnoreCase(tabTitles[1])) {
                CURRENT_TAB = TAB_INDEX_PAPER;
                Fragment paperFrag = tabHost.getFragment(tabId);

                if (paperFrag instanceof NewspaperFragment) {
                    LogUtils.logInfoMessage(paperFrag.toString());
                }

                com.umeng.analytics.MobclickAgent.onEvent(MainActivity.this, "TAB_PAPER");
            } else if (tabId.equalsIgnoreCase(tabTitles[2])) {
                CURRENT_TAB = TAB_INDEX_JIANDU;

                Fragment jianduFrag = tabHost.getFragment(tabId);

                if (jianduFrag instanceof ZhengwuMainFragment) {
                    LogUtils.logInfoMessage(jianduFrag.toString());
                }

                com.umeng.analytics.MobclickAgent.onEvent(MainActivity.this, "TAB_ZHENGWU");
            } else if (tabId.equalsIgnoreCase(tabTitles[3])) {
                CURRENT_TAB = TAB_INDEX_SERVICE;
                Fragment serviceFrag = tabHost.getFragment(tabId);
                if (serviceFrag instanceof ServiceFragment) {
                    LogUtils.logInfoMessage(serviceFrag.toString());
                }

                com.umeng.analytics.MobclickAgent.onEvent(MainActivity.this, "TAB_SERVICE");

            } else if (tabId.equalsIgnoreCase(tabTitles[4])) {
                CURRENT_TAB = TAB_INDEX_MINE;
                Fragment personFrag = tabHost.getFragment(tabId);
                if (personFrag instanceof PersonalCenterFragment) {
                    LogUtils.logInfoMessage(personFrag.toString());
                }
                com.umeng.analytics.MobclickAgent.onEvent(MainActivity.this, "TAB_MINE");
            }
        }
    };

    /**
     * Inflates one tab view and fills its icon and label from the arrays at index; it is passed no
     * parent, so the tab host decides its layout.
     */
    private View createTabIndicator(int index) {
        View view = inflater.inflate(R.layout.tab_indicator, null);
        ImageView iv = (ImageView) view.findViewById(R.id.tab_iv);
        iv.setImageResource(tabIconIds[index]);
        TextView tv = (TextView) view.findViewById(R.id.tab_tv);
        tv.setText(tabTitles[index]);

        return view;
    }

    /**
     * Configures high-accuracy mode, full address results and bd09ll coordinates, then starts the
     * client. LocationReceiver receives each fix.
     */
    private void startLocation(){
        // 权限回调可能再次调用：已在定位时不再创建第二个客户端
        if (mLocationClient != null && mLocationClient.isStarted()) {
            return;
        }
        mLocationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
        mLocationClient.registerLocationListener(myListener);    //注册监听函数

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
        option.setAddrType("all");// 返回的定位结果包含地址信息
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Requests a fix every 5000 ms; in practice the first non-null fix stops the client
        // through LocationStopHandler.
        option.setScanSpan(5000);
        mLocationClient.setLocOption(option);

        mLocationClient.start();
    }


    /**
     * Logs each fix, copies the address parts into the fields, stops the client and saves the fix
     * to preferences.
     */
    public class LocationReceiver implements BDLocationListener{
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (null != location) {
                StringBuffer sb = new StringBuffer(256);
                sb.append("time : ");
                sb.append(location.getTime());
                sb.append("\nerror code : ");
                sb.append(location.getLocType());
                sb.append("\nlatitude : ");
                sb.append(location.getLatitude());
                sb.append("\nlontitude : ");
                sb.append(location.getLongitude());
                sb.append("\nradius : ");
                sb.append(location.getRadius());

                // GPS fixes also log speed, satellites and direction; network fixes log the
                // address and operator; other fix types log only the common fields.
                if (location.getLocType() == BDLocation.TypeGpsLocation){
                    sb.append("\nspeed : ");
                    sb.append(location.getSpeed());
                    sb.append("\nsatellite : ");
                    sb.append(location.getSatelliteNumber());
                    sb.append("\ndirection : ");
                    sb.append("\naddr : ");
                    sb.append(location.getAddrStr());
                    sb.append(location.getDirection());
                } else if (location.getLocType() == BDLocation.TypeNetWorkLocation){
                    sb.append("\naddr : ");
                    sb.append(location.getAddrStr());
                    //运营商信息

                    sb.append("\noperationers : ");
                    sb.append(location.getOperators());
                }
                LogUtils.logInfoMessage(sb.toString());
                province = location.getProvince();
                city = location.getCity();
                cityCopy = location.getCity();
                addrStr = location.getAddrStr();
                district = location.getDistrict();

                // Both branches stop location. The message what (0 for no city, 1 for a city) only
                // tells the outcome apart in the log, since LocationStopHandler ignores it.
                if(TextUtils.isEmpty(city)){
                    LogUtils.logInfoMessage("Main 定位城市失败！");
                    new LocationStopHandler(MainActivity.this).sendEmptyMessage(0);
                }else{
                    LogUtils.logInfoMessage("Main 定位城市成功，当前城市："+city);
                    new LocationStopHandler(MainActivity.this).sendEmptyMessage(1);
                }
                // Coordinates and address parts are saved even when the city is empty, so the
                // stored values always reflect the latest fix.
                PreferenceHelper.saveCurrentCityInfo(MainActivity.this,String.valueOf(location.getLatitude()),
                        String.valueOf(location.getLongitude()),province,cityCopy,city,district,addrStr);
            }
        }
    }

    /**
     * Holds the activity weakly, so a queued message does not keep a destroyed screen alive. It
     * stops and clears the client only if it is still running.
     */
    private static class LocationStopHandler extends Handler{
        WeakReference<MainActivity> activityRef;
        LocationStopHandler(MainActivity activity){
            activityRef = new WeakReference<MainActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            if(activityRef.get() != null){
                if (activityRef.get().mLocationClient != null && activityRef.get().mLocationClient.isStarted()) {
                    activityRef.get().mLocationClient.stop();
                    activityRef.get().mLocationClient = null;
                }
            }

        }
    }

    /**
     * Handles the area-tree reply. Codes -99, -1 and 3 retry the request once with a null
     * Messenger through the static context; codes 0 and 1 record the current hour as the refresh
     * stamp checked in onCreate.
     */
    private static class CityCheckHandler extends Handler{
        WeakReference<MainActivity> activityRef;
        CityCheckHandler(MainActivity activity){
            activityRef = new WeakReference<MainActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1){
                case -99:
                case -1:
                case 3:
                    AreaTreeLoader.requestAreaTree(context,null);
                    break;
                case 0:
                case 1:
                    // Same hour arithmetic as in onCreate, so the six-hour comparison uses
                    // matching units.
                    long nowTime = System.currentTimeMillis()/1000/60/60;
                    PreferenceHelper.setAreasRefreshTime(activityRef.get(),nowTime);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * The auto_update flag from the private "update" preferences file defaults to false; this
     * activity observes the manager before startCheck so no notice is missed.
     */
    private void checkUpdate() {
        //更新app
        SharedPreferences sp = getSharedPreferences("update",
                Activity.MODE_PRIVATE);
        updateManager = new UpdateManager(this, AppConfig.channel,sp.getBoolean("auto_update", false));
        updateManager.addObserver(this);
        updateManager.startCheck();
    }
    /**
     * Receives status strings from UpdateManager and compares them ignoring case. Any other string
     * is ignored.
     */
    @Override
    public void update(Observable observable, Object data) {// 观察者的回调方法
        // A found update with info marks the app as not current, stores the new version name and
        // code, and hands off to installUpdate. Missing info only toasts when the user asked for
        // the check.
        if ("autoupdate_got_update".equalsIgnoreCase((String) data)) {
            UpdateInfo info = ((UpdateManager) observable).getUpdateInfo();
            if(info != null){
                PreferenceHelper.setLatestVersion(this,false);
                PreferenceHelper.saveNewVersion(this,info.getVersionName(), info.getVersionCode());
                showUpdateDialog(info);
            }else{
                if(checkingUpdateByUser){
                    ToastUtils.showToast(this,"对不起，更新失败！");
                }
            }
            checkingUpdateByUser = false;
        } else if ("autoupdate_no_update".equalsIgnoreCase((String) data)) {
            if(checkingUpdateByUser){
                ToastUtils.showToast(this,"已是最新版本");
                checkingUpdateByUser = false;
            }
            // The "latest" flag is saved whether or not the user started the check.
            PreferenceHelper.setLatestVersion(this,true);
        } else if ("autoupdate_checking".equalsIgnoreCase((String) data)) {
            if(checkingUpdateByUser){
                ToastUtils.showToast(this,"正在检测新版本,请稍候...");
            }
        } else if ("autoupdate_checked_error".equalsIgnoreCase((String) data)) {
            if(checkingUpdateByUser){
                ToastUtils.showToast(this,"对不起，检查更新失败！");
                checkingUpdateByUser = false;
            }
        }else if ("autoupdate_no_wifi".equalsIgnoreCase((String) data)) {
            if(checkingUpdateByUser){
                ToastUtils.showToast(this,"请在wifi下更新！");
                checkingUpdateByUser = false;
            }
        }
    }


    /**
     * Inflates the guide once per activity. It is added over the main layout only if it has never
     * been shown and the home tab is current, and is marked shown as soon as it is added; tapping
     * it removes it.
     */
    public void initGuide(){
        if(guideView == null){
            if(drawerLayout != null){
                guideView = inflater.inflate(R.layout.main_guide, null);
                // Because guideView is assigned above this check, later calls return early even
                // when the guide was not added.
                if(!PreferenceHelper.isMainGuideShown(this)  && CURRENT_TAB == TAB_INDEX_HOME){
                    drawerLayout.addView(guideView);
                    PreferenceHelper.markMainGuideShown(this);
                    Fragment newsFrag = tabHost.getFragment(tabTitles[TAB_INDEX_HOME]);
                    if (newsFrag instanceof NewsIndicatorFragment) {
                        LogUtils.logInfoMessage(newsFrag.toString());
                    }
                }

                guideView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        drawerLayout.removeView(guideView);
                        Fragment newsFrag = tabHost.getFragment(tabTitles[TAB_INDEX_HOME]);
                        if (newsFrag instanceof NewsIndicatorFragment) {
                            LogUtils.logInfoMessage(newsFrag.toString());
                        }
                    }
                });
            }
        }
    }

    /**
     * Does nothing when the activity is finishing or no manager exists; otherwise it lets the
     * manager run its own install flow with this activity as context.
     */
    private void showUpdateDialog(final UpdateInfo info) {
        if(isFinishing() || updateManager == null){
            return;
        }
        updateManager.installUpdate(this);
    }

    /**
     * Listens for local broadcasts only. The show/hide action toggles the action bar from the
     * "show" extra, which defaults to true; the jump action opens XiangWenMainActivity; the share
     * begin and end actions are received but do nothing.
     */
    private void registerReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.com.elrotor.mobile.wxhn.action.show.hide");
        intentFilter.addAction(ShareConfig.shareBeginAction);
        intentFilter.addAction(ShareConfig.shareEndAction);
        intentFilter.addAction("cn.com.elrotor.mobile.wxhn.main.jump.to.xw");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("cn.com.elrotor.mobile.wxhn.action.show.hide")) {
                    boolean show = intent.getBooleanExtra("show", true);
                    if (show) {
                        if (!getSupportActionBar().isShowing()) {
                            getSupportActionBar().show();
                        }
                    } else {
                        if (getSupportActionBar().isShowing()) {
                            getSupportActionBar().hide();
                        }
                    }
                }else if(intent.getAction().equals(ShareConfig.shareBeginAction)){
                }else if(intent.getAction().equals(ShareConfig.shareEndAction)) {
                }else if(intent.getAction().equals("cn.com.elrotor.mobile.wxhn.main.jump.to.xw")) {
                    startActivity(new Intent(MainActivity.this, XiangWenMainActivity.class));
                }

            }
        };
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    /**
     * Location is stopped before super.onDestroy; the receiver is removed afterwards, and only if
     * it was registered.
     */
    @Override
    protected void onDestroy() {
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stop();
            mLocationClient = null;
        }
        super.onDestroy();
        com.jude.swipbackhelper.SwipeBackHelper.onDestroy(this);
        if(broadcastReceiver != null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Back is always consumed. Off the home tab it jumps to position 0; on the home tab during
     * full-screen video it does nothing; otherwise two presses within 2000 ms finish the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(CURRENT_TAB != TAB_INDEX_HOME) {
                CURRENT_TAB = TAB_INDEX_HOME;
                tabHost.setCurrentTab(CURRENT_TAB);
            }else{//当前在新闻界面
                // A visible video container counts as full-screen playback, so back is swallowed
                // here.
                if(videoContainer != null && videoContainer.getVisibility() == View.VISIBLE){
                    //当前全屏播放视频
                }else{//当前不是全屏播放视频
                    // Press at 0 ms shows a toast and stores the time; a second press at 1500 ms
                    // finishes, while one at 2500 ms shows the toast again and restarts the
                    // window.
                    if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                        ToastUtils.showToast(this,"再按一次退出"+getResources().getString(R.string.application_name));
                        lastBackPressTime = System.currentTimeMillis();
                    } else {
                        finish();
                    }
                }

            }
            flag = true;
        }else{
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }



    /**
     * Stored before OAuth starts and read by loginHandler once registration succeeds.
     */
    String lastUserName = "";
    /**第三方登陆*/
    public void thirdLogin(com.umeng.socialize.bean.SHARE_MEDIA platform,String userName){
        // The user name is kept so that loginHandler can store it as the last login name after
        // the server accepts the login.
        lastUserName = userName;

        // Starts OAuth for the given platform; the outcome arrives in umAuthListener.
        OauthHelper.doOauthVerify(this,platform,umAuthListener);

    }

    /**
     * On success it asks LoginHelper to fetch the account profile into thirdLoginCallback; on
     * error or cancel it toasts and closes the progress dialog.
     */
    public UMAuthListener umAuthListener = new com.umeng.socialize.UMAuthListener() {
        @Override
        public void onComplete(com.umeng.socialize.bean.SHARE_MEDIA platform, int action, Map<String, String> data) {
            LogUtils.logInfoMessage(data.toString());
            loginHelper.handleOauthResult(MainActivity.this, platform, thirdLoginCallback);
        }

        @Override
        public void onError(com.umeng.socialize.bean.SHARE_MEDIA platform, int action, Throwable t) {
            LogUtils.logInfoMessage(t.toString());
            ToastUtils.showToast(MainActivity.this,t.toString());
            dismissCustomDialog();

        }

        @Override
        public void onCancel(com.umeng.socialize.bean.SHARE_MEDIA platform, int action) {
            LogUtils.logInfoMessage("取消授权");
            ToastUtils.showToast(MainActivity.this,"取消授权");
            dismissCustomDialog();
        }
    };

    /**
     * Receives the platform profile from LoginHelper and passes it to registration, whose reply
     * arrives in loginHandler.
     */
    private ShareCallback thirdLoginCallback = new ShareCallback() {
        @Override
        public void onShareData(String uid,String iconUrl,String userName,String type) {
            // Registration needs the uid, icon url and user name all non-empty.
            if(TextUtils.isEmpty(iconUrl) || TextUtils.isEmpty(uid) || TextUtils.isEmpty(userName)){
                ToastUtils.showToast(MainActivity.this, "获取第三方账号信息失败！");
            }else{
                // Registration runs with the uid, name, icon and platform type; loginHandler
                // closes the dialog when the reply arrives.
                ThirdPartyLogin.registerThirdParty(MainActivity.this,uid,userName,iconUrl,type,new Messenger(loginHandler));
            }
        }

        @Override
        public void onShareSelected(String channel) {
            // Selecting a channel closes the progress dialog.
            dismissCustomDialog();
        }
    };

    /**
     * Closes the progress dialog first for every reply. Code 1 means success; -1 and -99 carry an
     * error text in msg.obj that is shown as-is.
     */
    private Handler loginHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissCustomDialog();
            switch (msg.arg1){
                case 1:

                    // On success it saves the last login name, broadcasts the login locally and
                    // posts an enabled SwitchState through AppHelper before toasting.
                    PreferenceHelper.saveLastLoginName(MainActivity.this,lastUserName);
                    LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(new Intent("cn.com.elrotor.mobile.wxhn.login.success"));
                    SwitchState switchstate = new SwitchState();
                    switchstate.setEnabled(true);
                    AppHelper.INSTANCE.post(switchstate);
                    ToastUtils.showToast(MainActivity.this,"登陆成功！");
                    break;
                case -1:
                case -99:
                    String msgStr = (String)msg.obj;
                    ToastUtils.showToast(MainActivity.this,msgStr);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Forwards every activity result to UMShareAPI, which needs it to finish the OAuth flow
     * started in thirdLogin.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        shareApi.onActivityResult(requestCode, resultCode, data);
    }
}
