/*
 * Binds a phone number in two steps on one screen: first request a verification code for the typed
 * number, then submit the number with that code. Each request shows a progress dialog and passes a
 * Messenger that wraps one of two handlers. Each handler closes the dialog and shows the result in
 * a toast. A successful bind posts an enabled SwitchState through AppHelper and closes the screen.
 */
package cn.com.elrotor.mobile.wxhn.personal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elrotor.mobile.wxhn.base.BaseSwipeBackActivity;
import cn.com.elrotor.mobile.wxhn.personal.request.AccountRequests;
import cn.com.elrotor.mobile.wxhn.personal.state.SwitchState;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.util.AppHelper;
import cn.com.elrotor.xhncommon.util.StatusBarUtils;
import cn.com.elrotor.xhncommon.util.ToastUtils;

/**
 * 绑定手机号：获取验证码，再以验证码绑定
 */
public class BandlePhoneFirstStep extends BaseSwipeBackActivity implements View.OnClickListener {

    private EditText phoneEdit, codeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bandle_phone);
        StatusBarUtils.applyStatusBarOffset(this, findViewById(R.id.top_bar), getResources().getDimensionPixelOffset(R.dimen.action_bar_height));

        ImageView backButton = (ImageView) findViewById(R.id.top_left_btn);
        backButton.setImageResource(R.mipmap.icon_back_personal);
        backButton.setOnClickListener(this);
        ((TextView) findViewById(R.id.top_title_view)).setText(R.string.personal_bind_phone);
        phoneEdit = (EditText) findViewById(R.id.bind_phone);
        codeEdit = (EditText) findViewById(R.id.bind_code);
        findViewById(R.id.bind_get_code).setOnClickListener(this);
        findViewById(R.id.bind_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Read on every click, even the back button, so both request branches use the same trimmed
        // number.
        String phone = phoneEdit.getText().toString().trim();
        switch (v.getId()) {
            case R.id.top_left_btn:
                finish();
                break;
            case R.id.bind_get_code:
                // Only emptiness is checked before the request is sent.
                if (phone.isEmpty()) {
                    ToastUtils.showToast(this, "请输入手机号...");
                } else {
                    showCustomDialog(R.string.loading_hint);
                    AccountRequests.requestPhoneCode(this, phone, new Messenger(codeHandler));
                }
                break;
            case R.id.bind_submit:
                if (phone.isEmpty()) {
                    ToastUtils.showToast(this, "请输入手机号...");
                } else if (codeEdit.getText().toString().trim().isEmpty()) {
                    ToastUtils.showToast(this, "请输入验证码...");
                } else {
                    showCustomDialog(R.string.please_wait);
                    // The code is trimmed again here, so spaces around it never reach the request.
                    AccountRequests.verifyPhoneCode(this, phone, codeEdit.getText().toString().trim(), new Messenger(bindHandler));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Created on the UI thread during construction, so it runs on the main looper and can touch
     * views.
     */
    private Handler codeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissed first for every reply code, so the dialog never stays up.
            dismissCustomDialog();
            // Only 1, -1 and -99 are acted on. Any other code only closes the dialog.
            if (msg.arg1 == 1) {
                ToastUtils.showToast(BandlePhoneFirstStep.this, "获取验证码成功！");
            } else if (msg.arg1 == -1 || msg.arg1 == -99) {
                ToastUtils.showToast(BandlePhoneFirstStep.this, (String) msg.obj);
            }
        }
    };

    /**
     * 绑定成功后发出SwitchState，资料页据此重新获取资料
     */
    private Handler bindHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissCustomDialog();
            if (msg.arg1 == 1) {
                // On success the toast shows the text carried in msg.obj rather than a fixed
                // message.
                ToastUtils.showToast(BandlePhoneFirstStep.this, (String) msg.obj);
                SwitchState passState = new SwitchState();
                passState.setEnabled(true);
                AppHelper.INSTANCE.post(passState);
                finish();
            } else if (msg.arg1 == -1 || msg.arg1 == -99) {
                ToastUtils.showToast(BandlePhoneFirstStep.this, (String) msg.obj);
            }
        }
    };
}
