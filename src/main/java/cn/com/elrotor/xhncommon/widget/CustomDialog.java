/*
 * A Dialog with the default theme that adds nothing to the base class.
 */
package cn.com.elrotor.xhncommon.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * 自定义对话框
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }
}
