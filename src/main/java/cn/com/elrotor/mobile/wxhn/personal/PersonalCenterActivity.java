/*
 * Hosts PersonalCenterFragment as a standalone page and runs third-party sign-in for it.
 * thirdLogin starts OAuth through OauthHelper. On completion, LoginHelper fetches the account
 * profile and passes it to thirdLoginCallback, which registers the account with ThirdPartyLogin,
 * whose reply lands in loginHandler. A success saves lastUserName, broadcasts a login-success
 * intent locally and posts an enabled SwitchState through AppHelper. onActivityResult forwards
 * activity results to UMShareAPI, which the OAuth flow needs in order to finish.
 */
package cn.com.elrotor.mobile.wxhn.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import cn.com.elrotor.mobile.wxhn.base.BaseFragmentActivity;
import cn.com.elrotor.mobile.wxhn.personal.request.ThirdPartyLogin;
import cn.com.elrotor.mobile.wxhn.personal.state.SwitchState;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.net.PreferenceHelper;
import cn.com.elrotor.xhncommon.util.AppHelper;
import cn.com.elrotor.xhncommon.util.ToastUtils;

import com.torletor.sdk.share.OauthHelper;
import com.torletor.sdk.share.ShareCallback;
import com.torletor.share.login.LoginHelper;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * 个人中心页：PersonalCenterFragment（isAct 为 true）单独成页，第三方登录由本页完成
 */
public class PersonalCenterActivity extends BaseFragmentActivity {

    /** 发起第三方登录时的用户名，登录成功后存为上次登录名 */
    private String lastUserName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);
        // Adds the fragment only on a fresh start. After recreation the fragment manager restores
        // the first one itself, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            PersonalCenterFragment fragment = new PersonalCenterFragment();
            Bundle args = new Bundle();
            args.putBoolean("isAct", true);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.personal_center_container, fragment).commit();
        }
    }

    /** 第三方登陆 */
    public void thirdLogin(SHARE_MEDIA platform, String userName) {
        // Stored before OAuth starts because loginHandler saves this value as the last login name,
        // not the name that comes back in the third-party profile.
        lastUserName = userName;
        // None of these callbacks opens a dialog. onError and onCancel dismiss the custom dialog;
        // after onComplete it stays up until thirdLoginCallback or loginHandler closes it.
        OauthHelper.doOauthVerify(this, platform, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                new LoginHelper().handleOauthResult(PersonalCenterActivity.this, platform, thirdLoginCallback);
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                ToastUtils.showToast(PersonalCenterActivity.this, t.toString());
                dismissCustomDialog();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                ToastUtils.showToast(PersonalCenterActivity.this, "取消授权");
                dismissCustomDialog();
            }
        });
    }

    private ShareCallback thirdLoginCallback = new ShareCallback() {
        @Override
        public void onShareData(String uid, String iconUrl, String userName, String type) {
            // If either field is empty, the flow ends here with the dialog closed; an empty icon
            // URL is still sent on.
            if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(userName)) {
                dismissCustomDialog();
                ToastUtils.showToast(PersonalCenterActivity.this, "获取第三方账号信息失败！");
            } else {
                ThirdPartyLogin.registerThirdParty(PersonalCenterActivity.this, uid, userName, iconUrl, type, new Messenger(loginHandler));
            }
        }

        @Override
        public void onShareSelected(String channel) {
            // Only closes the dialog; no registration follows from this path.
            dismissCustomDialog();
        }
    };

    private Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every reply closes the dialog first, whatever arg1 holds.
            dismissCustomDialog();
            switch (msg.arg1) {
                case 1:
                    PreferenceHelper.saveLastLoginName(PersonalCenterActivity.this, lastUserName);
                    // The broadcast reaches only receivers inside this app that registered with
                    // LocalBroadcastManager for this action.
                    LocalBroadcastManager.getInstance(PersonalCenterActivity.this).sendBroadcast(new Intent("cn.com.elrotor.mobile.wxhn.login.success"));
                    SwitchState switchState = new SwitchState();
                    switchState.setEnabled(true);
                    // Posting through the app-wide AppHelper.INSTANCE lets code that holds no
                    // reference to this activity receive the enabled state.
                    AppHelper.INSTANCE.post(switchState);
                    ToastUtils.showToast(PersonalCenterActivity.this, "登陆成功！");
                    break;
                case -1:
                case -99:
                    ToastUtils.showToast(PersonalCenterActivity.this, (String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding is needed so the Umeng SDK can deliver the OAuth result to the UMAuthListener
        // passed in thirdLogin.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
