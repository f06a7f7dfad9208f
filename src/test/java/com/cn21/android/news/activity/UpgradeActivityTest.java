/*
 * Opens the upgrade prompt with a version name and a description in the intent, and checks what
 * the dialog's buttons write to shared preferences. Both tests read the same keys after the click
 * through a new Preferences instance, because the activity writes them and then finishes.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * 升级提示: 弹框写明新版本号和说明; 取消记下"1", 确定记下"0", 都关闭页面; 勾选"不再提示"关掉升级检查。
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {

    @Test
    public void cancellingRecordsTheChoiceAndStopsFurtherChecks() {
        UpgradeActivity activity = open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog text is built from the two intent extras; the expected string keeps a
        // trailing space after the description.
        assertEquals("发现新版本 5.2.0 Faster loading ", ((TextView) dialog.findViewById(R.id.upgrade_des)).getText().toString());

        // Ticking the checkbox before cancelling is what sets pref_allow_check_upgrade to false;
        // the accept test leaves it unticked and expects the default true.
        dialog.findViewById(R.id.upgrade_cb).performClick();
        dialog.findViewById(R.id.upgrade_cancle).performClick();

        Preferences pref = new Preferences(RuntimeEnvironment.getApplication());
        assertEquals("1", pref.getString(R.string.pref_key_has_new_Versions, ""));
        assertFalse(pref.getBoolean("pref_allow_check_upgrade", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void acceptingRecordsZero() {
        UpgradeActivity activity = open();
        ShadowDialog.getLatestDialog().findViewById(R.id.upgrade_ok).performClick();

        Preferences pref = new Preferences(RuntimeEnvironment.getApplication());
        assertEquals("0", pref.getString(R.string.pref_key_has_new_Versions, ""));
        assertTrue(pref.getBoolean("pref_allow_check_upgrade", true));
        assertTrue(activity.isFinishing());
    }

    /**
     * Puts the version name and description under the two extra keys and runs the activity through
     * setup, so the dialog is already showing when a test looks for it.
     */
    private UpgradeActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpgradeActivity.class);
        intent.putExtra("mUpgradeVersionName", "5.2.0");
        intent.putExtra("mUpgradeDec", "Faster loading");
        return Robolectric.buildActivity(UpgradeActivity.class, intent).setup().get();
    }
}
