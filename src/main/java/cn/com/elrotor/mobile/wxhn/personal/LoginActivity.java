/*
 * Runs the login screen and a password-reset mode that share its fields. setResetMode swaps the
 * title, the button text and the password hint, and shows or hides the code row. The login button
 * and the back button then act on the current mode. Registration is started for a result, and when
 * it returns, its name and password fill the fields and log in. Each request passes a Messenger
 * that wraps a ResultHandler tagged with the request kind. That handler closes the progress dialog
 * and then completes the login, leaves reset mode or confirms that the code was sent.
 */
package cn.com.elrotor.mobile.wxhn.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elrotor.mobile.wxhn.base.BaseSwipeBackActivity;
import cn.com.elrotor.mobile.wxhn.personal.request.PasswordLogin;
import cn.com.elrotor.mobile.wxhn.personal.request.PasswordResetRequest;
import cn.com.elrotor.mobile.wxhn.personal.request.VerifyCodeRequest;
import cn.com.elrotor.mobile.wxhn.personal.state.SwitchState;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.net.PreferenceHelper;
import cn.com.elrotor.xhncommon.util.AppHelper;
import cn.com.elrotor.xhncommon.util.StatusBarUtils;
import cn.com.elrotor.xhncommon.util.ToastUtils;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

/**
 *  登录
 *
 *  用户名（手机号）和密码登录；注册新用户；短信验证码重置密码
 *
 */
public class LoginActivity extends BaseSwipeBackActivity implements View.OnClickListener {

	/** 注册两步的请求码，第二步以10002和name、pwd返回 */
	public static final int REGISTER = 10002;

	/**
	 * codeEdit is used only in reset mode, when codeLayout is visible.
	 */
	private EditText usernameEdit, passwordEdit, codeEdit;
	private View codeLayout;
	private Button loginButton;
	private TextView titleView;
	/**
	 * Loaded once and reused by isEmpty for every empty field.
	 */
	private Animation shakeAnimation;

	/** true 时为短信验证码重置密码 */
	private boolean resetMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		StatusBarUtils.applyStatusBarOffset(this, findViewById(R.id.top_bar), getResources().getDimensionPixelOffset(R.dimen.action_bar_height));

