/*
 * Tests CropCirclePictureActivity started with a picture path, a mode, a crop_type and
 * square_height 300. A helper writes an 800×600 JPEG to the cache for each start. Confirming must
 * finish with RESULT_OK and a portraitPath naming a non-empty saved IMG_ file. Cancelling must
 * finish with the mode itself as the result code, and mode 303 shows "重拍" on the cancel button.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import com.cn21.android.news.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CropCirclePictureActivityTest {

    /**
     * Writes a blank 800×600 bitmap as JPEG to one cache file, overwritten each call, and returns
     * its absolute path.
     */
    private static String picture() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file.getAbsolutePath();
    }

    private static CropCirclePictureActivity open(String path, int mode, int cropType) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CropCirclePictureActivity.class)
                .putExtra("path", path).putExtra("mode", mode).putExtra("crop_type", cropType)
                .putExtra("square_height", 300);
        CropCirclePictureActivity activity = Robolectric.buildActivity(CropCirclePictureActivity.class, start).setup().get();
        // Idling runs the work the activity posted to the main looper before the test clicks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void confirmingSavesTheSquareCropAndReturnsItsPath() throws Exception {
        // With mode 302 and crop type 1 the cancel button keeps its plain "取消" label.
        CropCirclePictureActivity activity = open(picture(), 302, 1);
        assertEquals("取消", ((TextView) activity.findViewById(R.id.pickerpic_tv_cancel)).getText().toString());
        activity.findViewById(R.id.pickerpic_tv_confirm).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        File saved = new File(shadowOf(activity).getResultIntent().getStringExtra("portraitPath"));
        // The name must be IMG_ followed by exactly 14 digits and .jpg.
        assertTrue(saved.getName().matches("IMG_\\d{14}\\.jpg"));
        assertTrue(saved.length() > 0);
    }

    @Test
    public void aRetakeModeRelabelsCancelAndCancelReturnsTheModeItself() throws Exception {
        CropCirclePictureActivity retake = open(picture(), 303, 0);
        TextView cancel = (TextView) retake.findViewById(R.id.pickerpic_tv_cancel);
        assertEquals("重拍", cancel.getText().toString());
        cancel.performClick();
        assertTrue(retake.isFinishing());
        // The result code is the mode passed in, 303, rather than RESULT_CANCELED.
        assertEquals(303, shadowOf(retake).getResultCode());

        // Mode 301 with crop type 2 follows the same rule: cancel returns 301.
        CropCirclePictureActivity other = open(picture(), 301, 2);
        other.findViewById(R.id.pickerpic_tv_cancel).performClick();
        assertEquals(301, shadowOf(other).getResultCode());
    }
}
