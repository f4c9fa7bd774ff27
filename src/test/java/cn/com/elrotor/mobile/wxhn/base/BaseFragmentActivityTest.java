/*
 * Builds a bare BaseFragmentActivity and has it show its wait dialog with the app name as title.
 * Through the dialog's own views, it checks that only the progress shows, then that dismissing
 * both hides the dialog and clears the activity's dialog field.
 */
package cn.com.elrotor.mobile.wxhn.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.SweetAlert.SweetAlertDialog;

/** The wait dialog that the screens show while a request runs, and take down when it answers. */
@RunWith(RobolectricTestRunner.class)
public class BaseFragmentActivityTest {

    @Test
    public void waitDialogShowsItsTitleWithProgressAndGoesAway() {
        BaseFragmentActivity activity = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();

        activity.showCustomDialog(R.string.app_name);

        SweetAlertDialog dialog = activity.dialog;
        // The activity's dialog field must hold the very dialog shown last.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());
        // R.string.app_name resolves to 新芙蓉, so the title comes from the resource id passed in.
        assertEquals("新芙蓉", ((TextView) dialog.findViewById(R.id.sweet_title)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.sweet_progress).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.sweet_confirm).getVisibility());

        activity.dismissCustomDialog();

        assertFalse(dialog.isShowing());
        assertNull(activity.dialog);
    }
}