		ImageView backButton = (ImageView) findViewById(R.id.top_left_btn);
		backButton.setImageResource(R.mipmap.icon_back_personal);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.top_title_view);
		shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
		usernameEdit = (EditText) findViewById(R.id.login_username);
		// Filled with the name that onLoginSuccess saved after the last successful login.
		usernameEdit.setText(PreferenceHelper.getLastLoginName(this));
		passwordEdit = (EditText) findViewById(R.id.login_password);
		codeEdit = (EditText) findViewById(R.id.login_code);
		codeLayout = findViewById(R.id.login_code_layout);
		loginButton = (Button) findViewById(R.id.login_btn);
		loginButton.setOnClickListener(this);
		findViewById(R.id.login_get_code).setOnClickListener(this);
		findViewById(R.id.login_register).setOnClickListener(this);
		findViewById(R.id.login_forget_pwd).setOnClickListener(this);
		// Called so the screen always starts in login mode, whatever the layout shows by default.
		setResetMode(false);
	}

	private void setResetMode(boolean reset) {
		resetMode = reset;
		titleView.setText(reset ? R.string.personal_reset_pwd : R.string.personal_login);
		loginButton.setText(reset ? R.string.personal_reset_pwd : R.string.personal_login);
		passwordEdit.setHint(reset ? R.string.personal_new_pwd_hint : R.string.personal_password_hint);
		codeLayout.setVisibility(reset ? View.VISIBLE : View.GONE);
	}

	/** 空的输入框不提交：提示、聚焦并晃动 */
	private boolean isEmpty(EditText edit, String hint) {
		// The text is trimmed before the check, so a field holding only spaces counts as empty.
		if (edit.getText().toString().trim().isEmpty()) {
			ToastUtils.showToast(this, hint);
			edit.requestFocus();
			edit.startAnimation(shakeAnimation);
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		String username = usernameEdit.getText().toString().trim();
		// The username is trimmed but the password is not, so spaces in a password are sent as
		// typed.
		String password = passwordEdit.getText().toString();
		switch (v.getId()) {
			case R.id.top_left_btn:
				// In reset mode, back returns to login instead of closing the screen.
				if (resetMode) {
					setResetMode(false);
				} else {
					finish();
				}
				break;
			case R.id.login_register:
				startActivityForResult(new Intent(this, RegisterFirstStep.class), REGISTER);
				break;
			case R.id.login_forget_pwd:
				setResetMode(true);
				break;
			case R.id.login_get_code:
				// Only the phone field is required before asking for a code.
				if (!isEmpty(usernameEdit, "请输入手机号...")) {
					showCustomDialog(R.string.loading_hint);
					VerifyCodeRequest.sendVerifyCode(this, "2", username, new Messenger(new ResultHandler(this, ResultHandler.CODE)));
				}
				break;
			case R.id.login_btn:
				if (resetMode) {
					// The && chain stops at the first empty field, so only that field gets the
					// toast and the shake. Example: with the phone filled and the code empty, the
					// code field shakes and the new password is never checked.
					if (!isEmpty(usernameEdit, "请输入手机号...") && !isEmpty(codeEdit, "请输入验证码...")
							&& !isEmpty(passwordEdit, "请输入新密码...")) {
						showCustomDialog(R.string.loading_hint);
						PasswordResetRequest.resetPassword(this, codeEdit.getText().toString().trim(), password, username,
								new Messenger(new ResultHandler(this, ResultHandler.RESET)));
					}
				} else {
					login(username, password);
				}
				break;
			default:
				break;
		}
	}

	private void login(String username, String password) {
		// Same short-circuit as in reset mode, so the username is checked before the password.
		if (!isEmpty(usernameEdit, "请输入用户名...") && !isEmpty(passwordEdit, "请输入密码...")) {
			showCustomDialog(R.string.login);
			PasswordLogin.loginWithPassword(this, username, password, new Messenger(new ResultHandler(this, ResultHandler.LOGIN)));
		}
	}

	/**
	 * 注册完成：第二步返回手机号和密码，用它们登录
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the request code and the result code must be REGISTER. RESULT_OK, a cancel or
		// missing data does nothing here.
		if (requestCode == REGISTER && resultCode == REGISTER && data != null) {
			usernameEdit.setText(data.getStringExtra("name"));
			passwordEdit.setText(data.getStringExtra("pwd"));
			// A missing extra leaves its field empty, so isEmpty stops the login with a toast
			// instead of sending a request.
			login(data.getStringExtra("name"), data.getStringExtra("pwd"));
		}
	}

	private void onLoginSuccess() {
		// Saved trimmed, which is exactly what onCreate fills in next time.
		PreferenceHelper.saveLastLoginName(this, usernameEdit.getText().toString().trim());
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("cn.com.elrotor.mobile.wxhn.login.success"));
		SwitchState switchState = new SwitchState();
		switchState.setEnabled(true);
		AppHelper.INSTANCE.post(switchState);
		ToastUtils.showToast(this, "登陆成功！");
		// Only callers that start this screen with isCallBack set to true get RESULT_OK. Others
		// get the default canceled result.
		if (getIntent().getBooleanExtra("isCallBack", false)) {
			setResult(RESULT_OK);
		}
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page tracking starts here and ends in onPause under the same page name.
		MobclickAgent.onPageStart("登录");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("登录");
		MobclickAgent.onPause(this);
	}

	/**
	 * 登录、验证码或重置密码的回复；-1、-99 显示 msg.obj
	 */
	static class ResultHandler extends Handler {
		/**
		 * Tags which request a reply belongs to. The reply codes are read the same way for all
		 * three kinds.
		 */
		static final int LOGIN = 0, CODE = 1, RESET = 2;
		WeakReference<LoginActivity> activityRef;
		int request;

		ResultHandler(LoginActivity activity, int request) {
			activityRef = new WeakReference<LoginActivity>(activity);
			this.request = request;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LoginActivity activity = activityRef.get();
			// Replies that arrive after the activity has been collected are dropped.
			if (activity == null) {
				return;
			}
			// Closed before the switch, so the dialog goes away for every reply code.
			activity.dismissCustomDialog();
			switch (msg.arg1) {
				case 1:
					if (request == LOGIN) {
						activity.onLoginSuccess();
					} else if (request == RESET) {
						ToastUtils.showToast(activity, "密码已重置，请登录");
						// Only the code is cleared. The phone number and new password stay, so the
						// user can log in with them at once.
						activity.codeEdit.setText("");
						activity.setResetMode(false);
					} else {
						ToastUtils.showToast(activity, "获取验证码成功！");
					}
					break;
				case -99:
				case -1:
					ToastUtils.showToast(activity, (String) msg.obj);
					break;
				// Other codes only close the dialog.
				default:
					break;
			}
		}
	}
}
