/*
 * Collects a phone number for registration and asks the server for a verification code. On API 23
 * and later, tapping the register button first obtains the phone-state permission at runtime.
 * requestRegisterCode checks that the field is not empty, shows a progress dialog and sends the
 * request with a Messenger. RegisterCodeHandler handles the reply: on success it opens
 * RegisterSecondStep with the number, passing the result on to this screen's caller, and finishes;
 * on failure it shows the returned text. A TextWatcher keeps the clear button visible exactly when
 * the field holds text.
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
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elrotor.mobile.wxhn.base.BaseSwipeBackActivity;
import cn.com.elrotor.mobile.wxhn.personal.request.VerifyCodeRequest;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.SweetAlert.SweetAlertDialog;
import cn.com.elrotor.xhncommon.util.StatusBarUtils;
import cn.com.elrotor.xhncommon.util.ToastUtils;

import com.karumi.dexter.listener.single.PermissionListener;
import com.karumi.dexter.PermissionToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

/**
 *  注册第一步
 *
 *  输入手机号获取验证码
 *
 */
public class RegisterFirstStep extends BaseSwipeBackActivity {

	private EditText phoneEdit;
	private Button registerButton;
	private Animation shakeAnimation;

	public ImageView btn_left;
	public TextView tvCenter;
	private ImageView deleteButton;

	/**
	 * Written by requestRegisterCode just before the request is sent. The handler reads it later
	 * to put the number into the second step's intent.
	 */
	private String phoneNumber = "";

