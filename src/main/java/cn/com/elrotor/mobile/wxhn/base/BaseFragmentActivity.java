/*
 * Routes activity results to the fragment that started the request, and offers a shared progress
 * dialog. onActivityResult decodes the fragment index from the upper 16 bits of the request code.
 * It then hands the lower 16 bits to that fragment and, recursively, to all of its child
 * fragments. showCustomDialog and dismissCustomDialog share the single dialog field.
 */
package cn.com.elrotor.mobile.wxhn.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.elrotor.xhncommon.SweetAlert.SweetAlertDialog;
import cn.com.elrotor.xhncommon.util.LogUtils;

import java.util.List;

public class BaseFragmentActivity extends AppCompatActivity {
    public ImageButton btn_left;
    public Button btn_right;
    public TextView tvTitle;
    public SweetAlertDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        // If the index portion of the request code is not 0, it's a request originated by some
        // fragment.
        int index = requestCode >> 16;
        if (index == 0) {
            // Results whose upper bits are 0 return here without being dispatched anywhere.
            return;
        }

        index--;
        // Guards a null fragment list and a stale position that is no longer in range.
        if (fragmentManager.getFragments() == null || index < 0 || index >= fragmentManager.getFragments().size()) {
            LogUtils.logInfoMessage("Activity result fragment index out of range: 0x"
                    + Integer.toHexString(requestCode));
            return;
        }

        Fragment frag = fragmentManager.getFragments().get(index);
        if (frag == null) {
            LogUtils.logInfoMessage("Activity result no fragment exists for index: 0x"
                    + Integer.toHexString(requestCode));
        } else {
            dispatchActivityResult(frag, requestCode, resultCode, data);
        }
    }

    /**
     * Recursively call {@link Fragment#onActivityResult} on fragment and its children.
     */
    private void dispatchActivityResult(Fragment frag, int requestCode, int resultCode, Intent data) {
        // Only the low 16 bits reach the fragment. Children are passed the full code and mask it
        // themselves at their own level.
        frag.onActivityResult(requestCode & 0xffff, resultCode, data);

        List<Fragment> frags = frag.getChildFragmentManager().getFragments();
        if (frags != null) {
            for (Fragment f : frags) {
                if (f != null) {
                    dispatchActivityResult(f, requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * 显示提示对话框
     */
    public void showCustomDialog(int msg) {
        // Each call creates a new dialog and replaces the field. The dialog is cancelable, and the
        // message is a string resource id.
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
            // Cleared after dismissing, so a repeated call does nothing.
            dialog = null;
        }
    }
}
