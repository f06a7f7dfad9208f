/*
 * Drives the entry screen of identity verification and then the whole verification flow. open
 * builds the entry screen from two extras, a bound-phone flag and an identity status number, and
 * mark reads which drawable sits left of a check row, so the first test can match each status to
 * its marks and to the screen that submit starts. The second test runs the details step, a camera
 * shot and the last step against the ServerSeed server. At each step, next finds the Intent that
 * Robolectric uses to build the following screen, and at the end the stored audit record is read
 * back from the server.
 */
package com.cn21.android.news.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.MediaScanStandIn;
import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.utils.PreferenceUtil;
import com.cn21.android.news.utils.UserInfoUtil;
import com.google.gson.JsonObject;
import com.cn21.android.news.activity.AuthIdentifyBindMobileActivity;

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

import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class AuthInitActivityTest {

    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The extras are put on the starting Intent, so they are present before setup() runs create,
     * start and resume.
     */
    private static AuthInitActivity open(boolean bound, int status) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AuthInitActivity.class)
                .putExtra("isMobileBound", bound).putExtra("identityStatus", status);
        return Robolectric.buildActivity(AuthInitActivity.class, start).setup().get();
    }

    private static int mark(AuthInitActivity activity, int id) {
        // Index 0 of getCompoundDrawables is the left drawable, and getCreatedFromResId returns
        // the resource id the shadow recorded when it was loaded, so marks are compared as
        // R.mipmap ids rather than as bitmaps.
        return shadowOf(((TextView) activity.findViewById(id)).getCompoundDrawables()[0]).getCreatedFromResId();
    }

    @Test
    public void submitGoesToTheFirstStepNotDoneYet() {
        AuthInitActivity unbound = open(false, 0);
        assertEquals(R.mipmap.auth_init_negative_mark, mark(unbound, R.id.auth_init_mobile_check));
        unbound.findViewById(R.id.auth_init_submit_btn).performClick();
        Intent bind = shadowOf(unbound).getNextStartedActivity();
        assertEquals(AuthIdentifyBindMobileActivity.class.getName(), bind.getComponent().getClassName());
        // Both values are pinned exactly, so any change to what the entry screen passes to the
        // bind screen fails here.
        assertEquals(2, bind.getIntExtra("phone_input_from", -1));
        assertEquals(4, bind.getIntExtra("phone_input_action", -1));

        // Refused before (3): the details step again.
        AuthInitActivity refused = open(true, 3);
        assertEquals(R.mipmap.auth_init_positive_mark, mark(refused, R.id.auth_init_mobile_check));
        assertEquals(R.mipmap.auth_init_negative_mark, mark(refused, R.id.auth_init_identity_check));
        refused.findViewById(R.id.auth_init_submit_btn).performClick();
        assertEquals(AuthIdentifyIdentityInfoActivity.class.getName(),
                shadowOf(refused).getNextStartedActivity().getComponent().getClassName());

        // Verified (2): both done, submit goes nowhere.
        AuthInitActivity verified = open(true, 2);
        assertEquals(R.mipmap.auth_init_positive_mark, mark(verified, R.id.auth_init_identity_check));
        verified.findViewById(R.id.auth_init_submit_btn).performClick();
        // With both rows done, nothing is queued, so getNextStartedActivity returns null.
        assertNull(shadowOf(verified).getNextStartedActivity());
    }

    /** The whole flow once: details, a camera shot of the card, the end step, and the audit state the server holds. */
    @Test
    public void theWholeFlowEndsInTheAuditStateTheServerHolds() throws Exception {
        // Set before any screen is built, so the photo step reached later already has camera
        // permission and a mounted external storage state.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaScanStandIn.install();
        // A new account is created on the server for this phone number, and its openid is saved
        // locally, so the screens' requests and the final getIdentityInfo call refer to the same
        // user.
        String me = ServerSeed.newUser("13900002531");
        UserInfoUtil.saveOpenId(me);

        // Phone bound and status 0: submit is expected to start the details screen, which next
        // looks for below.
        AuthInitActivity init = open(true, 0);
        init.findViewById(R.id.auth_init_submit_btn).performClick();
        final AuthIdentifyIdentityInfoActivity info = Robolectric.buildActivity(AuthIdentifyIdentityInfoActivity.class,
                next(init, AuthIdentifyIdentityInfoActivity.class)).setup().get();
        ((TextView) info.findViewById(R.id.real_name)).setText("冯十三");
        // Seventeen digits: refused by the screen.
        ((TextView) info.findViewById(R.id.id_card_num)).setText("32010619850317004");
        info.findViewById(R.id.auth_identify_submit_identity_info).performClick();
        // The check compares against the string resource, so it holds whatever language the
        // resource is written in.
        assertEquals(info.getString(R.string.id_card_num_false), ShadowToast.getTextOfLatestToast());
        ((TextView) info.findViewById(R.id.id_card_num)).setText("32010619850317004X");
        info.findViewById(R.id.auth_identify_submit_identity_info).performClick();
        // Valid details open a confirm dialog, and clicking its confirm layout sends them; the
        // photo screen starts only after the request returns, so the test polls for it.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_layout_unsubscribe).performClick();
        ServerSeed.waitUntil("the photo step", () -> shadowOf(info).peekNextStartedActivity() != null);

        final AuthIdentifyIdCardActivity card = Robolectric.buildActivity(AuthIdentifyIdCardActivity.class,
                next(info, AuthIdentifyIdCardActivity.class)).setup().get();
        card.findViewById(R.id.btn_take_a_picture).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(card).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Takes one more Intent the card screen queued, and fails if there is none, so the later
        // wait for the last step sees a new start rather than this one.
        next(card, null);
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A content Uri means the shot goes through a provider, so the bytes below are written
        // through the ContentResolver and not to a plain file path.
        assertEquals("content", shot.getScheme());
        // A 64 by 40 green bitmap compressed at quality 90 gives real JPEG bytes that the screen
        // can decode and save.
        Bitmap photo = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        // Written through the provider, as a camera would (ParcelFileDescriptor.close needs java.io opened to Robolectric on JDK 17; closing the stream closes the file).
        OutputStream out = new FileOutputStream(card.getContentResolver().openFileDescriptor(shot, "w").getFileDescriptor());
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The camera's own request Intent is answered with RESULT_OK and no data, because the
        // output location was already given in EXTRA_OUTPUT.
        shadowOf(card).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The shot's path is saved to preferences asynchronously, so the test polls for the key
        // before it presses upload.
        ServerSeed.waitUntil("the saved shot", () -> PreferenceUtil.getString("id_card_front_photo_path", null) != null);
        card.findViewById(R.id.auth_identify_upload_id_card_photo).performClick();
        ServerSeed.waitUntil("the end step", () -> shadowOf(card).peekNextStartedActivity() != null);

        AuthIdentityStep3Activity end = Robolectric.buildActivity(AuthIdentityStep3Activity.class,
                next(card, AuthIdentityStep3Activity.class)).setup().get();
        end.findViewById(R.id.auth_identity_submit_btn).performClick();
        // One click on the last step finishes all three flow screens together, as in the
        // step-three test.
        assertTrue(info.isFinishing() && card.isFinishing() && end.isFinishing());

        // Built without extras; the result screen fetches the audit state itself and shows its
        // submit view once that state arrives.
        final AuthIdentityResultActivity result = Robolectric.buildActivity(AuthIdentityResultActivity.class).setup().get();
        ServerSeed.waitUntil("the audit state", () -> result.findViewById(R.id.auth_identity_result_submit).getVisibility() == View.VISIBLE);
        JsonObject held = ServerSeed.call("api/userCenter/getIdentityInfo.do", "openid", me);
        assertEquals("冯十三", held.get("realname").getAsString());
        assertEquals("32010619850317004X", held.get("identityNum").getAsString());
        // The server keeps the submitted name and number with status 1, and the name is also
        // cached locally through UserInfoUtil.
        assertEquals(1, held.get("status").getAsInt());
        assertEquals("冯十三", UserInfoUtil.getIdCardRealName());
    }

    /** The next screen the activity started, past any permission request (any next one for null). */
    private static Intent next(Activity activity, Class<?> screen) {
        // Each getNextStartedActivity call removes one Intent from the queue, so the loop drops
        // earlier starts, such as permission requests, until one names the wanted screen. An
        // Intent without a component never matches a named screen, and with screen null the first
        // Intent of any kind is returned.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (screen == null || i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        throw new AssertionError("not started: " + screen.getName());
    }
}
