/*
 * Clicks the year, free and month buttons of a ChoosePayMethodDialog and checks that each reaches
 * its own listener method, in click order. show is never called here, so the dialog is already on
 * screen when it is fetched as the latest dialog.
 */
package com.cn21.android.news.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;

import com.cn21.android.news.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChoosePayMethodDialogTest {

    @Test
    public void eachButtonHandsOnItsPayMethod() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChoosePayMethodDialog chooser = new ChoosePayMethodDialog(activity, "12");
        // Each callback appends its own tag, so the final string records both which methods ran
        // and in what order.
        final StringBuilder picked = new StringBuilder();
        chooser.setListener(new ChoosePayMethodDialog.OnPayMethodClickListener() {
            @Override
            public void setOnMonthClick() {
                picked.append("month;");
            }

            @Override
            public void setOnYearClick() {
                picked.append("year;");
            }

            @Override
            public void setOnFreeClick() {
                picked.append("free;");
            }
        });
        Dialog shown = ShadowDialog.getLatestDialog();
        shown.findViewById(R.id.btn_year).performClick();
        // btn_fee is the button that ends in the free callback.
        shown.findViewById(R.id.btn_fee).performClick();
        shown.findViewById(R.id.btn_month).performClick();
        assertEquals("year;free;month;", picked.toString());
    }
}
