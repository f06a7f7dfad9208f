/*
 * Tests PublishEditorPicSelectActivity's picking and upload. The test writes three 4×4 PNGs into
 * the app's files folder and registers DeviceImages under the "media" authority, so the activity's
 * image query returns those three paths in order. It ticks cells 0 and 2, unticks 0, ticks cell 1
 * on the detail page, then completes. The uploaded addresses must come back in the order the
 * pictures were ticked.
 */
package com.cn21.android.news.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.utils.UserInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 发文选图: 从本机图片里勾选（勾错的再点一次取消, 编号随之重排）, 在大图页再勾一张, 完成时把所选图片按勾选的顺序上传, 带回图片地址。
 */
@RunWith(RobolectricTestRunner.class)
public class PublishEditorPicSelectActivityTest {

    /**
     * Static so that DeviceImages, which Robolectric instantiates itself, can read the paths the
     * test wrote. Nothing clears it, so another test in this class would add to the same list.
     */
    private static final List<String> IMAGES = new ArrayList<String>();

    @Test
    public void picksInOrderAndReturnsTheUploadedAddresses() throws Exception {
        String stamp = String.valueOf(System.nanoTime() % 100000000);
        UserInfoUtil.saveOpenId(ServerSeed.newUser("138" + stamp));
        for (String name : Arrays.asList("pic0.png", "pic1.png", "pic2.png")) {
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
            FileOutputStream out = new FileOutputStream(file);
            // A tiny 4×4 ARGB bitmap is enough for a real PNG file. PNG is lossless, so the
            // quality of 100 has no effect.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            IMAGES.add(file.getAbsolutePath());
        }
        // "media" is the authority of MediaStore URIs, so the activity's queries for device images
        // reach DeviceImages.
        Robolectric.setupContentProvider(DeviceImages.class, "media");

        PublishEditorPicSelectActivity picker =
                Robolectric.buildActivity(PublishEditorPicSelectActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.publish_editor_pic_select_rv);
        // The grid fills after its asynchronous query, so the test waits until three cells are
        // laid out.
        ServerSeed.waitUntil("device images", () -> cells(grid) == 3);

        // Trace: cell 0 gets number 1 and cell 2 number 2. Unticking cell 0 moves cell 2 up to
        // number 1, as the assertion below expects.
        tick(grid, 0);
        tick(grid, 2);
        tick(grid, 0); // 勾错了, 取消
        // Lays the grid out again so the cells show their renumbered indexes.
        cells(grid);
        assertEquals("1", ((TextView) grid.getChildAt(2).findViewById(R.id.item_publish_editor_pic_select_index_tv))
                .getText().toString());

        // Clicking the picture rather than its check box opens the detail page for cell 1, and the
        // started intent is captured to build that page.
        grid.getChildAt(1).findViewById(R.id.item_publish_editor_pic_img).performClick();
        Intent toDetail = shadowOf(picker).getNextStartedActivity();
        PublishEditorSelectPicDetailActivity detail =
                Robolectric.buildActivity(PublishEditorSelectPicDetailActivity.class, toDetail).setup().get();
        detail.findViewById(R.id.right_iv).performClick();
        detail.findViewById(R.id.publish_editor_pic_detail_num_tv).performClick();
        // Leaving the detail page through its count button sets result 200.
        assertEquals(200, shadowOf(detail).getResultCode());
        // The two activities were built separately, so the detail page's result is handed to the
        // picker by receiveResult.
        shadowOf(picker).receiveResult(toDetail, 200, shadowOf(detail).getResultIntent());

        TextView complete = (TextView) picker.findViewById(R.id.publish_editor_pic_select_num_tv);
        // The complete button counts two pictures: pic2 from the grid and pic1 from the detail
        // page.
        assertEquals(picker.getString(R.string.publish_editor_pic_select_num, "2"), complete.getText().toString());
        complete.performClick();
        ServerSeed.waitUntil("uploaded", picker::isFinishing);
        assertEquals(100, shadowOf(picker).getResultCode());
        ArrayList<String> urls = shadowOf(picker).getResultIntent().getStringArrayListExtra("select_pic_list");
        assertEquals(2, urls.size());
        // Tick order decides the result: pic2 was ticked first, then pic1. Each address ends with
        // its file name after an underscore.
        assertTrue(urls.get(0), urls.get(0).startsWith("http://") && urls.get(0).endsWith("_pic2.png"));
        assertTrue(urls.get(1), urls.get(1).endsWith("_pic1.png"));
    }

    /**
     * Only measured and laid-out children exist, so the count is taken after a fixed 1080×1920
     * layout.
     */
    private static int cells(RecyclerView grid) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid.getChildCount();
    }

    /**
     * Lays the grid out first so that child index matches position. With three small cells, all of
     * them are on screen.
     */
    private static void tick(RecyclerView grid, int position) {
        cells(grid);
        grid.getChildAt(position).findViewById(R.id.item_publish_editor_pic_check_box).performClick();
    }

    /** The device's image store: answers the images this test wrote. */
    public static class DeviceImages extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One DATA column holding each file's path. The uri, projection, selection and order
            // arguments are ignored.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            for (String path : IMAGES) {
                cursor.addRow(new Object[] {path});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as created. The write methods below change
            // nothing.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
