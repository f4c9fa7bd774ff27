/*
 * Runs SettingActivity under Robolectric and checks three rows. The cache row shows its size and
 * empties after the confirm dialog. The push switch writes PreferenceHelper and stops or resumes
 * JPush. The version item answers with the server's up-to-date toast. Work that finishes off the
 * main thread is awaited with AppHost.waitFor polling.
 */
package cn.com.elrotor.mobile.wxhn.personal.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import cn.com.elrotor.mobile.wxhn.AppHost;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.net.PreferenceHelper;
import cn.jpush.android.api.JPushInterface;

import com.kyleduo.switchbutton.SwitchButton;

/** The settings screen: cache clearing, the push switch and the version check. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static String cacheRow(SettingActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.setting_list);
        // Builds row 0 afresh from the adapter rather than reading an on-screen child, so the text
        // reflects the adapter's current data.
        View row = list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(R.id.setting_item_cache)).getText().toString();
    }

    @Test
    public void cacheIsClearedAfterConfirming() throws Exception {
        // The first activity is created only to find the cache directory. The second one starts
        // after the file exists, so it measures it.
        File cached = new File(Robolectric.setupActivity(SettingActivity.class).getCacheDir(), "page.html");
        Files.write(cached.toPath(), new byte[5 * 1024]);
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        // A file of 5 × 1024 bytes is shown as "5K".
        assertEquals("5K", cacheRow(activity));

        ListView list = (ListView) activity.findViewById(R.id.setting_list);
        // Clicking position 0, the cache row, opens the confirm dialog.
        list.performItemClick(list.getChildAt(0), 0, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Waits up to 20000 ms for the row to read "0K".
        assertTrue(AppHost.waitFor(() -> "0K".equals(cacheRow(activity)), 20000));
        assertFalse(cached.exists());
        assertFalse(confirm.isShowing());
    }

    @Test
    public void pushSwitchIsStoredAndStopsPush() {
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        SwitchButton push = (SwitchButton) activity.findViewById(R.id.push_enable_btn);
        // Push starts switched on.
        assertTrue(push.isChecked());

        push.setChecked(false);

        // Turning the switch off both stores the choice and stops JPush; turning it back on
        // restores both.
        assertFalse(PreferenceHelper.isPushEnabled(activity));
        assertTrue(JPushInterface.isPushStopped(activity));
        push.setChecked(true);
        assertTrue(PreferenceHelper.isPushEnabled(activity));
        assertFalse(JPushInterface.isPushStopped(activity));
    }

    @Test
    public void versionCheckAsksTheServer() {
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.setting_list);

        // Position 1 is the version check. No row view is needed for the click.
        list.performItemClick(null, 1, 1);

        // Waits up to 20000 ms for the server's answer to appear as the latest toast.
        assertTrue(AppHost.waitFor(() -> "已是最新版本".equals(
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast)).getText().toString()), 20000));
    }
}
