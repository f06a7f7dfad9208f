/*
 * Tests the feedback web screen. It loads the URL from the key_browser_url extra, keeps its own
 * title when the page reports the not-found title, and answers the page's file-chooser request.
 * The chooser dialog starts a camera intent for item 0 and a pick intent for item 1. The test
 * feeds the result back with receiveResult and idles the main looper. The ValueCallback must then
 * receive the photo file, the picked content Uri, or null on cancel.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.utils.AppDirUtils;
import com.cn21.android.news.view.ToolBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class FeedBackBrowserActivityTest {

    /**
     * Records whether the page's callback ran and with what value. This separates a cancel (called
     * with null) from a request that was never answered.
     */
    private static final class Answer implements ValueCallback<Uri[]> {
        boolean called;
        Uri[] value;

        @Override
        public void onReceiveValue(Uri[] v) {
            called = true;
            value = v;
        }
    }

    /**
     * Grants write storage before setup, so the screen starts with the permission already held.
     */
    private static FeedBackBrowserActivity open() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedBackBrowserActivity.class);
        intent.putExtra("key_browser_url", "http://www.news.example/feedback.html");
        return Robolectric.buildActivity(FeedBackBrowserActivity.class, intent).setup().get();
    }

    /**
     * onShowFileChooser must return true to take the request. The latest dialog is the picker;
     * clicking row item starts an intent, which is returned so the test can answer it.
     */
    private static Intent choose(FeedBackBrowserActivity activity, Answer answer, int item) {
        WebView web = (WebView) activity.findViewById(R.id.browser_web);
        assertTrue(activity.onShowFileChooser(web, answer));
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        picker.getListView().performItemClick(null, item, item);
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aPhotoTakenForThePageIsHandedToIt() throws Exception {
        FeedBackBrowserActivity activity = open();
        WebView web = (WebView) activity.findViewById(R.id.browser_web);
        assertEquals("http://www.news.example/feedback.html", Shadows.shadowOf(web).getLastLoadedUrl());
        TextView title = ((ToolBarView) activity.findViewById(R.id.browser_toolbar)).getCenterTv();
        assertEquals("意见反馈", title.getText().toString());
        // A page that was not found keeps the title; another page names the screen.
        activity.onReceivedTitle(web, "找不到网页");
        assertEquals("意见反馈", title.getText().toString());
        activity.onReceivedTitle(web, "Tell us more");
        assertEquals("Tell us more", title.getText().toString());

        Answer answer = new Answer();
        Intent camera = choose(activity, answer, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes the shot where the screen asked (the provider's address names the file).
        File shot = new File(AppDirUtils.getImageDir(), output.getLastPathSegment());
        FileOutputStream out = new FileOutputStream(shot);
        out.write(new byte[]{1, 2, 3});
        out.close();
        // The data intent is null, as when a camera writes to EXTRA_OUTPUT. The screen must still
        // answer with the file it asked for.
        Shadows.shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(1, answer.value.length);
        // Uri.fromFile gives a file Uri, so the page receives the file itself, not the provider
        // address.
        assertEquals(Uri.fromFile(shot), answer.value[0]);
    }

    @Test
    public void anAlbumPickThatWroteNothingCancelsThePagesRequest() {
        FeedBackBrowserActivity activity = open();
        Answer answer = new Answer();
        Intent album = choose(activity, answer, 1);
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // A cancelled pick must still call the callback, with null. A WebView whose chooser
        // callback is never invoked does not offer the chooser again.
        Shadows.shadowOf(activity).receiveResult(album, Activity.RESULT_CANCELED, null);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(answer.called);
        assertNull(answer.value);
    }

    @Test
    public void aPicturePickedFromTheAlbumIsHandedToThePage() {
        FeedBackBrowserActivity activity = open();
        Answer answer = new Answer();
        Intent album = choose(activity, answer, 1);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The picked content Uri travels in the result data and must reach the page unchanged, as
        // the only element.
        Shadows.shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(1, answer.value.length);
        assertEquals(picked, answer.value[0]);
    }
}
