/*
 * Shows the personal-center header and menu, switching between a logged-in view (name, avatar,
 * edit-profile entry) and a logged-out view (login button, default icon, optional third-party
 * login row). The header is rebuilt from the stored login preferences on first build, on every
 * resume and whenever an enabled SwitchState event arrives through the @Subscribe handler. The
 * fragment is hosted either by MainActivity or by PersonalCenterActivity, chosen by the "isAct"
 * argument. That host receives the third-party login calls and decides whether the top-left button
 * acts as a back button. Other taps open login, profile, favorites, settings or web pages.
 */
package cn.com.elrotor.mobile.wxhn.personal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elrotor.mobile.wxhn.base.BaseFragment;
import cn.com.elrotor.mobile.wxhn.browser.WebPageActivity;
import cn.com.elrotor.mobile.wxhn.config.AppConfig;
import cn.com.elrotor.mobile.wxhn.favorite.FavoritesActivity;
import cn.com.elrotor.mobile.wxhn.main.MainActivity;
import cn.com.elrotor.mobile.wxhn.personal.setting.SettingActivity;
import cn.com.elrotor.mobile.wxhn.personal.state.SwitchState;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.http.HttpConstants;
import cn.com.elrotor.xhncommon.net.PreferenceHelper;
import cn.com.elrotor.xhncommon.util.AppHelper;
import cn.com.elrotor.xhncommon.util.CircleTransformation;
import cn.com.elrotor.xhncommon.util.StatusBarUtils;
import cn.com.elrotor.xhncommon.widget.CustomDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

/**
 * 个人中心fragment
 *
 */
