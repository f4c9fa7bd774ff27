/*
 * Shows a full-screen splash that may display one stored launch ad, then moves on to the help
 * page, the main page or nowhere. onCreate picks the first visible picture and calls loadAds,
 * which reads unshown ads from the local table, asks a background service for fresh ones and posts
 * a three-second fallback message. Ad results and the fallback arrive on ResultHandler, and a
 * shown ad calls scheduleJump, which sets navigated and arms a Timer whose task sends what=1 to
 * TimeoutHandler, which calls goToNext on the main thread. The navigated flag lets the first jump
 * request win and turns later ones into no-ops, and onDestroy sets it and drops pending timer
 * messages.
 */
package cn.com.elrotor.mobile.wxhn.welcome;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.com.elrotor.mobile.wxhn.app.XApplication;
import cn.com.elrotor.mobile.wxhn.browser.WebPageActivity;
import cn.com.elrotor.mobile.wxhn.help.HelpActivity;
import cn.com.elrotor.mobile.wxhn.main.MainActivity;
import cn.com.elrotor.mobile.wxhn.welcome.ad.AdRepository;
import cn.com.elrotor.mobile.wxhn.welcome.db.Welcome_ad;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.http.HttpClientUtil;
import cn.com.elrotor.xhncommon.net.PreferenceHelper;
import cn.com.elrotor.xhncommon.util.CommonUtils;
import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.util.Util;
import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class WelcomeActivity extends InstrumentedActivity implements View.OnClickListener {

    /**
     * 跳转到WEB页面时的请求码
     */
    public static final int TO_WEB = 52;
    /**
     * 默认图片与广告图片的切换容器
     */
    private ViewFlipper flipper;

    /**
     * 默认图片
     */
    private ImageView defaultImage;

    /**
     * 广告图片
     */
    private ImageView adImage;

    /**
     * 定时器
     */
    private Timer timer;

    /**
     * 定时跳转任务
     */
    TimerTask timerTask = new TimerTask() {

        @Override
        public void run() {
            // Runs on the Timer thread, or on the caller's thread when scheduleJump asks for an
            // immediate jump; either way it only posts what=1 to timeoutHandler, so goToNext
            // always runs on the main thread.
            Message message = new Message();
            message.what = 1;
            timeoutHandler.sendMessage(message);
        }
    };
    private LinearLayout staticLayout;
    /**
     * 倒计时容器
     */
    private FrameLayout countDownLayout;
    /**
     * 倒计时环形进度条
     */
    private ProgressBar countDownProgress;
    /**
     * 倒计时数字
     */
    private TextView countDownText;
    /**
     * Animates the ring's progress property from 0 to 100 over skipDelay, so the ring fills while
     * the 3000 ms jump timer runs.
     */
    private ObjectAnimator countDownAnimator;
    /**
     * 广告List
     */
    private List<Welcome_ad> ads;
    /**
     * 定时任务消息处理器
     */
    private TimeoutHandler timeoutHandler;
    /**
     * 广告显示时长（毫秒）
     */
    private final int skipDelay = 3000;
    /**
     * 防止多次跳转
     */
    private boolean navigated = false;
    /**
     * 帮助页是否已显示过
     */
    public boolean showHelp = false;
    /**
     * 页面启动广告的链接
     */
    private String adUrl = "";

    /**
     * 是否仅查看欢迎页
     */
    private boolean justShow = false;
    /**
     * True until finish stores the not-first-launch preference; while true, ads are only preloaded
     * and never shown.
     */
    private boolean isFirstRun = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A second launcher start into an existing task ends this extra instance at once instead
        // of replaying the splash; finish here still runs the override, so the first-launch flag
        // is cleared as well.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                // 如果你就放在launcher Activity中话，这里可以直接return了
                finish();
                return;
            }
        }

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_welcome);
        // When isJustShow is set, goToNext only closes this page without opening any other one.
        justShow = getIntent().getBooleanExtra("isJustShow", false);
        isFirstRun = PreferenceHelper.isFirstLaunch(WelcomeActivity.this);

        flipper = (ViewFlipper) findViewById(R.id.vf_main);
        defaultImage = (ImageView) findViewById(R.id.iv_defult);
        countDownLayout = (FrameLayout) findViewById(R.id.fl_count_down_middle);
        countDownProgress = (ProgressBar) findViewById(R.id.pb_count_down_middle);
        countDownText = (TextView) findViewById(R.id.tv_count_down_middle);

        countDownLayout.setOnClickListener(this);
        staticLayout = (LinearLayout) findViewById(R.id.welcome_static_layout);

        timeoutHandler = new TimeoutHandler(this);
        // Read once here; goToNext opens HelpActivity while this is false, and onActivityResult
        // sets it true to force the main page.
        showHelp = PreferenceHelper.isHelpShown(this);
        if (!PreferenceHelper.isPushEnabled(this)) {
            JPushInterface.stopPush(getApplicationContext());
        }

        HttpClientUtil.initUserAgent(this);

        adImage = (ImageView) findViewById(R.id.img);
        // First launch shows the default picture and loads ads at once; otherwise the default
        // picture and a one-second delay are used only while the application's isOpen is still
        // false, and when it is already true the ad child is shown straight away. isOpen is set
        // true right after this branch, so only the first creation in the process takes the
        // delayed path.
        if (isFirstRun) {
            flipper.setDisplayedChild(0);
            Glide.with(WelcomeActivity.this)
                    .load(R.mipmap.welcome_defult)
                    .crossFade().into(defaultImage);
            loadAds();
        } else {

            if (!((XApplication) getApplication()).isOpen) {// 启动方式不是从后台启动
                flipper.setDisplayedChild(0);
                Glide.with(this).load(R.mipmap.welcome_defult).crossFade().into(defaultImage);
                // 与跳转消息同一处理器，离开页面时一并移除
                timeoutHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadAds();
                    }
                }, 1000);
            } else {
                flipper.setDisplayedChild(1);
                loadAds();
            }
        }
        ((XApplication) getApplication()).isOpen = true;

    }

    /**
     * 加载广告数据，并显示
     */
    private void loadAds() {
        // Returns the locally stored unshown ads right away; the fresh list comes back later
        // through the Messenger, which wraps a new ResultHandler.
        ads = AdRepository.fetchAds(
                this,
                new Messenger(new ResultHandler(this)));
        // With no network the reply is not awaited: a random local ad is shown now, or on first
        // launch all are preloaded.
        if (!CommonUtils.isNetworkAvailable(this)) {
            // 网络不可用时直接显示本地广告
            showRandomAd();
        }

        // 3秒后判断是否进入下一页面
        Message msg = Message.obtain();
        // arg1 4 is the fallback code ResultHandler turns into scheduleJump(true); it is ignored
        // once an ad has set navigated, so it only forces a jump when no ad appeared in time. For
        // example, an ad ready at 1200 ms arms the timer for 4200 ms and this message at 3000 ms
        // does nothing; with no ad, the page leaves at 3000 ms.
        msg.arg1 = 4;
        // A separate handler instance, so onDestroy's cleanup of timeoutHandler does not remove
        // this message; the navigated check in ResultHandler is what silences it after leaving.
        ResultHandler resultHandler = new ResultHandler(this);
        resultHandler.sendMessageDelayed(msg, skipDelay);
    }

    /**
     * 随机显示一条广告，首次启动时仅缓存所有广告图片
     */
    private void showRandomAd() {
        // A null or empty list does nothing, leaving the jump to the fallback message.
        if (ads != null && ads.size() > 0) {
            // On first launch every image is only fetched into Glide's cache, skipping memory, and
            // nothing is shown, so the page leaves through the fallback.
            if (isFirstRun) {// 第一次加载时缓存所有广告图片
                for (int i = 0; i < ads.size(); i++) {
                    Glide.with(WelcomeActivity.this).load(ads.get(i).ImageUrl).skipMemoryCache(true).preload();
                }
            } else {
                // nextInt(size) yields 0 to size-1, for example 0, 1 or 2 for three ads.
                int index = new Random().nextInt(ads.size());
                showAd(ads.get(index));
            }
        }
    }

    private void showAd(final Welcome_ad ad) {
        // Ads whose type is not 0, or calls off the main thread, are ignored and the page falls
        // back to the three-second message.
        if (Util.isOnMainThread() && ad.type == 0) {
            staticLayout.setVisibility(View.VISIBLE);
            // Stored before loading so scheduleJump can make the ad image clickable when the ad
            // has a link.
            adUrl = ad.url;
            Glide.with(WelcomeActivity.this)
                    .load(ad.ImageUrl)
                    .crossFade().listener(new RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                    // A failed load still arms the normal delayed jump, counted from the failure,
                    // instead of waiting for the fallback.
                    scheduleJump(false);
                    return false;
                }

                @Override
                public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    // Saving hasShow removes this ad from the next queryUnshownAds result, so ads
                    // rotate until all were shown and the table resets.
                    ad.hasShow = true;
                    flipper.setDisplayedChild(1);
                    AdRepository.saveAd(WelcomeActivity.this, ad);
                    // The delayed jump and the countdown both last skipDelay, so the shown count
                    // reaches 0 as the page leaves.
                    scheduleJump(false);
                    startCountDown();
                    return false;
                }
            }).into(adImage);
        }
    }

    private void startCountDown() {
        countDownLayout.setVisibility(View.VISIBLE);
        countDownProgress.setMax(100);
        countDownProgress.setProgress(0);
        countDownAnimator = ObjectAnimator.ofInt(countDownProgress, "progress", countDownProgress.getMax())
                .setDuration(skipDelay);
        countDownAnimator.setInterpolator(new LinearInterpolator());
        countDownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Progress runs 0..100 over 3000 ms. (99 - p) / 33 + 1, at most 3, gives 3 for
                // p 0..33, 2 for 34..66 and 1 for 67..99, with 0 shown at p = 100.
                countDownText.setText("跳过\n" +
                        (100 == (Integer) animation.getAnimatedValue() ?
                                0 :
                                Math.min(3, (100 - 1 - (Integer) animation.getAnimatedValue()) / 33 + 1)
                        )
                );
            }
        });
        countDownAnimator.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("欢迎页");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("欢迎页");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only reachable after scheduleJump set this listener for an ad with a link; the timer
            // is cancelled and the web page is opened in place of the next page.
            case R.id.img:
                if (!TextUtils.isEmpty(adUrl)) {
                    if (timer != null) {
                        timer.cancel();
                    }
                    Intent intent = new Intent(WelcomeActivity.this,
                            WebPageActivity.class);
                    intent.putExtra("isFromWelcome", true);
                    intent.putExtra("url", adUrl);
                    intent.putExtra("needSB", false);
                    startActivity(intent);
                    finish();
                }
                break;
            // Skip button: stops the pending timer and leaves at once.
            case R.id.fl_count_down_middle:
                if (timer != null) {
                    timer.cancel();
                }
                goToNext();
                break;
        }
    }

    @Override
    public void finish() {
        // Leaving through finish, including the task-root exit in onCreate and the ad click,
        // stores the not-first-launch flag.
        isFirstRun = false;
        PreferenceHelper.markNotFirstLaunch(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // 离开欢迎页后不再跳转：停掉定时器，丢弃待处理的跳转与兜底消息
        navigated = true;
        if (timer != null) {
            timer.cancel();
        }
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();

    }

    /**
     * 跳转到下一页面，一般指的是主页面
     */
    private void goToNext() {
        if (!justShow) { // 仅查看欢迎页时，不进入其他页面
            Intent intent;
            if (!showHelp) { // 未显示过帮助
                intent = new Intent(this, HelpActivity.class);
                // The flag is stored as soon as the help page is chosen, so the next launch goes
                // to MainActivity.
                PreferenceHelper.markHelpShown(this);
            } else {
                intent = new Intent(this, MainActivity.class);
            }
            startActivity(intent);
        }
        // finish runs even when nothing is started, which is how isJustShow just closes the page.
        finish();
    }

    /**
     * 定时器事件处理器
     * <p/>
     * 使用静态内部类防止内存泄漏
     *
     * @see Handler
     */
    private static class TimeoutHandler extends Handler {

        WeakReference<WelcomeActivity> activityRef;

        TimeoutHandler(WelcomeActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any message cancels the timer first; only what=1 triggers goToNext, and a cleared
            // weak reference drops the message.
            if (activityRef.get() != null) {
                if (activityRef.get().timer != null) {
                    activityRef.get().timer.cancel();
                }
                switch (msg.what) {
                    case 1:
                        activityRef.get().goToNext();
                        break;
                }
            }
        }
    }

    /**
     * 广告加载回调
     * <p/>
     * 使用静态内部类防止内存泄漏
     *
     * @see Handler
     * @see Messenger
     */
    private static class ResultHandler extends Handler {

        WeakReference<WelcomeActivity> activityRef;

        ResultHandler(WelcomeActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null) {
                if (activityRef.get().navigated) {
                    return; // 防止重复跳转
                }
                // Only 1 and 0, the success codes, and the local fallback 4 are acted on; any
                // other code leaves the page to the fallback.
                switch (msg.arg1) {
                    case 1: // 请求数据成功
                    case 0: // 无更新数据
                        // 网络成功获取到广告列表后显示广告
                        WelcomeActivity activity = activityRef.get();
                        // The ad list travels as the first element of the "list" parcelable array;
                        // it replaces the local list from fetchAds before a random ad is chosen.
                        activity.ads = (List<Welcome_ad>) msg.getData()
                                .getParcelableArrayList("list").get(0);
                        activity.showRandomAd();
                        break;
                    case 4:
                        if (activityRef.get() != null) {
                            activityRef.get().scheduleJump(true);
                        }
                        break;
                }
            }
        }
    }

    /**
     * 任务跳转
     *
     * @param immediately 是否立刻跳转
     */
    private void scheduleJump(boolean immediately) {
        // Runs even when a jump is already armed, so a link becomes clickable once its ad has
        // loaded or failed.
        if (!TextUtils.isEmpty(adUrl)) {
            adImage.setOnClickListener(this);
        }
        // Only the first request acts; this also keeps the single timerTask from being scheduled
        // twice, which Timer rejects with IllegalStateException.
        if (!navigated) {
            navigated = true;
            if (immediately) {
                // Runs the task body on this thread; it only posts what=1, so the jump still
                // happens through TimeoutHandler.
                timerTask.run();
            } else {
                // A daemon timer, so its thread does not keep the process alive; it fires once
                // after skipDelay.
                timer = new Timer(true);
                timer.schedule(timerTask, skipDelay);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from a page started with TO_WEB treats help as seen and goes on to
        // MainActivity, or just closes when isJustShow is set.
        if (requestCode == TO_WEB) {
            showHelp = true;
            goToNext();
        }
    }

}
