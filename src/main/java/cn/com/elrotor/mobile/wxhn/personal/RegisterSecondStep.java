/*
 * Second registration screen: the user enters the SMS verification code and a password for the
 * phone number passed in the "phonenum" extra, then submits. A countdown starts as soon as the
 * views are built and keeps the resend link disabled for 60 seconds; tapping the link once it is
 * enabled requests a new code and restarts the countdown. Submitting checks the inputs, shows a
 * progress dialog and sends the registration. Replies come back through Messengers into two static
 * handlers that hold the activity weakly, close the dialog and show a toast. On success the phone
 * number and password go back to the caller as the activity result and the screen finishes.
 */
package cn.com.elrotor.mobile.wxhn.personal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elrotor.mobile.wxhn.base.BaseSwipeBackActivity;
import cn.com.elrotor.mobile.wxhn.personal.request.PhoneRegister;
import cn.com.elrotor.mobile.wxhn.personal.request.VerifyCodeRequest;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.SweetAlert.SweetAlertDialog;
import cn.com.elrotor.xhncommon.net.PreferenceHelper;
import cn.com.elrotor.xhncommon.util.StatusBarUtils;
import cn.com.elrotor.xhncommon.util.ToastUtils;
import cn.com.elrotor.xhncommon.util.CommonUtils;

