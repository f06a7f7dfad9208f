/*
 * Tests how CaptureActivity routes decoded QR text. The text is either fed straight to
 * handleDecode or decoded from a gallery picture that ZXing draws and ImageIO writes. The tests
 * also check the labels and touches of the scanner's rows. Text that lacks either the t or the i
 * query parameter, or that has a word for t, leads to the fail page. t=0 opens UserInfoActivity
 * with i as the open id, and t=1 opens BlackBoardActivity with i as the tpid. Both helpers assert
 * that the scanner finishes exactly when the page it opens is not the fail page.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.Touch;
import com.cn21.android.news.utils.DefaultShared;
import com.cn21.android.news.utils.UserInfoUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    private static Intent scan(String text) {
        // Only create() runs, because the decode result is handed to handleDecode directly rather
        // than coming from the camera.
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).create().get();
        activity.handleDecode(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The scanner stays open after opening the fail page and finishes after opening any other
        // page; this holds for every scan the tests make.
        assertEquals(!next.getComponent().getClassName().endsWith("DistinguishFailActivity"), activity.isFinishing());
        return next;
    }

    @Test
    public void aScannedUserCodeOpensThatUserAndABoardCodeOpensThatBoard() {
        Intent user = scan("http://news.example/api/activity/qrshare/myqrcode.html?t=0&i=o-alice");
        assertEquals(UserInfoActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("o-alice", user.getStringExtra("key_user_open_id"));

        Intent board = scan("http://news.example/api/activity/qrshare/blackboardqrcode.html?t=1&i=tp42");
        assertEquals(BlackBoardActivity.class.getName(), board.getComponent().getClassName());
        assertEquals("tp42", board.getStringExtra("tpid"));
    }

    @Test
    public void aCodeWithoutBothParametersLeadsToTheFailPage() {
        assertTrue(scan("http://news.example/page.html?t=0").getComponent().getClassName()
                .endsWith("DistinguishFailActivity"));
        assertTrue(scan("just some text").getComponent().getClassName().endsWith("DistinguishFailActivity"));
        // Parameter order does not matter, and t=3 with an id present is not treated as a failure.
        assertFalse(scan("http://x.example/?i=o-bob&t=3").getComponent().getClassName()
                .endsWith("DistinguishFailActivity"));
    }

    @Test
    public void aCodeWhoseTypeIsAWordLeadsToTheFailPage() {
        // A word where the type goes sends the code to the fail page even though an id is present.
        assertTrue(scan("http://x.example/?t=board&i=tp42").getComponent().getClassName()
                .endsWith("DistinguishFailActivity"));
    }

    /** The picture a user keeps in the gallery: a code ZXing draws for the text. */
    private static File codePicture(String text) throws Exception {
        // Draws a 300 by 300 code with a two-module margin, so the whole symbol and its quiet zone
        // fit in the picture.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
                Collections.singletonMap(EncodeHintType.MARGIN, 2));
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                // A set matrix bit becomes a black pixel and a clear bit becomes a white one.
                image.setRGB(x, y, code.get(x, y) ? 0x000000 : 0xffffff);
            }
        }
        // A real file on disk gives the cursor a path from which the activity can load the image.
        File file = File.createTempFile("qrcode", ".png");
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Picks the picture in the gallery, whose answer names its file in the DATA column. */
    private static Intent pick(File picture, String id) {
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).create().get();
        Uri uri = Uri.parse("content://gallery.example/images/" + id);
        // The shadow resolver returns this cursor for any query on exactly this URI, which the
        // result intent below hands to the activity.
        shadowOf(activity.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndexOrThrow(String column) {
                // Only the DATA column is known to this cursor; any other column name gets -1.
                return MediaStore.Images.Media.DATA.equals(column) ? 0 : -1;
            }

            @Override
            public String getString(int column) {
                // Every column read returns the picture's path, whatever index is asked for.
                return picture.getPath();
            }

            @Override
            public void close() {
            }
        });
        activity.findViewById(R.id.image_pick).performClick();
        // The pick row starts a chooser for a result, and its intent is needed to route the fake
        // result back to the activity.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The same start also sits in the plain started-activity queue. Removing it here means the
        // poll below sees only the page opened after decoding.
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // The picture is read and decoded off the main thread, so the test waits for a newly
        // started activity.
        ServerSeed.waitUntil("the picture read", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        ServerSeed.waitUntil("the scanner closing (finish() follows on the decoding thread)",
                () -> next.getComponent().getClassName().endsWith("DistinguishFailActivity") || activity.isFinishing());
        assertEquals(!next.getComponent().getClassName().endsWith("DistinguishFailActivity"), activity.isFinishing());
        return next;
    }

    @Test
    public void aCodePickedFromTheGalleryOpensItsBoardAndACodeWithoutAnIdFails() throws Exception {
        Intent board = pick(codePicture("http://news.example/qr.html?t=1&i=tp43"), "1");
        assertEquals(BlackBoardActivity.class.getName(), board.getComponent().getClassName());
        assertEquals("tp43", board.getStringExtra("tpid"));

        // A code with t=0 but no i fails after decoding from the picture, just as it does as plain
        // text.
        assertTrue(pick(codePicture("http://news.example/qr.html?t=0"), "2").getComponent().getClassName()
                .endsWith("DistinguishFailActivity"));
    }

    @Test
    public void theRowsOfTheScannerShowTheirWordsAndATouchOpensWhatTheySay() {
        // A first start wipes stored state in the background. The test waits for is_first_use to
        // clear so the login type saved next is not erased.
        ServerSeed.waitUntil("the first-start wipe", () -> !DefaultShared.getBoolean("is_first_use", true));
        UserInfoUtil.saveUserLoginedType(1);
        CaptureActivity page = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        TextView album = (TextView) page.findViewById(R.id.image_pick);
        assertEquals("从相册选择", album.getText().toString());
        Touch.tapCentre(album);
        // The album row asks the system to choose an app, so the started intent is a chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(page).getNextStartedActivity().getAction());
        TextView myCode = (TextView) page.findViewById(R.id.my_qr_code);
        assertEquals("我的二维码", myCode.getText().toString());
        Touch.tapCentre(myCode);
        assertEquals(MyQRCodeActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // A fresh page confirms that a touch on the close row finishes it.
        CaptureActivity other = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        Touch.tapCentre(other.findViewById(R.id.close_layout));
        assertTrue(other.isFinishing());
    }
}
