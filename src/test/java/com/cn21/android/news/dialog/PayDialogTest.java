/*
 * Checks the PayDialog that confirms unsubscribing: its title is chosen from the paid flag and the
 * source number, and pressing confirm closes it and calls only onConfirm.
 */
package com.cn21.android.news.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.cn21.android.news.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayDialogTest {

    /**
     * Each call builds and shows a new dialog and reads its title; the dialogs are left open.
     */
    private static String titleOf(Activity activity, boolean isPay, int source) {
        PayDialog dialog = new PayDialog(activity, isPay, source);
        dialog.show();
        return ((TextView) dialog.findViewById(R.id.title_textView_unsubscribe)).getText().toString();
    }

    @Test
    public void titleTellsFreeCircleFreeListAndPaidApart() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Unpaid with source 1 gives the free-circle text, unpaid with source 2 the free-list
        // text, and paid with source 1 the paid text.
        assertEquals(activity.getString(R.string.free_circle_confirm_unsubscribe), titleOf(activity, false, 1));
        assertEquals(activity.getString(R.string.free_list_confirm_unsubscribe), titleOf(activity, false, 2));
        assertEquals(activity.getString(R.string.pay_confirm_unsubscribe), titleOf(activity, true, 1));
    }

    @Test
    public void confirmClosesTheDialogAndHandsOnTheConfirm() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PayDialog dialog = new PayDialog(activity, true, 1);
        final StringBuilder calls = new StringBuilder();
        dialog.setListener(new PayDialog.PayDialogListener() {
            @Override
            public void onCancel() {
                calls.append("cancel;");
            }

            @Override
            public void onConfirm() {
                calls.append("confirm;");
            }
        });
        dialog.show();
        // performClick returns true only when a click listener handled the click, so this also
        // proves that one is set on the confirm layout.
        assertTrue(dialog.findViewById(R.id.confirm_layout_unsubscribe).performClick());
        assertEquals("confirm;", calls.toString());
        // The dialog closes itself on confirm, and the recorded string shows onCancel was not
        // called along the way.
        assertTrue(!dialog.isShowing());
    }
}
