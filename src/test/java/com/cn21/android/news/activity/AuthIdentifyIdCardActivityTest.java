/*
 * Covers the photo upload step of identity verification. The screen gets the name and number from
 * the previous step's extras and asks the camera for a shot written to a content URI it supplies.
 * It previews the shot, then on submit opens the finish step. The test plays the camera: it writes
 * a JPEG through the content resolver and returns RESULT_OK with no data. It then checks the
 * stored status and what the server holds for the user.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class AuthIdentifyIdCardActivityTest {

    /**
     * Before each test, write permission is granted and external storage reports mounted, ahead of
     * building the screen.
     */
    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaScanStandIn.install();
    }

    @Test
    public void aCameraShotOfTheCardIsUploadedAndSentWithTheDetails() throws Exception {
        String me = ServerSeed.newUser("13900000841");
        UserInfoUtil.saveOpenId(me);
        // The name and ID number arrive as extras, in the form the details step sends them.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AuthIdentifyIdCardActivity.class)
                .putExtra("realName", "周九").putExtra("idCardNum", "440304199001011233");
        final AuthIdentifyIdCardActivity activity =
                Robolectric.buildActivity(AuthIdentifyIdCardActivity.class, start).setup().get();

        // No photo yet: refused, nothing is sent.
        activity.findViewById(R.id.auth_identify_idcard_submit).performClick();
        // With no photo chosen, submit is refused locally.
        assertEquals("请选择一张身份证照", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The camera writes its shot where the screen asked.
        activity.findViewById(R.id.auth_identify_idcard_capturePhotoView).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera intent is still at the head of the plain started queue after the for-result
        // read; reading it here empties that queue, so the later finish-step wait sees only the
        // next start.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivity().getAction());
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output is a content URI, so the shot has to be written through the content resolver.
        assertEquals("content", shot.getScheme());
        // A 64 by 40 solid yellow bitmap, compressed at quality 90, gives the screen a JPEG to
        // decode.
        Bitmap card = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        card.eraseColor(Color.YELLOW);
        // Written through the provider, as a camera would (ParcelFileDescriptor.close needs java.io opened to Robolectric on JDK 17; closing the stream closes the file).
        OutputStream out = new FileOutputStream(activity.getContentResolver().openFileDescriptor(shot, "w").getFileDescriptor());
        card.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // RESULT_OK arrives with null data, so the screen must read the shot from the URI it
        // handed out.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        final ImageView preview = (ImageView) activity.findViewById(R.id.auth_identify_idcard_front_ImageView);
        // The preview is filled asynchronously, so the test polls until the image view has a
        // drawable.
        ServerSeed.waitUntil("the preview", () -> preview.getDrawable() != null);

        activity.findViewById(R.id.auth_identify_idcard_submit).performClick();
        ServerSeed.waitUntil("the finish step", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthIdentityStep3Activity.class.getName(), next.getComponent().getClassName());
        // Status 1 is stored locally and matches what the server reports afterward.
        assertEquals(1, UserInfoUtil.getIdentityStatus());
        JsonObject held = ServerSeed.call("api/userCenter/getIdentityInfo.do", "openid", me);
        assertEquals("周九", held.get("realname").getAsString());
        assertEquals("440304199001011233", held.get("identityNum").getAsString());
        assertEquals(1, held.get("status").getAsInt());
    }
}
