/*
 * Shows a dialog in one of three looks picked by the constructor's type: a warning icon, a
 * caller-supplied image, or a progress indicator with no confirm button. The chained setters store
 * text, flags and listeners in fields. updateViews() copies them into the views, but the views
 * exist only after onCreate() has inflated the layout, so values set before the dialog is first
 * shown are applied then. Both buttons share onClick(), which passes the dialog to the matching
 * listener or else dismisses it.
 */
package cn.com.elrotor.xhncommon.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elrotor.xhncommon.R;

/**
 * 提示对话框：警告（图标+确认/取消）、自定义图片、等待（进度）三种
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {
    public static final int WARNING_TYPE = 3;
    public static final int CUSTOM_IMAGE_TYPE = 4;
    public static final int PROGRESS_TYPE = 5;

    /**
     * One of the type constants. Any other value hides the warning, progress and custom image
     * areas and leaves the confirm button shown.
     */
    private int alertType;
    private String titleText;
    private String contentText;
    private String cancelText;
    private String confirmText;
    private boolean showCancel = false;
    /**
     * 0 means no image, which hides the image area even for CUSTOM_IMAGE_TYPE.
     */
    private int customImageResId = 0;
    private OnSweetClickListener cancelClickListener;
    private OnSweetClickListener confirmClickListener;

    private TextView titleView;
    private TextView contentView;
    private Button cancelButton;
    private Button confirmButton;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    public SweetAlertDialog(Context context, int alertType) {
        super(context, R.style.common_dialog);
        this.alertType = alertType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_sweet_alert_dialog);
        titleView = (TextView) findViewById(R.id.sweet_title);
        contentView = (TextView) findViewById(R.id.sweet_content);
        cancelButton = (Button) findViewById(R.id.sweet_cancel);
        confirmButton = (Button) findViewById(R.id.sweet_confirm);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        findViewById(R.id.sweet_warning).setVisibility(alertType == WARNING_TYPE ? View.VISIBLE : View.GONE);
        findViewById(R.id.sweet_progress).setVisibility(alertType == PROGRESS_TYPE ? View.VISIBLE : View.GONE);
        ImageView customImage = (ImageView) findViewById(R.id.sweet_custom_image);
        // The image is read only here, in the one-time onCreate(), and setCustomImage() does not
        // refresh the views, so the image must be set before the dialog is first shown.
        if (alertType == CUSTOM_IMAGE_TYPE && customImageResId != 0) {
            customImage.setImageResource(customImageResId);
            customImage.setVisibility(View.VISIBLE);
        } else {
            customImage.setVisibility(View.GONE);
        }
        // 等待框没有确认按钮
        confirmButton.setVisibility(alertType == PROGRESS_TYPE ? View.GONE : View.VISIBLE);
        updateViews();
    }

    private void updateViews() {
        // Setters may run before onCreate(), while the views are still null; the values then wait
        // in fields until onCreate() calls this.
        if (titleView == null) {
            return;
        }
        titleView.setText(titleText);
        titleView.setVisibility(TextUtils.isEmpty(titleText) ? View.GONE : View.VISIBLE);
        contentView.setText(contentText);
        contentView.setVisibility(TextUtils.isEmpty(contentText) ? View.GONE : View.VISIBLE);
        // A null text leaves the label that the layout defines.
        if (cancelText != null) {
            cancelButton.setText(cancelText);
        }
        if (confirmText != null) {
            confirmButton.setText(confirmText);
        }
        cancelButton.setVisibility(showCancel ? View.VISIBLE : View.GONE);
    }

    public SweetAlertDialog setTitleText(String text) {
        titleText = text;
        updateViews();
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        contentText = text;
        updateViews();
        return this;
    }

    public SweetAlertDialog setCustomImage(int resId) {
        customImageResId = resId;
        return this;
    }

    public SweetAlertDialog showCancelButton(boolean show) {
        showCancel = show;
        updateViews();
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        cancelText = text;
        updateViews();
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirmText = text;
        updateViews();
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelClickListener = listener;
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmClickListener = listener;
        return this;
    }

    /**
     * 按钮没有设置监听时，点击即关闭
     */
    @Override
    public void onClick(View v) {
        // Any click not from the cancel button counts as confirm. A listener takes over from the
        // automatic dismiss, so it has to call dismiss() itself for the dialog to close.
        OnSweetClickListener listener = v.getId() == R.id.sweet_cancel ? cancelClickListener : confirmClickListener;
        if (listener != null) {
            listener.onClick(this);
        } else {
            dismiss();
        }
    }
}
