/*
 * Drives the avatar photo path of the personal-info page against a local server. A cancelled
 * camera leaves a toast and no crop. A taken shot is written through the content provider, passed
 * to the cropper with read permission, and the cropped file is uploaded as the new portrait. The
 * helpers open the camera from the portrait row and write a small JPEG the way a camera or cropper
 * would.
 */
package com.cn21.android.news.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.activity.PersonalInfoActivity;
import com.cn21.android.news.utils.AccountUtils;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 拍照选头像: 相机拿到的是 content:// 地址(Android 7 起 file:// 会让启动相机失败); 拍好的照片同样以 content:// 交去裁剪,
 * 带读权限; 裁剪结果上传成头像。没拍就退回: 提示选相片, 不裁剪。
 */
@RunWith(RobolectricTestRunner.class)
public class AvatarPickerTest {

    /**
     * Taps the portrait row, picks the first item of the chooser dialog and returns the camera
     * request, failing if the page started anything other than an image capture.
     */
    private static ShadowActivity.IntentForResult openCamera(PersonalInfoActivity activity) {
        activity.findViewById(R.id.portrait_container).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        return camera;
    }

    private static void writePicture(OutputStream out) throws Exception {
        // Writes a blank 60 by 60 picture as JPEG at quality 90, then closes the stream, which
        // also closes the file it wraps.
        Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    @Test
    public void aCameraShotIsCroppedThroughTheProviderAndUploaded() throws Exception {
        String me = ServerSeed.newUser("13900000871");
        // The openid names the account the upload is stored under, and the portrait URL checked at
        // the end must contain it.
        AccountUtils.setOpenId(me);
        PersonalInfoActivity activity = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();

        ShadowActivity.IntentForResult cancelled = openCamera(activity);
        // A cancelled result carries no data.
        shadowOf(activity).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null);
        assertEquals("请选择相片", ShadowToast.getTextOfLatestToast());
        // Nothing further is started, so no crop follows the cancel.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        ShadowActivity.IntentForResult camera = openCamera(activity);
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is told to write to a content URI, not a file path.
        assertEquals("content", shot.getScheme());
        // Written through the provider, as a camera would (ParcelFileDescriptor.close needs java.io opened to Robolectric on JDK 17; closing the stream closes the file).
        writePicture(new FileOutputStream(activity.getContentResolver().openFileDescriptor(shot, "w").getFileDescriptor()));
        // The OK result carries no data, so the page has to find the shot at the URI it handed the
        // camera.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // The crop request gets the same content URI as its data, together with a read grant so
        // the cropper may open it.
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(shot, crop.intent.getData());
        assertTrue((crop.intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Unlike the camera's target, the crop output is written straight to its file path.
        writePicture(new FileOutputStream(cropped.getPath()));
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);

        // The upload is answered asynchronously, and the success toast ends the wait.
        ServerSeed.waitUntil("the portrait answer", () -> "头像更换成功".equals(ShadowToast.getTextOfLatestToast()));
        // The stored portrait now points into the server's upload folder for this user's openid.
        assertTrue(AccountUtils.getPortrait().contains("/upload/" + me + "/"));
    }
}
