/*
 * Base activity for pages closed by an edge swipe, with a shared title bar, a progress dialog and
 * share-result forwarding. The SwipeBackHelper calls in onCreate, onPostCreate and onDestroy must
 * stay paired with the activity lifecycle so the helper can attach to this page and release it.
 * Subclasses must set a content view that contains the common_left, common_right and common_center
 * ids before calling initCommonTitleBar.
 */
package cn.com.elrotor.mobile.wxhn.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.SweetAlert.SweetAlertDialog;
import cn.com.elrotor.xhncommon.util.FontTextView;

import com.jude.swipbackhelper.SwipeBackHelper;
import com.umeng.socialize.UMShareAPI;

public abstract class BaseSwipeBackActivity extends AppCompatActivity {
    public ImageView common_left;
    public ImageButton common_right;
    public FontTextView common_center;
    public Context mContext;

    public boolean isShangla = false;
    public boolean isXiala = false;
    public int pageId = 0;
    public SweetAlertDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SwipeBackHelper.onCreate(this);
        // Swipe back is enabled with an edge zone of 0.1 and a close threshold of 0.5. Relate mode
        // is off, so the underlying page is not moved along with the swipe.
        SwipeBackHelper.getCurrentPage(this)
                .setSwipeBackEnable(true)
                .setSwipeEdgePercent(0.1f)
                .setSwipeSensitivity(1f)
                .setClosePercent(0.5f)
                .setSwipeRelateEnable(false);

        mContext = this;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        SwipeBackHelper.onPostCreate(this);

    }

    /**
     * 初始化公共头部
     */
    public void initCommonTitleBar(String title, View.OnClickListener listener) {
        // findViewById returns null if the layout lacks these ids, and then setText throws. This
        // method therefore must run after setContentView with the title bar layout.
        common_left = (ImageView) findViewById(R.id.common_left);
        common_right = (ImageButton) findViewById(R.id.common_right);
        common_center = (FontTextView) findViewById(R.id.common_center);
        common_center.setText(title);
        // Both buttons share one listener, so that listener has to tell them apart by view id.
        common_left.setOnClickListener(listener);
        common_right.setOnClickListener(listener);
    }

    /**
     * 初始化公共头部
     */
    public void initCommonTitleBar(String title, int leftSrcId, int leftVisibility, int rightSrcId, int rightVisibility, View.OnClickListener listener) {
        common_left = (ImageView) findViewById(R.id.common_left);
        common_right = (ImageButton) findViewById(R.id.common_right);
        common_center = (FontTextView) findViewById(R.id.common_center);
        common_center.setText(title);
        // A resource id of 0 keeps the image set in the layout. Visibility values are passed
        // straight through, for example View.GONE.
        if (leftSrcId != 0) common_left.setImageResource(leftSrcId);
        common_left.setVisibility(leftVisibility);
        if (rightSrcId != 0) common_right.setImageResource(rightSrcId);
        common_right.setVisibility(rightVisibility);
        common_left.setOnClickListener(listener);
        common_right.setOnClickListener(listener);
    }

    /**
     * 显示提示对话框
     */
    public void showCustomDialog(int msg) {
        // Replaces the field with a new cancelable progress dialog whose title is taken from the
        // string resource msg.
        dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText(getString(msg));
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * 隐藏提示对话框
     */
    public void dismissCustomDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            // Set to null after dismissing, so a second call is a no-op.
            dialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and releases the helper state that was created in onCreate.
        SwipeBackHelper.onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the Umeng share API so it can complete share or login flows
        // that returned from another app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
