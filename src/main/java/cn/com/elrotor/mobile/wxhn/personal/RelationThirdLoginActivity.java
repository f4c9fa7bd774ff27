/*
 * Shows whether WeChat, Weibo and QQ are linked to the signed-in account, using flags stored as
 * user info, and starts linking for a platform that is not yet linked. One wait dialog field is
 * shared by all steps: a tap opens it and each reply handler closes it. Data gathered in one step
 * (bindType, openId, userName, iconUrl) is kept in fields, because later steps run in separate
 * callbacks and may wait on a user dialog. Linked platforms cannot be unlinked here; tapping them
 * does nothing.
 */
package cn.com.elrotor.mobile.wxhn.personal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elrotor.mobile.wxhn.base.BaseSwipeBackActivity;
import cn.com.elrotor.mobile.wxhn.personal.request.AccountRequests;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.SweetAlert.SweetAlertDialog;
import cn.com.elrotor.xhncommon.net.PreferenceHelper;
import cn.com.elrotor.xhncommon.util.CommonUtils;
import cn.com.elrotor.xhncommon.util.LogUtils;
import cn.com.elrotor.xhncommon.util.ToastUtils;

import com.torletor.share.login.LoginHelper;
import com.torletor.sdk.share.OauthHelper;
import com.torletor.sdk.share.ShareCallback;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * Links WeChat, Weibo and QQ accounts. A bind runs OAuth, then a pre-check through
 * checkThirdPartyBinding, then an optional user confirmation, then bindThirdParty, then an account
 * refresh, and finally a redraw of the bind state.
 */
