/*
 * Tests the crop screen, which is opened with a picture path, a mode and a crop type. Using the
 * picture saves a crop and returns its path with RESULT_OK, and in mode 303 the cancel button
 * becomes a retake that returns 303 as the result code. picture writes a 600 by 900 JPEG into the
 * cache folder as input. open idles the main looper after setup, so work the screen posts while
 * loading has run before any click.
 */
package com.cn21.android.news.ui.mine;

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

    private static String picture() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
        FileOutputStream out = new FileOutputStream(file);
        // Taller than wide, so cropping it to a square has something to cut away.
        Bitmap.createBitmap(600, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file.getAbsolutePath();
    }

    private static CropCirclePictureActivity open(int mode, int cropType) throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CropCirclePictureActivity.class)
                .putExtra("path", picture()).putExtra("mode", mode).putExtra("crop_type", cropType);
        CropCirclePictureActivity activity = Robolectric.buildActivity(CropCirclePictureActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void usingThePictureSavesTheSquareCropAndHandsBackItsPath() throws Exception {
        // Mode 302 with crop type 2 shows the use and reselect labels; mode 303 below turns cancel
        // into a retake.
        CropCirclePictureActivity activity = open(302, 2);
        TextView use = (TextView) activity.findViewById(R.id.tv_selected);
        assertEquals("使用图片", use.getText().toString());
        assertEquals("重选", ((TextView) activity.findViewById(R.id.tv_cancel)).getText().toString());
        use.performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The path comes back in the portraitPath extra, and a non-empty .jpg there shows the crop
        // was actually written.
        File saved = new File(shadowOf(activity).getResultIntent().getStringExtra("portraitPath"));
        assertTrue(saved.getName().endsWith(".jpg"));
        assertTrue(saved.length() > 0);
    }

    @Test
    public void aCameraShotOffersARetakeThatReturnsTheCameraMode() throws Exception {
        CropCirclePictureActivity activity = open(303, 0);
        TextView retake = (TextView) activity.findViewById(R.id.tv_cancel);
        assertEquals("重拍", retake.getText().toString());
        retake.performClick();
        assertTrue(activity.isFinishing());
        // The result code is the mode value itself rather than RESULT_OK or RESULT_CANCELED, which
        // is how a retake is told apart from a normal result.
        assertEquals(303, shadowOf(activity).getResultCode());
    }
}
