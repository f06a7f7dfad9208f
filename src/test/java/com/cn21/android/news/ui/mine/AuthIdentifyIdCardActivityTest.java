/*
 * Walks the photo step of identity checking. The page opens with name and number extras and
 * refuses to submit without a photo. It then takes an album pick as a result intent, and once the
 * photo is saved, submitting reaches the server and starts the result step. A real PNG is written
 * to a temp file so the picked Uri points at decodable image data. The server's stored details and
 * the app's saved status are both checked at the end.
 */
package com.cn21.android.news.ui.mine;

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

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.utils.PreferenceUtil;
import com.cn21.android.news.utils.UserInfoUtil;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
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

@RunWith(RobolectricTestRunner.class)
public class AuthIdentifyIdCardActivityTest {

    @BeforeClass
    public static void startServer() {
        // Starts the news server once for the class, before any test calls ServerSeed.
        newsserver.NewsServer.ensureStarted();
    }

    @Before
    public void grantStorage() {
        // Storage write permission is granted before each test builds the page.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void aPickedCardPhotoIsUploadedAndSentWithTheDetails() throws Exception {
        String me = ServerSeed.newUser("13900000721");
        UserInfoUtil.saveOpenId(me);
        // External storage is reported as mounted for the duration of this test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File picture = File.createTempFile("card", ".png");
        // A 64x40 solid blue image is enough to be a valid picture; PNG is lossless, so the
        // quality argument of 100 has no effect.
        Bitmap card = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        card.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(picture);
        card.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        Intent start = new Intent(RuntimeEnvironment.getApplication(), AuthIdentifyIdCardActivity.class)
                .putExtra("realName", "赵六").putExtra("idCardNum", "11010519491231002X");
        final AuthIdentifyIdCardActivity activity =
                Robolectric.buildActivity(AuthIdentifyIdCardActivity.class, start).setup().get();

        // No photo yet: refused, nothing is sent.
        activity.findViewById(R.id.auth_identify_upload_id_card_photo).performClick();
        // The refusal is checked by the toast and by the absence of any started activity.
        assertEquals("请选择一张身份证照", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Picked from the album.
        activity.findViewById(R.id.btn_choose_from_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The album intent is also the first started one; take it off so the next is the result step.
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivity().getAction());
        // The result carries the temp file's Uri as its data, as an album pick would.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        // The photo is saved asynchronously, so the test waits for its path to be stored before
        // tapping submit.
        ServerSeed.waitUntil("the saved photo",
                () -> PreferenceUtil.getString("id_card_front_photo_path", null) != null);

        activity.findViewById(R.id.auth_identify_upload_id_card_photo).performClick();
        // Submitting involves the server before the next step starts, so the start is awaited.
        ServerSeed.waitUntil("the result step", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthIdentityStep3Activity.class.getName(), next.getComponent().getClassName());
        // The server must hold the name from the extras with status 1, and the app must have saved
        // the same status.
        JsonObject held = ServerSeed.call("api/userCenter/getIdentityInfo.do", "openid", me);
        assertEquals("赵六", held.get("realname").getAsString());
        assertEquals(1, held.get("status").getAsInt());
        assertEquals(1, UserInfoUtil.getIdentityStatus());
    }
}
