/*
 * Tests the photo source chooser. External storage is marked as mounted before each test, and a
 * JPEG encoded in memory is registered with the content resolver shadow. The album pick flow is
 * then driven by answering the screen's startActivityForResult call. picture makes the image
 * bytes, open launches the screen with a photo_type extra, and photoBroadcasts filters the
 * recorded broadcasts down to the photo action. The tests check that the picked image is saved
 * under a timestamped name, that photo_type comes back in the broadcast, that a cancelled pick
 * leaves the screen open, and that both rows start the expected intents.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn21.android.news.Touch;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelectPicFromActivityTest {

    @Before
    public void mountStorage() {
        // Storage is marked as mounted so the screen can write its copy to external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static byte[] picture() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A blank 30 by 40 bitmap at JPEG quality 90 gives small but decodable bytes for the
        // resolver to serve.
        Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        return bytes.toByteArray();
    }

    private static SelectPicFromActivity open(int photoType) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SelectPicFromActivity.class)
                .putExtra("photo_type", photoType);
        return Robolectric.buildActivity(SelectPicFromActivity.class, start).setup().get();
    }

    private static List<Intent> photoBroadcasts() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Every broadcast without the photo action is removed from the list before it is returned.
        sent.removeIf(i -> !"com.cn21.android.new.photo.broadcast".equals(i.getAction()));
        return sent;
    }

    @Test
    public void anAlbumPickIsSavedAsAScaledCopyAndItsPathIsBroadcast() {
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The stream registered for this URI is what the screen reads when it opens the picked
        // image.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(picked, new ByteArrayInputStream(picture()));
        SelectPicFromActivity activity = open(0);
        activity.findViewById(com.cn21.android.news.R.id.album_layout).performClick();

        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
        // 202 is the request code the album pick must use; the result is then fed back through the
        // same intent.
        assertEquals(202, asked.requestCode);
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(picked));

        List<Intent> sent = photoBroadcasts();
        assertEquals(1, sent.size());
        // -9 is only a default, so the check fails if photoType is missing.
        assertEquals(0, sent.get(0).getIntExtra("photoType", -9));
        File saved = new File(sent.get(0).getStringExtra("photoFileName"));
        // The saved name must be IMG_ followed by exactly 14 digits and .jpg.
        assertTrue(saved.getName().matches("IMG_\\d{14}\\.jpg"));
        assertTrue(saved.length() > 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCancelledPickChangesNothingAndTheTypeTravelsWithTheNextPick() {
        SelectPicFromActivity cancelled = open(1);
        cancelled.findViewById(com.cn21.android.news.R.id.album_layout).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(cancelled).getNextStartedActivityForResult();
        // A cancelled result carries no data intent.
        shadowOf(cancelled).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        // After a cancel the chooser stays open and sends nothing.
        assertFalse(cancelled.isFinishing());
        assertTrue(photoBroadcasts().isEmpty());

        Uri picked = Uri.parse("content://media/external/images/media/8");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(picked, new ByteArrayInputStream(picture()));
        // A fresh screen launched with type 1 must echo 1 in its broadcast, so the type comes from
        // this launch.
        SelectPicFromActivity activity = open(1);
        activity.findViewById(com.cn21.android.news.R.id.album_layout).performClick();
        asked = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, photoBroadcasts().get(0).getIntExtra("photoType", -9));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theTwoRowsShowTheirWordsAndATouchOnEachStartsWhatItSays() {
        SelectPicFromActivity page = open(0);
        ViewGroup camera = (ViewGroup) page.findViewById(com.cn21.android.news.R.id.take_photo_layout);
        assertEquals("拍照", ((TextView) camera.getChildAt(0)).getText().toString());
        // Here the rows are touched through Touch.tapCentre rather than performClick.
        Touch.tapCentre(camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(page).getNextStartedActivity().getAction());
        ViewGroup album = (ViewGroup) page.findViewById(com.cn21.android.news.R.id.album_layout);
        assertEquals("从相册选择", ((TextView) album.getChildAt(0)).getText().toString());
        Touch.tapCentre(album);
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(page).getNextStartedActivity().getAction());
    }
}
