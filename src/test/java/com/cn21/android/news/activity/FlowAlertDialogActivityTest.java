/*
 * Checks the dialog page that announces granted mobile data. The coin extra appears in megabytes
 * in the dialog text. The dialog dismisses itself after about two seconds, and the page finishes
 * about a second after that. Without the extra, the text shows 0.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cn21.android.news.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FlowAlertDialogActivityTest {

    /**
     * Reads the message from the most recently shown dialog.
     */
    private static String shownText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.llb_txt)).getText().toString();
    }

    @Test
    public void showsTheGrantedFlowThenClosesDialogAndPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlowAlertDialogActivity.class);
        intent.putExtra("coin", 30);
        FlowAlertDialogActivity page = Robolectric.buildActivity(FlowAlertDialogActivity.class, intent).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您已获赠30M手机流量", shownText());
        assertTrue(dialog.isShowing());

        // At 2100 ms the dialog is closed but the page is not. Another 1000 ms (3100 ms in total)
        // finishes the page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertFalse(dialog.isShowing());
        assertFalse(page.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(page.isFinishing());
    }

    @Test
    public void withoutTheExtraItShowsNone() {
        Robolectric.buildActivity(FlowAlertDialogActivity.class).setup();
        // A missing coin extra reads as 0.
        assertEquals("您已获赠0M手机流量", shownText());
    }
}