public class PersonalCenterFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Only topLeftButton and topRightButton are used as top-bar controls. topLeftUserIcon is
	 * hidden but still gets a click handler that opens PersonalCenterActivity.
	 */
	private ImageView topLeftUserIcon, topLeftButton, topRightButton;
	private ImageView headImage;
	private TextView usernameView;

	private RelativeLayout aboutLayout, newhnCloudLayout, changeInfoLayout,aboutLayoutUnused,unusedLayout;
	private LinearLayout weixinLoginLayout, weiboLoginLayout, qqLoginLayout, thirdLoginLayout;
	private RelativeLayout feedbackLayout,favoritesLayout;
	private Button loginButton;

	private SharedPreferences pushPrefs;
	private boolean pushEnabled = true;

	/**
	 * Exactly one of mainActivity and personalCenterActivity is set, matching fromActivity. The
	 * third-party login clicks dereference whichever one fromActivity selects.
	 */
	private MainActivity mainActivity;
	private PersonalCenterActivity personalCenterActivity;

	private String userName;
	private LinearLayout changeInfoUnderline;
	private boolean pendingLogin = false;
	private String avatarUrl;
	private com.loopj.android.http.AsyncHttpClient httpClient;

	private CustomDialog customDialog;


	/**
	 * Read once from the "isAct" argument when the view is first inflated. It must be set before
	 * initViews runs, because initViews uses it to set up the top-left button.
	 */
	boolean fromActivity = false;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Captured each time the view is created and passed to the third-party login calls. A name
		// saved later is not picked up until the view is created again.
		userName = PreferenceHelper.getUserInfo(getActivity(), "username");
		httpClient = new com.loopj.android.http.AsyncHttpClient();

		// Registers this object so onUserStateChanged receives SwitchState posts. onDestroyView
		// pairs it with unregister, so registration follows the view's lifetime, not the
		// fragment's.
		AppHelper.INSTANCE.register(this);
		// contentView is kept across view re-creation, so inflation, preference reads, argument
		// parsing and the host cast happen only once per fragment instance.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.personal_center_fragment, container, false);

			// A missing "isPush" entry counts as enabled.
			pushPrefs = getActivity().getSharedPreferences("push", Context.MODE_PRIVATE);
			pushEnabled = pushPrefs.getBoolean("isPush", true);

			// getArguments() must return a bundle here; a fragment created without arguments fails
			// at this line.
			fromActivity = getArguments().getBoolean("isAct", false);

			initViews();
			// The cast needs the host to be a MainActivity when "isAct" is false and a
			// PersonalCenterActivity when it is true; any other host throws ClassCastException.
			if (fromActivity == false) {
				mainActivity = (MainActivity) getActivity();
			} else {
				personalCenterActivity = (PersonalCenterActivity) getActivity();
			}

		}

		// A cached view can still be attached to the container of an earlier view cycle. Android
		// refuses to add a view that already has a parent, so it is detached before being
		// returned.
		ViewGroup parent = (ViewGroup) contentView.getParent();
		if (parent != null) {
			parent.removeView(contentView);
		}
		return contentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		AppHelper.INSTANCE.unregister(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// No view means no top bar to offset.
		if (contentView == null)
			return;

		// The top bar is shifted by the action-bar-height dimension, even though the local is
		// named statusBarHeight.
		final int statusBarHeight = getResources().getDimensionPixelOffset(R.dimen.action_bar_height);
		StatusBarUtils.applyStatusBarOffsetUnchecked(getActivity(), contentView.findViewById(R.id.top_bar), statusBarHeight);
	}

	private void initViews() {
		if (contentView != null) {
			topLeftUserIcon = (ImageView) contentView.findViewById(R.id.top_left_user_icon);
			if (topLeftUserIcon != null) {
				topLeftUserIcon.setVisibility(View.INVISIBLE);
				topLeftUserIcon.setOnClickListener(this);
			}

			topLeftButton = (ImageView) contentView.findViewById(R.id.top_left_btn);
			if (topLeftButton != null) {
				// Inside MainActivity the left slot stays hidden with no listener. Only under
				// PersonalCenterActivity does it become a back arrow, whose click finishes the
				// host.
				if (!fromActivity) {
					topLeftButton.setVisibility(View.INVISIBLE);
				} else {
					topLeftButton.setOnClickListener(this);
					topLeftButton.setImageResource(R.mipmap.icon_back_white);
				}
			}

			topRightButton = (ImageView) contentView.findViewById(R.id.top_right_btn);
			if (topRightButton != null) {
				topRightButton.setVisibility(View.VISIBLE);
				topRightButton.setOnClickListener(this);
			}

			headImage = (ImageView) contentView.findViewById(R.id.center_head_img);
			headImage.setOnClickListener(this);

			loginButton = (Button) contentView.findViewById(R.id.pc_login_btn);
			if (loginButton != null) loginButton.setOnClickListener(this);

			changeInfoLayout = (RelativeLayout) contentView.findViewById(R.id.change_info_layout);
			if (changeInfoLayout != null) changeInfoLayout.setOnClickListener(this);

			changeInfoUnderline = (LinearLayout) contentView.findViewById(R.id.change_info_underline);

			weixinLoginLayout = (LinearLayout) contentView.findViewById(R.id.third_login_weixin);
			if (weixinLoginLayout != null) weixinLoginLayout.setOnClickListener(this);

			weiboLoginLayout = (LinearLayout) contentView.findViewById(R.id.third_login_weibo);
			if (weiboLoginLayout != null) weiboLoginLayout.setOnClickListener(this);

			qqLoginLayout = (LinearLayout) contentView.findViewById(R.id.third_login_qq);
			if (qqLoginLayout != null) qqLoginLayout.setOnClickListener(this);

			feedbackLayout = (RelativeLayout) contentView.findViewById(R.id.feedback_layout);
			if (feedbackLayout != null) feedbackLayout.setOnClickListener(this);

			favoritesLayout = (RelativeLayout) contentView.findViewById(R.id.shoucang_layout);
			if (favoritesLayout != null) favoritesLayout.setOnClickListener(this);

			aboutLayout = (RelativeLayout) contentView.findViewById(R.id.about_newhn);
			if (aboutLayout != null) aboutLayout.setOnClickListener(this);

			newhnCloudLayout = (RelativeLayout) contentView.findViewById(R.id.newhn_cloud);
			if (newhnCloudLayout != null) newhnCloudLayout.setOnClickListener(this);

			thirdLoginLayout = (LinearLayout) contentView.findViewById(R.id.pc_third_login_layout);

			usernameView = (TextView) contentView.findViewById(R.id.pc_username);
			headImage = (ImageView) contentView.findViewById(R.id.center_head_img);
			if (headImage != null) headImage.setOnClickListener(this);

			// The third-party row is shown or hidden here from the config flag. refreshLoginState
			// only touches it when the flag is on, so with the flag off it stays gone in both
			// login states.
			if (AppConfig.thirdLoginEnabled) {
				thirdLoginLayout.setVisibility(View.VISIBLE);
			} else {
				thirdLoginLayout.setVisibility(View.GONE);
			}
			// Runs last so that every view it adjusts has already been looked up; a null view is
			// skipped inside.
			refreshLoginState();
		}
	}

	/**
	 * Rebuilds the header from the stored login state. It is called on creation, in onResume() and when
	 * an enabled SwitchState is posted. Logged in shows the name, avatar and edit entry; logged
	 * out shows the login button and a default icon.
	 */
	public void refreshLoginState() {
		boolean isLoggedIn = PreferenceHelper.isLoggedIn(getActivity());
		if (isLoggedIn) {
			String photo = PreferenceHelper.getUserInfo(getActivity(), "photo");
			if (usernameView != null) {
				usernameView.setText(PreferenceHelper.getUserInfo(getActivity(), "username"));
				usernameView.setVisibility(View.VISIBLE);
			}
			// When logged in, the third-party login row is hidden, but only if the feature is
			// enabled at all.
			if (thirdLoginLayout != null && AppConfig.thirdLoginEnabled)
				thirdLoginLayout.setVisibility(View.GONE);
			// The stored photo URL is loaded into a circular avatar. The default head icon shows
			// while loading and also when the load fails, for example for an empty or unreachable
			// URL.
			if (headImage != null)
				Glide.with(this).load(photo)
						.crossFade()
						.placeholder(R.mipmap.icon_user_head)
						.error(R.mipmap.icon_user_head)
						.transform(new BitmapTransformation[]{new CircleTransformation(getActivity())})
						.into(headImage);

			if (loginButton != null) loginButton.setVisibility(View.GONE);
			if (changeInfoLayout != null) changeInfoLayout.setVisibility(View.VISIBLE);
			if (changeInfoUnderline != null) changeInfoUnderline.setVisibility(View.VISIBLE);

		} else {
			if (usernameView != null) {
				usernameView.setText("");
				usernameView.setVisibility(View.GONE);
			}
			if (thirdLoginLayout != null && AppConfig.thirdLoginEnabled)
				thirdLoginLayout.setVisibility(View.VISIBLE);

			// Logged out, the bundled default icon goes through the same circular transform, so
			// both states look alike.
			if (headImage != null)
				Glide.with(this).load(R.mipmap.icon_user_head)
						.error(R.mipmap.icon_user_head)
						.crossFade()
						.transform(new BitmapTransformation[]{new CircleTransformation(getActivity())})
						.into(headImage);

			if (loginButton != null) loginButton.setVisibility(View.VISIBLE);
			if (changeInfoLayout != null) changeInfoLayout.setVisibility(View.GONE);
			if (changeInfoUnderline != null) changeInfoUnderline.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshLoginState();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The login button and the head image share one action. Logged in, they open the
			// profile screen with request code 10003; logged out, they open the login screen with
			// 10010. The analytics event fires in both cases.
			case R.id.pc_login_btn:
			case R.id.center_head_img:
				if (PreferenceHelper.isLoggedIn(getActivity())) {
					Intent userManagerIntent = new Intent(getActivity(), UserManagerActivity.class);
					userManagerIntent.putExtra("isCallBack", true);
					startActivityForResult(userManagerIntent, 10003);
				} else {
					Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
					loginIntent.putExtra("isCallBack", true);
					startActivityForResult(loginIntent, 10010);
				}
				MobclickAgent.onEvent(getActivity(), "activity_personal_center_login");

				break;
			// The three third-party entries differ only in the platform constant. Each shows the
			// host's progress dialog, then hands the login to the host chosen by fromActivity,
			// passing the name captured in onCreateView.
			case R.id.third_login_weixin:
				if (fromActivity == true) {
					personalCenterActivity.showCustomDialog(R.string.login);
					personalCenterActivity.thirdLogin(com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN, userName);
				} else {
					mainActivity.showCustomDialog(R.string.login);
					mainActivity.thirdLogin(com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN, userName);
				}
				break;
			case R.id.third_login_weibo:
				if (fromActivity == true) {
					personalCenterActivity.showCustomDialog(R.string.login);
					personalCenterActivity.thirdLogin(com.umeng.socialize.bean.SHARE_MEDIA.SINA, userName);
				} else {
					mainActivity.showCustomDialog(R.string.login);
					mainActivity.thirdLogin(com.umeng.socialize.bean.SHARE_MEDIA.SINA, userName);
				}
				break;
			case R.id.third_login_qq:
				if (fromActivity == true) {
					personalCenterActivity.showCustomDialog(R.string.login);
					personalCenterActivity.thirdLogin(com.umeng.socialize.bean.SHARE_MEDIA.QQ, userName);
				} else {
					mainActivity.showCustomDialog(R.string.login);
					mainActivity.thirdLogin(com.umeng.socialize.bean.SHARE_MEDIA.QQ, userName);
				}
				break;


			// Opens the same profile screen, with the same extra and request code, as tapping the
			// avatar while logged in.
			case R.id.change_info_layout:
				Intent userManagerIntent = new Intent(getActivity(), UserManagerActivity.class);
				userManagerIntent.putExtra("isCallBack", true);
				startActivityForResult(userManagerIntent, 10003);
				break;

			// The feedback, about and cloud entries all reuse WebPageActivity, configured only by
			// the "url" and "title" extras.
			case R.id.feedback_layout:
				Intent feedbackIntent = new Intent(getActivity(), WebPageActivity.class);
				feedbackIntent.putExtra("url", "https://feedback.example/qrsys/index.php");
				feedbackIntent.putExtra("title", "意见反馈");
				startActivity(feedbackIntent);

				break;
			case R.id.about_newhn:

				MobclickAgent.onEvent(getActivity(), "activity_about");
				Intent intent = new Intent(getActivity(), WebPageActivity.class);
				intent.putExtra("url", HttpConstants.URL_ABOUT_APP);
				intent.putExtra("title", "关于我们");
				startActivity(intent);
				break;
			case R.id.shoucang_layout:
				Intent sc_intent = new Intent(getActivity(), FavoritesActivity.class);
				startActivity(sc_intent);
				MobclickAgent.onEvent(getActivity(), "RIGHT_DRAWER_SC");
				break;

			case R.id.newhn_cloud:
				Intent cloudIntent = new Intent(getActivity(), WebPageActivity.class);
				cloudIntent.putExtra("url", "https://cloud.example/3g/index.php");
				cloudIntent.putExtra("title", "新湖南云");
				startActivity(cloudIntent);
				break;

			//顶栏按钮---------------------------
			case R.id.top_left_btn:
				// Reached only under PersonalCenterActivity, since initViews adds this listener
				// only in that case.
				getActivity().finish();
				break;
			case R.id.top_left_user_icon:
				startActivity(new Intent(getContext(), PersonalCenterActivity.class));
				break;
			case R.id.top_right_btn://设置

				Intent settingIntent = new Intent(getActivity(), SettingActivity.class);
				startActivity(settingIntent);

				break;
		}
	}

	/**
	 * A state whose getEnabled() is false is ignored; the header then keeps its current look until
	 * the next resume.
	 */
	@Subscribe
	public void onUserStateChanged(final SwitchState state) {
		if (state.getEnabled()) {
			refreshLoginState();
		}
	}

}
