/*
 * Drives the first identity step screen under Robolectric: types a name and a card number into its
 * two fields, presses next, and checks either the toast it shows or the intent it starts. The
 * single test runs every attempt on one activity in order, so each refused attempt must leave
 * nothing in the started-activity queue before the accepted one is read.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.cn21.android.news.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AuthIdentityStep1ActivityTest {

    /**
     * Sets both fields before clicking, so each call replaces the previous text; the click is what
     * triggers validation, so every assertion below follows a call to this.
     */
    private static void fill(AuthIdentityStep1Activity activity, String name, String number) {
        ((EditText) activity.findViewById(R.id.auth_edit_real_name)).setText(name);
        ((EditText) activity.findViewById(R.id.auth_edit_identity)).setText(number);
        activity.findViewById(R.id.auth_btn_next).performClick();
    }

    @Test
    public void onlyANameWithAValidNumberGoesOnToThePhotoStep() {
        AuthIdentityStep1Activity activity = Robolectric.buildActivity(AuthIdentityStep1Activity.class).setup().get();

        // A name made of one space draws the name hint, so whitespace alone does not count as a
        // name.
        fill(activity, " ", "11010519491231002X");
        assertEquals(activity.getString(R.string.auth_identity_step2_realname_hint), ShadowToast.getTextOfLatestToast());
        fill(activity, "钱七", "");
        assertEquals(activity.getString(R.string.auth_identity_step2_id_card_num_hint), ShadowToast.getTextOfLatestToast());
        // Seventeen digits and a wrong check digit.
        fill(activity, "钱七", "110105194912310021");
        assertEquals(activity.getString(R.string.auth_identity_step2_invalid_id_card_hint), ShadowToast.getTextOfLatestToast());
        // None of the three refusals started the next screen, which also leaves the accepted
        // attempt's intent as the only one in the queue.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The check digit may be a lower-case x.
        fill(activity, "钱七", "11010519491231002x");
        // The accepted attempt passes the name and number on unchanged as extras, with the
        // lower-case check digit kept as typed.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthIdentityStep2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("钱七", next.getStringExtra("real_name"));
        assertEquals("11010519491231002x", next.getStringExtra("id_card_num"));
    }
}
