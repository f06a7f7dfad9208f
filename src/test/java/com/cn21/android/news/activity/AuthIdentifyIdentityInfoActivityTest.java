/*
 * Drives the name-and-number step, with fill() typing both fields and submitting. Local checks
 * refuse a blank name and an ID number with a wrong check digit without showing a dialog, while a
 * valid pair opens a confirmation dialog. The negative button only closes the dialog, leaving the
 * server at status 0. The positive one sends the details, stores status 1 and opens the photo step
 * with the same name and number.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.utils.UserInfoUtil;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AuthIdentifyIdentityInfoActivityTest {

    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Sets both fields and taps submit in one call, so every use runs validation.
     */
    private static void fill(AuthIdentifyIdentityInfoActivity activity, String name, String number) {
        ((TextView) activity.findViewById(R.id.auth_identify_info_name)).setText(name);
        ((TextView) activity.findViewById(R.id.auth_identify_info_idcardnum)).setText(number);
        activity.findViewById(R.id.auth_identify_info_submit).performClick();
    }

    @Test
    public void confirmedDetailsReachTheServerAndOpenThePhotoStep() {
        String me = ServerSeed.newUser("13900000851");
        UserInfoUtil.saveOpenId(me);
        final AuthIdentifyIdentityInfoActivity activity =
                Robolectric.buildActivity(AuthIdentifyIdentityInfoActivity.class).setup().get();

        // A name made only of spaces is refused like an empty one.
        fill(activity, "  ", "440304199001011233");
        assertEquals(activity.getString(R.string.auth_identify_realname_tips), ShadowToast.getTextOfLatestToast());
        // Eighteen digits whose last is not the check digit of the others.
        fill(activity, "吴十", "440304199001011234");
        assertEquals(activity.getString(R.string.auth_identify_idcardnum_illegal), ShadowToast.getTextOfLatestToast());
        // Neither refusal opened the confirmation dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // "修改" only closes the question.
        fill(activity, "吴十", "440304199001011233");
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper lets the dismissal run before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Closing the dialog sent nothing, so the server still reports status 0.
        assertEquals(0, ServerSeed.call("api/userCenter/getIdentityInfo.do", "openid", me).get("status").getAsInt());

        fill(activity, "吴十", "440304199001011233");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive answer goes to the server, so the test polls until the next screen has
        // started.
        ServerSeed.waitUntil("the photo step", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthIdentifyIdCardActivity.class.getName(), next.getComponent().getClassName());
        // The details are forwarded as extras for the photo step.
        assertEquals("吴十", next.getStringExtra("realName"));
        assertEquals("440304199001011233", next.getStringExtra("idCardNum"));
        assertEquals(1, UserInfoUtil.getIdentityStatus());
        JsonObject held = ServerSeed.call("api/userCenter/getIdentityInfo.do", "openid", me);
        assertEquals("吴十", held.get("realname").getAsString());
        assertEquals(1, held.get("status").getAsInt());
    }
}
