/*
 * Exercises the details form of identity checking. Every case sets both fields and taps submit
 * through fill. A blank or wrong number is refused with a toast and no dialog. A valid number
 * first raises a confirmation dialog. Confirming sends the details, records status 1 on the server
 * and in the app, and starts the photo step with both values as extras. Cancelling closes the
 * dialog, leaves the server at status 0 and starts nothing.
 */
package com.cn21.android.news.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.utils.UserInfoUtil;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AuthIdentifyIdentityInfoActivityTest {

    @BeforeClass
    public static void startServer() {
        // Starts the news server once for the class, before any test calls ServerSeed.
        newsserver.NewsServer.ensureStarted();
    }

    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Sets both fields, then taps submit; each check in these tests follows from that one tap.
     */
    private static void fill(AuthIdentifyIdentityInfoActivity activity, String name, String number) {
        ((TextView) activity.findViewById(R.id.real_name)).setText(name);
        ((TextView) activity.findViewById(R.id.id_card_num)).setText(number);
        activity.findViewById(R.id.auth_identify_submit_identity_info).performClick();
    }

    /**
     * Reads the identity details the server holds for an account.
     */
    private static JsonObject heldByServer(String openid) {
        return ServerSeed.call("api/userCenter/getIdentityInfo.do", "openid", openid);
    }

    @Test
    public void confirmedDetailsReachTheServerAndOpenThePhotoStep() {
        String me = ServerSeed.newUser("13900000701");
        UserInfoUtil.saveOpenId(me);
        final AuthIdentifyIdentityInfoActivity activity =
                Robolectric.buildActivity(AuthIdentifyIdentityInfoActivity.class).setup().get();

        // A valid number does not send yet; it must raise the confirmation dialog with the
        // submit_auth_info_tip title.
        fill(activity, "张三", "11010519491231002X");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertEquals(activity.getString(R.string.submit_auth_info_tip),
                ((TextView) confirm.findViewById(R.id.title_textView_unsubscribe)).getText().toString());
        confirm.findViewById(R.id.confirm_layout_unsubscribe).performClick();

        // The start of the photo step follows the server reply, so it is awaited.
        ServerSeed.waitUntil("the photo step", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthIdentifyIdCardActivity.class.getName(), next.getComponent().getClassName());
        // The photo step receives the same name and number as extras.
        assertEquals("张三", next.getStringExtra("realName"));
        assertEquals("11010519491231002X", next.getStringExtra("idCardNum"));
        // The server holds the details as under audit (1), and so does the app.
        JsonObject held = heldByServer(me);
        assertEquals("张三", held.get("realname").getAsString());
        assertEquals("11010519491231002X", held.get("identityNum").getAsString());
        assertEquals(1, held.get("status").getAsInt());
        assertEquals(1, UserInfoUtil.getIdentityStatus());
    }

    @Test
    public void aMissingOrInvalidIdNumberIsRefusedAndNothingIsSent() {
        String me = ServerSeed.newUser("13900000702");
        UserInfoUtil.saveOpenId(me);
        AuthIdentifyIdentityInfoActivity activity =
                Robolectric.buildActivity(AuthIdentifyIdentityInfoActivity.class).setup().get();

        // A number of only spaces is treated as missing. The null latest dialog shows that no
        // dialog was created at all.
        fill(activity, "李四", "   ");
        assertEquals(activity.getString(R.string.id_card_num_cant_null), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // Eighteen digits, but the last one is not the check digit of the other seventeen.
        fill(activity, "李四", "440304199001011234");
        assertEquals(activity.getString(R.string.id_card_num_false), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // A valid number asks first; "修改" only closes the question.
        fill(activity, "李四", "440304199001011233");
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The cancel control dismisses the dialog and leaves everything else untouched.
        confirm.findViewById(R.id.cancel_layout_unsubscribe).performClick();
        assertFalse(confirm.isShowing());

        assertNull(shadowOf(activity).getNextStartedActivity());
        // Nothing was confirmed, so the server still reports status 0 for this account.
        assertEquals(0, heldByServer(me).get("status").getAsInt());
    }
}