	private String unusedText = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ashen_setting_register_activity);
		StatusBarUtils.applyStatusBarOffset(this, findViewById(R.id.top_bar), getResources().getDimensionPixelOffset(R.dimen.action_bar_height));

		initViews();
	}

	private void initViews() {
		// Must run before the listeners are attached below, because it assigns btn_left, which is
		// dereferenced without a null check.
		initCommonTopBar("注  册");

		shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
		registerButton = (Button) findViewById(R.id.register_register);
		deleteButton = (ImageView) findViewById(R.id.register_name_delete);

		phoneEdit = (EditText) findViewById(R.id.register_name);
		if (phoneEdit != null) {

			phoneEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

					// Shows the clear button as soon as text appears. afterTextChanged then
					// handles both cases, so this check only duplicates its visible branch.
					if (!phoneEdit.getText().toString().isEmpty() && deleteButton.getVisibility() == View.GONE) {
						deleteButton.setVisibility(View.VISIBLE);

					}
				}

				@Override
				public void afterTextChanged(Editable s) {

					if (phoneEdit.getText().toString().isEmpty()) {
						deleteButton.setVisibility(View.GONE);


					}else{

						deleteButton.setVisibility(View.VISIBLE);
					}
				}
			});
		}
		if (deleteButton != null) {
			deleteButton.setOnClickListener(clickListener);
		}
		btn_left.setOnClickListener(clickListener);
		registerButton.setOnClickListener(clickListener);
	}
	public void initCommonTopBar(String title) {
		btn_left=(ImageView) findViewById(R.id.top_left_btn);
		btn_left.setImageResource(R.mipmap.icon_back_personal);
		tvCenter=(TextView)findViewById(R.id.top_title_view);
		tvCenter.setTextColor(getResources().getColor(R.color.perCenterColor));
		tvCenter.setText(title);
	}
	/**
	 * Only emptiness is checked; the number's format is left to the server. An empty field gives a
	 * toast, focus and a shake instead of a request.
	 */
	@SuppressLint("NewApi")
	private void requestRegisterCode() {

		phoneNumber = phoneEdit.getText().toString();


		if (phoneNumber != null && !"".equals(phoneNumber)) {
			showCustomDialog(R.string.loading_hint);
			// The Messenger carries the server reply to RegisterCodeHandler, which must close the
			// dialog opened just above.
			Messenger messenger = new Messenger(new RegisterCodeHandler(this));
			VerifyCodeRequest.sendVerifyCode(this, "1", phoneNumber,messenger);
		} else {
			ToastUtils.showToast(this, "请输入手机号...");
			phoneEdit.requestFocus();
			phoneEdit.startAnimation(shakeAnimation);
		}
	}
	/**
	 * Holds the progress dialog most recently shown. dismissCustomDialog nulls it, so a second
	 * dismiss does nothing, and each show replaces the reference.
	 */
	public SweetAlertDialog dialog = null;
	@Override
	public void showCustomDialog(int messageResId) {

			dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
			dialog.setTitleText(getString(messageResId));
			dialog.setCancelable(true);
			dialog.show();

	}
	@Override
	public void dismissCustomDialog() {
		// 关闭对话框
		if (dialog != null && dialog.isShowing()) {

			dialog.dismiss();
			dialog = null;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("注册");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("注册");
		MobclickAgent.onPause(this);
	}

	/**
	 * Static, holding only a weak reference, so a pending reply does not keep a closed screen
	 * alive. If the activity is gone, the message is dropped.
	 */
	static class RegisterCodeHandler extends Handler {

		WeakReference<RegisterFirstStep> activityRef;

		public RegisterCodeHandler(RegisterFirstStep activity) {
			activityRef = new WeakReference<RegisterFirstStep>(activity);

		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			final RegisterFirstStep activity = activityRef.get();
			if (activity != null) {

				// The dialog is closed before the result code is looked at, so even an unlisted
				// code clears the spinner.
				activity.dismissCustomDialog();

				int resultCode = msg.arg1;
				switch (resultCode) {
					case 1://success
						Intent intent = new Intent(activity.getBaseContext(), RegisterSecondStep.class);
						intent.putExtra("phonenum", activity.phoneNumber);
						// The second step answers the caller of this one with the name and password.
						intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
						// The same intent, carrying the number, is set as this screen's REGISTER
						// result before the second step starts.
						activity.setResult(LoginActivity.REGISTER, intent);
						ToastUtils.showToast(activity, "获取注册码成功！");
						activity.startActivity(intent);
						// Finishing means that going back from the second step skips this screen.
						activity.finish();
						break;
					// Both error codes expect a String in msg.obj; any other code only closes the
					// dialog.
					case -99:// 获取验证码错误
					case -1:
						ToastUtils.showToast(activity, (String) msg.obj);
						break;
				}
			}
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.register_name_delete:
					if (phoneEdit != null) {
						phoneEdit.setText("");
						deleteButton.setVisibility(View.GONE);
					}
					break;
				case R.id.register_register: {
					// Below API 23, permissions are granted at install time, so the request goes
					// out at once. From API 23 on, READ_PHONE_STATE is checked at runtime first.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
						requestRegisterCode();
						MobclickAgent.onEvent(RegisterFirstStep.this, "activity_register_ok");
					} else {
						// Taps made while a permission request is still open are ignored.
						if (!com.karumi.dexter.Dexter.isRequestOngoing()) {
							com.karumi.dexter.Dexter.checkPermission(new com.karumi.dexter.listener.single.CompositePermissionListener(new PermissionListener() {
										@Override
										public void onPermissionGranted(com.karumi.dexter.listener.PermissionGrantedResponse response) {
											requestRegisterCode();
											MobclickAgent.onEvent(RegisterFirstStep.this, "activity_register_ok");
										}

										@Override
										public void onPermissionDenied(com.karumi.dexter.listener.PermissionDeniedResponse response) {
											ToastUtils.showToast(RegisterFirstStep.this, "没有获得权限,授权后才能使用该功能");
										}

										@Override
										public void onPermissionRationaleShouldBeShown(final com.karumi.dexter.listener.PermissionRequest permission, final PermissionToken token) {
											// No rationale is shown; the system prompt is simply
											// allowed to continue.
											token.continuePermissionRequest();

										}
									}
							), "android.permission.READ_PHONE_STATE");
						}
					}
				}
				break;


				case R.id.top_left_btn:
					RegisterFirstStep.this.finish();
					break;
				default:
					break;
			}
		}
	};
}