import com.karumi.dexter.listener.single.PermissionListener;
import com.karumi.dexter.PermissionToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class RegisterSecondStep extends BaseSwipeBackActivity {

    // 页面几个主要控件
    public ImageView btn_left;
    public TextView tvCenter;
    private EditText verCodeEdit;
    private EditText pwdEdit;
    private ImageView pwdDeleteBtn;
    private ImageView showPwdImage;
    private TextView showPwdText;
    private TextView countdownText;
    private Button registerBtn;

    // 其他变量

    private String phoneNum;
    /**
     * verCode and password are refreshed from the inputs on each submit; password is read again by
     * RegisterResultHandler to hand it back to the caller.
     */
    private String verCode = "";
    private String password = "";
    private boolean pwdHidden = true; // 为 true 时密码处于隐藏状态
    private Animation shakeAnim; // 晃动动画效果

    /**
     * Shared with countdownRunnable and reset to 60 when the count runs out, so a later restart
     * counts the full minute again.
     */
    int countdown = 60; // 倒计时一分钟，60秒
    /**
     * Created with the activity on the main thread, so it is bound to the main looper and the
     * runnable can touch views directly.
     */
    Handler handler = new Handler();
    /**
     * Each run first decrements, then shows the value and reposts itself one second later.
     * Starting from 60 the text reads 59s, 58s and so on down to 0s; the next run takes the count
     * to -1, resets it to 60, re-enables the text, shows the retry label and stops reposting.
     */
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            countdown--;
            if (countdown >= 0) {
                // A disabled view gets no click events, so the code cannot be requested again
                // while the count is running.
                if (countdownText.isEnabled()) {
                    countdownText.setEnabled(false);
                }
                countdownText.setBackgroundResource(R.drawable.percenter_round_bg);
                countdownText.setText(countdown + "s");
                handler.postDelayed(this, 1000);
            } else {
                countdown = 60;
                if (!countdownText.isEnabled()) {
                    countdownText.setEnabled(true);
                }
                countdownText.setBackgroundResource(R.drawable.blueround_bg);
                countdownText.setText("重新获取");
            }
        }
    };

    // 点击事件处理
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.top_left_btn:
                    finish();
                    break;
                case R.id.register_register:
                    // Below Android 6.0 permissions are granted at install time, so the form is
                    // submitted directly; from 6.0 on, READ_PHONE_STATE must be granted at runtime
                    // first.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        submitRegister();
                        MobclickAgent.onEvent(RegisterSecondStep.this, "activity_register_ok");
                    } else {
                        // When a Dexter request is already in progress the tap is dropped, and the
                        // early return also skips the temporary disable at the end of onClick.
                        if (!com.karumi.dexter.Dexter.isRequestOngoing()) {
                            com.karumi.dexter.Dexter.checkPermission(new com.karumi.dexter.listener.single.CompositePermissionListener(new PermissionListener() {
                                @Override
                                public void onPermissionGranted(com.karumi.dexter.listener.PermissionGrantedResponse response) {
                                    submitRegister();
                                    MobclickAgent.onEvent(RegisterSecondStep.this, "activity_register_ok");
                                }

                                @Override
                                public void onPermissionDenied(com.karumi.dexter.listener.PermissionDeniedResponse response) {
                                    ToastUtils.showToast(RegisterSecondStep.this, "没有获得权限,授权后才能使用该功能");
                                }

                                @Override
                                public void onPermissionRationaleShouldBeShown(com.karumi.dexter.listener.PermissionRequest permission, PermissionToken token) {
                                    // Continues straight to the system prompt without showing an
                                    // explanation first.
                                    token.continuePermissionRequest();
                                }
                            }), "android.permission.READ_PHONE_STATE");
                        } else {
                            return;
                        }
                    }
                    break;
                case R.id.register_show_pwd:
                case R.id.register_show_pwd_im:
                    String pwd = pwdEdit.getText().toString();
                    // The toggle does nothing on an empty field, so pwdHidden and the eye icon
                    // change only when there is text.
                    if (!"".equals(pwd) && pwd.length() > 0) {
                        if (pwdHidden) {
                            pwdHidden = false;
                            pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        } else {
                            pwdHidden = true;
                            pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        }
                        // The icon's selected state mirrors visibility: selected means the
                        // password is shown.
                        showPwdImage.setSelected(!pwdHidden);
                        // 使pwd光标后移
                        pwdEdit.setSelection(pwd.length());
                    }
                    break;
                case R.id.register_countdown:
                    // Asks for a new code for phoneNum with type "1". SmsCodeHandler shows the
                    // reply as a toast, and the countdown restarts right away without waiting for
                    // it.
                    VerifyCodeRequest.sendVerifyCode(RegisterSecondStep.this, "1", phoneNum,
                            new Messenger(new SmsCodeHandler(RegisterSecondStep.this)));
                    handler.post(countdownRunnable);
                    break;
                case R.id.register_pwd_delete:
                    pwdEdit.setText("");
                    break;
                default:
                    break;
            }
            // Runs after every handled id; only the Dexter busy branch returns before reaching it.
            CommonUtils.disableViewTemporarily(v);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ashen_setting_register_second_step_activity);
        StatusBarUtils.applyStatusBarOffset(this, findViewById(R.id.top_bar), getResources().getDimensionPixelOffset(R.dimen.action_bar_height));
        // 获得从第一步传来的数据
        phoneNum = getIntent().getStringExtra("phonenum");
        initViews();
    }

    private void initViews() {
        initCommonTopBar("注  册");
        shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake);
        registerBtn = (Button) findViewById(R.id.register_register);
        pwdDeleteBtn = (ImageView) findViewById(R.id.register_pwd_delete);
        // Only pwdDeleteBtn and pwdEdit are null-checked; the other views found below are used
        // directly, so the layout must contain them.
        if (pwdDeleteBtn != null)
            pwdDeleteBtn.setOnClickListener(clickListener);
        verCodeEdit = (EditText) findViewById(R.id.register_ver_code);
        pwdEdit = (EditText) findViewById(R.id.register_pwd);
        if (pwdEdit != null) {
            pwdEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Shows the clear button as soon as text appears. afterTextChanged below then
                    // sets it to match the final content, hiding it once the field is emptied.
                    if (!pwdEdit.getText().toString().isEmpty() && (pwdDeleteBtn.getVisibility() == View.GONE)) {
                        pwdDeleteBtn.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (pwdEdit.getText().toString().isEmpty()) {
                        pwdDeleteBtn.setVisibility(View.GONE);
                    } else {
                        pwdDeleteBtn.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        showPwdText = (TextView) findViewById(R.id.register_show_pwd);
        showPwdImage = (ImageView) findViewById(R.id.register_show_pwd_im);
        showPwdImage.setOnClickListener(clickListener);
        countdownText = (TextView) findViewById(R.id.register_countdown);
        countdownText.setOnClickListener(clickListener);
        showPwdText.setOnClickListener(clickListener);
        // btn_left is assigned only in initCommonTopBar, which must run before this line.
        btn_left.setOnClickListener(clickListener);
        registerBtn.setOnClickListener(clickListener);
        // Starts the countdown on first display, so the resend link is disabled for the first
        // minute even though this screen has sent no request.
        handler.post(countdownRunnable);
    }

    public void initCommonTopBar(String title) {
        btn_left = (ImageView) findViewById(R.id.top_left_btn);
        btn_left.setImageResource(R.mipmap.icon_back_personal);
        tvCenter = (TextView) findViewById(R.id.top_title_view);
        tvCenter.setTextColor(getResources().getColor(R.color.perCenterColor));
        tvCenter.setText(title);
    }

    @SuppressLint("NewApi")
    private void submitRegister() {
        verCode = verCodeEdit.getText().toString();
        password = pwdEdit.getText().toString();
        if (verCode == null || "".equals(verCode)) {
            ToastUtils.showToast(this, "请输入验证码...");
            verCodeEdit.requestFocus();
            verCodeEdit.startAnimation(shakeAnim);
            return;
        }
        if (password == null || "".equals(password)) {
            ToastUtils.showToast(this, "请输入密码...");
            pwdEdit.requestFocus();
            pwdEdit.startAnimation(shakeAnim);
            return;
        }

        if (password.length() < 6) {
            ToastUtils.showToast(this, "密码至少为6位...");
            pwdEdit.requestFocus();
            pwdEdit.startAnimation(shakeAnim);
            return;
        }

        // The dialog opened here is closed by RegisterResultHandler when the reply arrives.
        showCustomDialog(R.string.loading_hint);
        PhoneRegister.registerWithPhone(this, verCode, password, phoneNum,
                new Messenger(new RegisterResultHandler(RegisterSecondStep.this)));
    }

    public SweetAlertDialog dialog = null;

    @Override
    public void showCustomDialog(int id) {
        // Each call builds a new dialog and overwrites the field; dismissCustomDialog closes only
        // the one currently referenced.
        dialog = new SweetAlertDialog(this,
                SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText(getString(id));
        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    public void dismissCustomDialog() {
        // Does nothing when no dialog is open or it was already dismissed, so every reply handler
        // can call it unconditionally.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page timing starts here and ends in onPause under the same page name, so the
        // two names must stay identical.
        MobclickAgent.onPageStart("注册");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("注册");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The countdown reposts itself; a screen left before it ends stops it here.
        handler.removeCallbacks(countdownRunnable);
        super.onDestroy();
    }

    /**
     * Being static and holding the activity through a WeakReference, the handler does not keep a
     * finished activity alive; if the activity is gone, the reply is dropped.
     */
    static class SmsCodeHandler extends Handler {
        WeakReference<RegisterSecondStep> activityRef;

        public SmsCodeHandler(RegisterSecondStep activity) {
            this.activityRef = new WeakReference<RegisterSecondStep>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final RegisterSecondStep activity = activityRef.get();
            if (activity != null) {
                activity.dismissCustomDialog();
                // An arg1 of -99 or -1 carries an error text in obj, and 1 means the code was
                // sent. Any other value only closes the dialog.
                switch (msg.arg1) {
                    case -99:
                    case -1:
                        ToastUtils.showToast(activity, (String) msg.obj);
                        break;
                    case 1: {
                        ToastUtils.showToast(activity, "获取注册码成功！");
                        break;
                    }
                }
            }
        }
    }

    /**
     * Uses the same weak-reference pattern as SmsCodeHandler, for the registration reply.
     */
    static class RegisterResultHandler extends Handler {
        WeakReference<RegisterSecondStep> activityRef;

        public RegisterResultHandler(RegisterSecondStep activity) {
            this.activityRef = new WeakReference<RegisterSecondStep>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final RegisterSecondStep activity = activityRef.get();
            if (activity != null) {
                activity.dismissCustomDialog();
                switch (msg.arg1) {
                    case -99:
                    case -1:
                        ToastUtils.showToast(activity, (String) msg.obj);
                        break;
                    case 1: {
                        // The caller receives the phone number as "name" and the entered password
                        // as "pwd" with result code LoginActivity.REGISTER. The phone number is
                        // also saved as the last login name before the screen closes.
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("name", activity.phoneNum);
                        resultIntent.putExtra("pwd", activity.password);
                        activity.setResult(LoginActivity.REGISTER, resultIntent);
                        ToastUtils.showToast(activity, "恭喜注册成功！");
                        PreferenceHelper.saveLastLoginName(activity, activity.phoneNum);
                        activity.finish();
                        break;
                    }
                }
            }
        }
    }

}
