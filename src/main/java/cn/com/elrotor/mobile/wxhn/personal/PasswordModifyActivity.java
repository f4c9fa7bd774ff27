/*
 * Lets the signed-in user change their password. onCreate wires the back button and the submit
 * button to onClick, which checks the two fields locally and then hands the uid from
 * PreferenceHelper and both passwords to PasswordChangeRequest. The outcome comes back as a
 * Message on changeHandler through a Messenger. changeHandler closes the wait dialog opened on
 * submit, shows the server's text, and closes the page only on success.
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
import cn.com.elrotor.mobile.wxhn.personal.request.PasswordChangeRequest;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.net.PreferenceHelper;
import cn.com.elrotor.xhncommon.util.StatusBarUtils;
import cn.com.elrotor.xhncommon.util.ToastUtils;

/**
 * 修改密码：原密码和新密码
 */
public class PasswordModifyActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    /**
     * Filled in onCreate and read only when submit is tapped, so onClick relies on onCreate having
     * run.
     */
    private EditText oldPwdEdit, newPwdEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_modify);
        StatusBarUtils.applyStatusBarOffset(this, findViewById(R.id.top_bar), getResources().getDimensionPixelOffset(R.dimen.action_bar_height));

        ImageView backButton = (ImageView) findViewById(R.id.top_left_btn);
        backButton.setImageResource(R.mipmap.icon_back_personal);
        backButton.setOnClickListener(this);
        ((TextView) findViewById(R.id.top_title_view)).setText(R.string.personal_modify_password);
        oldPwdEdit = (EditText) findViewById(R.id.pwd_old);
        newPwdEdit = (EditText) findViewById(R.id.pwd_new);
        findViewById(R.id.pwd_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The activity listens to both the back button and the submit button, so the view id picks
        // the action.
        switch (v.getId()) {
            case R.id.top_left_btn:
                finish();
                break;
            case R.id.pwd_submit:
                String oldPassword = oldPwdEdit.getText().toString();
                String newPassword = newPwdEdit.getText().toString();
                // Only the old password's emptiness is checked. The new one needs at least 6
                // characters: "12345" (length 5) is refused and "123456" passes. Neither field is
                // trimmed, and the two are never compared.
                if (oldPassword.isEmpty()) {
                    ToastUtils.showToast(this, "请输入原密码...");
                } else if (newPassword.length() < 6) {
                    ToastUtils.showToast(this, "密码至少为6位...");
                } else {
                    // The wait dialog stays up until changeHandler receives a reply, and it is
                    // dismissed there whatever arg1 holds.
                    showCustomDialog(R.string.please_wait);
                    PasswordChangeRequest.changePassword(this, PreferenceHelper.getUserInfo(this, "uid"), oldPassword,
                            newPassword, new Messenger(changeHandler));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the thread that created it. arg1 1 means changed: the server message is shown and
     * the page closes. -1 and -99 show msg.obj as an error and leave the form open for another
     * try. Any other code only drops the dialog.
     */
    private Handler changeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissCustomDialog();
            switch (msg.arg1) {
                case 1:
                    ToastUtils.showToast(PasswordModifyActivity.this, (String) msg.obj);
                    finish();
                    break;
                case -1:
                case -99:
                    ToastUtils.showToast(PasswordModifyActivity.this, (String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };
}
