/*
 * Checks the complaint picture chooser's camera path with two instances in one test. The first
 * cancels the camera and must finish without broadcasting; the second accepts and must broadcast
 * exactly one path. The camera intent's EXTRA_OUTPUT must be a content URI from the app's
 * FileProvider authority, and the broadcast path must end with that URI's last segment, which ties
 * the announced path to the file handed to the camera. photoBroadcasts keeps only the broadcasts
 * with ACTION_PHOTO_SELECTED.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.cn21.android.news.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * 选图(投诉配图): 相机拿到的是 FileProvider 的 content:// 地址(Android 7 起不许 file://), 拍好后广播照片路径;
 * 取消拍照什么也不广播。
 */
@RunWith(RobolectricTestRunner.class)
public class SelectPicPopupWindowTest {

    @Test
    public void cameraWritesThroughAContentUriAndThePhotoIsAnnounced() {
        SelectPicPopupWindow cancelled = Robolectric.buildActivity(SelectPicPopupWindow.class).setup().get();
        cancelled.findViewById(R.id.select_pic_take_photo).performClick();
        ShadowActivity.IntentForResult first = shadowOf(cancelled).getNextStartedActivityForResult();
        shadowOf(cancelled).receiveResult(first.intent, Activity.RESULT_CANCELED, null);
        // This chooser finishes even when the camera is cancelled.
        assertTrue(cancelled.isFinishing());
        assertEquals(0, photoBroadcasts().size());

        SelectPicPopupWindow page = Robolectric.buildActivity(SelectPicPopupWindow.class).setup().get();
        page.findViewById(R.id.select_pic_take_photo).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals("com.cn21.android.news.fileprovider", output.getAuthority());

        // The data intent is null, so the announced path can only come from the output location
        // chosen before the camera started.
        shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null);
        List<Intent> sent = photoBroadcasts();
        assertEquals(1, sent.size());
        String path = sent.get(0).getStringExtra("photoFileName");
        assertTrue(path, path.endsWith("/" + output.getLastPathSegment()));
        // 照片在应用的看荐目录(外部存储下, 进程里定一次), 不是工作目录
        assertTrue(path, path.contains("/Kanjian/photo/"));
    }

    /**
     * Collects into a new list, so the shadow's record of broadcasts is left as it is.
     */
    private static List<Intent> photoBroadcasts() {
        List<Intent> out = new java.util.ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (SelectPicPopupWindow.ACTION_PHOTO_SELECTED.equals(i.getAction())) {
                out.add(i);
            }
        }
        return out;
    }
}
