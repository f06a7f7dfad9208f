/*
 * Tests the identity entry screen that marks which steps are done and routes its next button, then
 * runs the whole flow from it to the audit state. The first test starts the screen with a bound
 * flag and a status and reads each step's mark from its label's left drawable. The second chains
 * the details screen, the card-photo screen and the end step: each started intent is taken with
 * next and the following activity is built from it, asynchronous server work is polled with
 * waitUntil, and at the end the test asks the server what it stored.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.MediaScanStandIn;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AuthInitActivityTest {

    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The bound flag and the status are the only inputs these tests vary; setup() takes the
     * activity to resumed so views and marks are ready.
     */
    private static AuthInitActivity open(boolean bound, int status) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AuthInitActivity.class)
                .putExtra("isMobileBound", bound).putExtra("identityStatus", status);
        return Robolectric.buildActivity(AuthInitActivity.class, start).setup().get();
    }

    /**
     * Returns the resource id the left compound drawable was made from; index 0 of
     * getCompoundDrawables is the left slot, so this is the step mark beside the label.
     */
    private static int mark(AuthInitActivity activity, int id) {
        return shadowOf(((TextView) activity.findViewById(id)).getCompoundDrawables()[0]).getCreatedFromResId();
    }

    @Test
    public void nextGoesToTheFirstStepNotDoneYet() {
        AuthInitActivity unbound = open(false, 0);
        assertEquals(R.mipmap.apply_step, mark(unbound, R.id.tv_mobile));
        unbound.findViewById(R.id.layout_next).performClick();
        Intent bind = shadowOf(unbound).getNextStartedActivity();
        assertEquals(AuthIdentifyBindMobileActivity.class.getName(), bind.getComponent().getClassName());
        // -1 defaults make an absent extra fail these equality checks.
        assertEquals(2, bind.getIntExtra("phone_input_from", -1));
        assertEquals(4, bind.getIntExtra("phone_input_action", -1));

        // Refused before (3): the details step again.
        AuthInitActivity refused = open(true, 3);
        // A bound mobile with status 3 shows the mobile step done and the identity step not done.
        assertEquals(R.mipmap.apply_step_on, mark(refused, R.id.tv_mobile));
        assertEquals(R.mipmap.apply_step, mark(refused, R.id.tv_auth));
        refused.findViewById(R.id.layout_next).performClick();
        assertEquals(AuthIdentifyIdentityInfoActivity.class.getName(),
                shadowOf(refused).getNextStartedActivity().getComponent().getClassName());

        // Under audit (1): both done, next goes nowhere.
        AuthInitActivity audited = open(true, 1);
        assertEquals(R.mipmap.apply_step_on, mark(audited, R.id.tv_auth));
        audited.findViewById(R.id.layout_next).performClick();
        // No screen is started, matching both marks showing done.
        assertNull(shadowOf(audited).getNextStartedActivity());
    }

    /** The whole flow once: details checked by the server, a card photo from the album, the end step, the audit state. */
    @Test
    public void theWholeFlowEndsInTheAuditStateTheServerHolds() throws Exception {
        // Mounted external storage and MediaScanStandIn are set up only here, because only this
        // test reads a picture from the album.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaScanStandIn.install();
        String me = ServerSeed.newUser("13900002541");
        UserInfoUtil.saveOpenId(me);
        // A 64 by 40 red PNG in a temp file is what the album hands back later.
        File picture = File.createTempFile("card", ".png");
        Bitmap photo = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(picture);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        // A bound mobile with status 0 sends next to the details screen.
        AuthInitActivity init = open(true, 0);
        init.findViewById(R.id.layout_next).performClick();
        final AuthIdentifyIdentityInfoActivity info = Robolectric.buildActivity(AuthIdentifyIdentityInfoActivity.class,
                next(init, AuthIdentifyIdentityInfoActivity.class)).setup().get();
        ((TextView) info.findViewById(R.id.auth_identify_info_name)).setText("褚十四");
        // The check digit does not match the other seventeen: refused by the screen.
        ((TextView) info.findViewById(R.id.auth_identify_info_idcardnum)).setText("110101199003071234");
        info.findViewById(R.id.auth_identify_info_submit).performClick();
        assertEquals(info.getString(R.string.auth_identify_idcardnum_illegal), ShadowToast.getTextOfLatestToast());
        ((TextView) info.findViewById(R.id.auth_identify_info_idcardnum)).setText("110101199003071233");
        // Once the corrected number passes, a confirmation dialog appears; its positive button
        // sends the details to the server, and the test waits for the photo step to start.
        info.findViewById(R.id.auth_identify_info_submit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServerSeed.waitUntil("the photo step", () -> shadowOf(info).peekNextStartedActivity() != null);

        final AuthIdentifyIdCardActivity card = Robolectric.buildActivity(AuthIdentifyIdCardActivity.class,
                next(info, AuthIdentifyIdCardActivity.class)).setup().get();
        // The album view starts a GET_CONTENT request for a result.
        card.findViewById(R.id.auth_identify_idcard_photoAlbumView).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(card).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The album request also sits in the plain started list; taking it out here keeps the
        // end-step poll below from firing on it.
        next(card, null);
        shadowOf(card).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        final ImageView preview = (ImageView) card.findViewById(R.id.auth_identify_idcard_front_ImageView);
        // The test waits for the picked picture to appear in the preview before submitting.
        ServerSeed.waitUntil("the preview", () -> preview.getDrawable() != null);
        card.findViewById(R.id.auth_identify_idcard_submit).performClick();
        ServerSeed.waitUntil("the end step", () -> shadowOf(card).peekNextStartedActivity() != null);

        AuthIdentityStep3Activity end = Robolectric.buildActivity(AuthIdentityStep3Activity.class,
                next(card, AuthIdentityStep3Activity.class)).setup().get();
        end.findViewById(R.id.btn_finish).performClick();
        assertTrue(end.isFinishing());

        // The result screen is built on its own and polled until its success view shows, which the
        // test takes as the sign it has read the audit state.
        final AuthIdentityResultActivity result = Robolectric.buildActivity(AuthIdentityResultActivity.class).setup().get();
        ServerSeed.waitUntil("the audit state", () -> result.findViewById(R.id.identity_result_success).getVisibility() == View.VISIBLE);
        JsonObject held = ServerSeed.call("api/userCenter/getIdentityInfo.do", "openid", me);
        assertEquals("褚十四", held.get("realname").getAsString());
        assertEquals("110101199003071233", held.get("identityNum").getAsString());
        assertEquals(1, held.get("status").getAsInt());
        // The app's stored status matches the server's status of 1.
        assertEquals(1, UserInfoUtil.getIdentityStatus());
    }

    /** The next screen the activity started, past any permission request (any next one for null). */
    private static Intent next(Activity activity, Class<?> screen) {
        // Consumes and skips intents that do not match, such as permission requests; with a null
        // screen the first intent of any kind is returned.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (screen == null || i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        // Reached only when the queue runs dry without a match.
        throw new AssertionError("not started: " + screen.getName());
    }
}
