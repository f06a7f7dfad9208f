/*
 * Exercises the second identity step, where the user supplies front and back photos of the card
 * through a picker screen and then submits. The test walks the intent chain by hand: the step
 * starts the picker with a side extra, the picker starts the camera or album for a result, the
 * test feeds that result back and idles the main looper, and the step starts the third step once
 * its submission to the test server finishes. Storage permission, a mounted external-storage state
 * and MediaScanStandIn are set up before each test so the picker can write and read picture files.
 */
package com.cn21.android.news.activity;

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
import android.os.Looper;
import android.provider.MediaStore;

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

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class AuthIdentityStep2ActivityTest {

    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaScanStandIn.install();
    }

    /**
     * Creates missing parent folders first, because the FileOutputStream constructor fails when
     * the folder is absent; the stream overload then writes and closes.
     */
    private static void writePicture(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        writePicture(new FileOutputStream(file), color);
    }

    /**
     * Writes a 64 by 40 picture of one solid colour as PNG at quality 100 and closes the stream,
     * so the reader finds a complete file; the two sides use different colours.
     */
    private static void writePicture(OutputStream out, int color) throws Exception {
        Bitmap picture = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** Opens the picker the step started, for the given side; returns it. */
    private static SelectPicFromActivity picker(AuthIdentityStep2Activity step, int side) {
        // Consumes the next started intent, so it must be called once per click; -1 as the default
        // makes a missing side extra fail the check instead of matching side 0.
        Intent open = shadowOf(step).getNextStartedActivity();
        assertEquals(SelectPicFromActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(side, open.getIntExtra("photo_type", -1));
        return Robolectric.buildActivity(SelectPicFromActivity.class, open).setup().get();
    }

    /**
     * Empties the step's started-activity queue; the pickers' camera and album intents land in
     * that same queue and would otherwise be read as the step's next screen.
     */
    private static void drainStarted(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the pickers' camera and album requests
        }
    }

    @Test
    public void bothCardPhotosAreUploadedAndSubmittedWithTheDetails() throws Exception {
        // Creates a fresh user on the test server and signs in as it by storing its openid, so the
        // final server check reads this user's record.
        String me = ServerSeed.newUser("13900000821");
        UserInfoUtil.saveOpenId(me);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AuthIdentityStep2Activity.class)
                .putExtra("real_name", "孙八").putExtra("id_card_num", "11010519491231002X");
        final AuthIdentityStep2Activity step =
                Robolectric.buildActivity(AuthIdentityStep2Activity.class, start).setup().get();

        // Front side through the camera.
        step.findViewById(R.id.auth_step2_photo_front).performClick();
        SelectPicFromActivity front = picker(step, 0);
        front.findViewById(R.id.take_photo_layout).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(front).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera gets a content:// address (a file:// one fails on Android 7+) and writes through it.
        assertEquals("content", output.getScheme());
        // Written through the provider, as a camera would (ParcelFileDescriptor.close needs java.io opened to Robolectric on JDK 17; closing the stream closes the file).
        writePicture(new FileOutputStream(front.getContentResolver().openFileDescriptor(output, "w").getFileDescriptor()), Color.RED);
        // The camera result carries no data intent, so the picker has to read the photo from the
        // output address it chose; idling the main looper lets it finish before the finishing
        // check.
        shadowOf(front).receiveResult(camera.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(front.isFinishing());

        // Only one side yet: refused, nothing is sent. (The camera went into the shared list of started screens.)
        drainStarted(step);
        step.findViewById(R.id.auth_btn_next).performClick();
        // With only the front photo, pressing next shows the network-error prompt and starts no
        // screen.
        assertEquals(step.getString(R.string.common_prompt_content_network_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(step).getNextStartedActivity());

        // Back side from the album.
        step.findViewById(R.id.auth_step2_photo_back).performClick();
        SelectPicFromActivity back = picker(step, 1);
        back.findViewById(R.id.album_layout).performClick();
        ShadowActivity.IntentForResult album = shadowOf(back).getNextStartedActivityForResult();
        File picked = File.createTempFile("back", ".png");
        writePicture(picked, Color.GREEN);
        shadowOf(back).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        shadowOf(Looper.getMainLooper()).idle();
        drainStarted(step);

        // Submission completes asynchronously, so the test polls until the step starts its next
        // screen instead of asserting at once.
        step.findViewById(R.id.auth_btn_next).performClick();
        ServerSeed.waitUntil("the finish step", () -> shadowOf(step).peekNextStartedActivity() != null);
        Intent next = shadowOf(step).getNextStartedActivity();
        assertEquals(AuthIdentityStep3Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(step.isFinishing());
        assertEquals("孙八", UserInfoUtil.getIdCardRealName());
        // The server is asked directly, so the check covers what it stored, not only what the app
        // cached locally.
        JsonObject held = ServerSeed.call("api/userCenter/getIdentityInfo.do", "openid", me);
        assertEquals("孙八", held.get("realname").getAsString());
        assertEquals(1, held.get("status").getAsInt());
    }
}