public class RelationThirdLoginActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    private ImageView wxIcon, wbIcon, qqIcon;
    private TextView wxStatus, wbStatus, qqStatus;
    private RelativeLayout wxLayout, wbLayout, qqLayout;
    /**
     * Set on each tap before authorization starts and read when bindThirdParty is sent, so it
     * holds the most recently tapped platform.
     */
    private String bindType;
    /**
     * Filled by bindThirdAccount and read later by requestHandler or the confirm dialog to send
     * the bind request.
     */
    String openId = "", iconUrl = "", userName = "";
    private SweetAlertDialog confirmDialog;
    public SweetAlertDialog dialog = null;
    private LoginHelper loginHelper;
    private ImageView backBtn;
    private TextView titleText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relation_third_login);

        // Turns a finished OAuth result into profile data delivered through loginCallback.
        loginHelper = new LoginHelper();

        initViews();
        // Draws the state from stored flags before any request is made; the state is redrawn only
        // after a successful account refresh.
        refreshBindState();
    }

    private void initViews() {
        initCommonTopBar("社交账号关联");
        backBtn.setOnClickListener(this);

        wxIcon = (ImageView) findViewById(R.id.im_bundle_wx);
        wbIcon = (ImageView) findViewById(R.id.im_bundle_wb);
        qqIcon = (ImageView) findViewById(R.id.im_bundle_qq);

        wxStatus = (TextView) findViewById(R.id.tv_bundle_wx);
        wbStatus = (TextView) findViewById(R.id.tv_bundle_wb);
        qqStatus = (TextView) findViewById(R.id.tv_bundle_qq);

        wxLayout = (RelativeLayout) findViewById(R.id.bundle_wx_layout);
        wxLayout.setOnClickListener(this);
        wbLayout = (RelativeLayout) findViewById(R.id.bundle_wb_layout);
        wbLayout.setOnClickListener(this);
        qqLayout = (RelativeLayout) findViewById(R.id.bundle_qq_layout);
        qqLayout.setOnClickListener(this);
    }

    private void refreshBindState() {
        // A platform counts as linked only when its stored value equals "1"; any other value shows
        // it as not linked, with a disabled icon.
        wxIcon.setEnabled(PreferenceHelper.getUserInfo(this, "wechat").equals("1"));
        wbIcon.setEnabled(PreferenceHelper.getUserInfo(this, "sina").equals("1"));
        qqIcon.setEnabled(PreferenceHelper.getUserInfo(this, "qq").equals("1"));

        wxStatus.setText(PreferenceHelper.getUserInfo(this, "wechat").equals("1") ? "已绑定" : "未绑定");
        wbStatus.setText(PreferenceHelper.getUserInfo(this, "sina").equals("1") ? "已绑定" : "未绑定");
        qqStatus.setText(PreferenceHelper.getUserInfo(this, "qq").equals("1") ? "已绑定" : "未绑定");
    }

    public void initCommonTopBar(String title) {
        backBtn = (ImageView) findViewById(R.id.top_left_btn);
        backBtn.setImageResource(R.mipmap.icon_back_personal);
        titleText = (TextView) findViewById(R.id.top_title_view);
        titleText.setTextColor(getResources().getColor(R.color.perCenterColor));
        titleText.setText(title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both ids close the screen, but initViews registers only the top bar back button as a
            // listener.
            case R.id.common_left:
            case R.id.top_left_btn:
                finish();
                break;
            case R.id.bundle_wx_layout:
                if (!PreferenceHelper.getUserInfo(this, "wechat").equals("1")) {
                    // The tapped layout picks the type string later sent to bindThirdParty: "3"
                    // for WeChat, "4" for Weibo, "2" for QQ.
                    bindType = "3";
                    showCustomDialog(R.string.please_wait);
                    // The wait dialog is closed when loginCallback reports onShareSelected, when
                    // the authorization fails or is cancelled, or when a request reply arrives.
                    OauthHelper.doOauthVerify(this, SHARE_MEDIA.WEIXIN, umAuthListener);
                } else {
                    // Tapping an already linked platform returns early and skips the disable call
                    // below.
                    return;
                }
                break;
            case R.id.bundle_wb_layout:
                if (!PreferenceHelper.getUserInfo(this, "sina").equals("1")) {
                    bindType = "4";
                    showCustomDialog(R.string.please_wait);
                    OauthHelper.doOauthVerify(this, SHARE_MEDIA.SINA, umAuthListener);
                } else {
                    return;
                }
                break;
            case R.id.bundle_qq_layout:
                if (!PreferenceHelper.getUserInfo(this, "qq").equals("1")) {
                    bindType = "2";
                    showCustomDialog(R.string.please_wait);
                    OauthHelper.doOauthVerify(this, SHARE_MEDIA.QQ, umAuthListener);
                } else {
                    return;
                }
                break;
        }
        CommonUtils.disableViewTemporarily(v);
    }

    /**
     * On success LoginHelper processes the result and reports back through loginCallback. Errors
     * and cancels close the wait dialog, log and show a toast.
     */
    public UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Only the platform is handed to handleOauthResult; the data map is used just for this
            // log line.
            LogUtils.logInfoMessage(data.toString());
            loginHelper.handleOauthResult(RelationThirdLoginActivity.this, platform, loginCallback);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable throwable) {
            dismissCustomDialog();
            LogUtils.logInfoMessage(throwable.toString());
            ToastUtils.showToast(RelationThirdLoginActivity.this, throwable.toString());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            dismissCustomDialog();
            LogUtils.logInfoMessage("取消授权");
            ToastUtils.showToast(RelationThirdLoginActivity.this, "取消授权");
        }
    };

    private ShareCallback loginCallback = new ShareCallback() {

        @Override
        public void onShareSelected(String media) {
            // The wait dialog opened on tap closes here, before the check request is sent.
            dismissCustomDialog();
        }

        @Override
        public void onShareData(String openId, String iconUrl, String name, String type) {
            // The callback delivers (openId, iconUrl, name), but bindThirdAccount takes (openid,
            // username, iconUrl). The arguments are reordered here on purpose.
            bindThirdAccount(openId, name, iconUrl, type);
        }
    };

    @Override
    public void showCustomDialog(int id) {
        dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText(getString(id));
        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    public void dismissCustomDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Stores the profile in fields first, because the reply may go through a confirm dialog before
     * bindThirdParty is sent. The check sends the callback's type, while the later bind sends
     * bindType.
     */
    private void bindThirdAccount(String openid, String username, String iconurl, String type) {
        openId = openid;
        userName = username;
        iconUrl = iconurl;
        AccountRequests.checkThirdPartyBinding(this, openid, type, new Messenger(requestHandler));
    }

    /**
     * Confirming sends a bind request built from the stored fields; cancelling only closes the
     * dialog and sends nothing.
     */
    private void showUnbindConfirm(String msg) {
        confirmDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("是否继续").setContentText(msg)
                .showCancelButton(true).setCancelText("取消")
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog alertDialog) {
                        alertDialog.dismiss();
                    }
                }).setConfirmText("继续")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog alertDialog) {
                        alertDialog.dismiss();
                        AccountRequests.bindThirdParty(RelationThirdLoginActivity.this, openId,
                                userName, iconUrl, bindType, new Messenger(bindResultHandler));
                    }
                });
        confirmDialog.show();
    }

    /**
     * Reply to checkThirdPartyBinding: -99 or -1 shows the error text from obj, 1 binds directly,
     * and 1000 first asks the user, showing the server's message from obj. Any other code ends the
     * flow with only the dialog closed.
     */
    private Handler requestHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissCustomDialog();
            switch (msg.arg1) {
                case -99:
                case -1:
                    String errorMsg = (String) msg.obj;
                    ToastUtils.showToast(RelationThirdLoginActivity.this, errorMsg);
                    break;
                case 1:
                    AccountRequests.bindThirdParty(RelationThirdLoginActivity.this, openId,
                            userName, iconUrl, bindType, new Messenger(bindResultHandler));
                    break;
                case 1000:
                    String confirmMsg = (String) msg.obj;
                    showUnbindConfirm(confirmMsg);
                    break;
            }
        }
    };

    /**
     * After a successful bind the account info is fetched again, and the screen is redrawn only
     * once that fetch succeeds. A failed fetch shows its error and leaves the old state on screen.
     */
    private Handler bindResultHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissCustomDialog();
            switch (msg.arg1) {
                case -99:
                case -1:
                    String errorMsg = (String) msg.obj;
                    ToastUtils.showToast(RelationThirdLoginActivity.this, errorMsg);
                    break;
                case 1:
                    ToastUtils.showToast(RelationThirdLoginActivity.this, "绑定成功！");
                    AccountRequests.fetchAccountInfo(RelationThirdLoginActivity.this, new Messenger(refreshHandler));
                    break;
            }
        }
    };

    /**
     * refreshBindState reads preferences, so the new state appears only if the fetch wrote the new
     * flags there.
     */
    private Handler refreshHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissCustomDialog();
            switch (msg.arg1) {
                case -99:
                case -1:
                    String errorMsg = (String) msg.obj;
                    ToastUtils.showToast(RelationThirdLoginActivity.this, errorMsg);
                    break;
                case 1:
                    refreshBindState();
                    break;
            }
        }
    };

}
