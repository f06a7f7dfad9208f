/*
 * Tests the QR scanner screen: which screen a decoded text opens, decoding a picture picked from
 * the gallery, and the scanner's toolbar rows. scan hands a ZXing Result straight to handleDecode,
 * skipping the camera, and returns the Intent the scanner started. pick gives the scanner a real
 * QR PNG made by picture through a fake gallery cursor and waits for the background decode to
 * start a screen. The scanner field keeps the last scanner built, so tests can check whether a
 * scan closed it.
 */
package com.cn21.android.news.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.Touch;
import com.cn21.android.news.ui.main.CommonShareActivity;
import com.cn21.android.news.utils.DefaultShared;
import com.cn21.android.news.utils.UserInfoUtil;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    /**
     * Overwritten by every scan or pick call, so finishing checks made after a later call look at
     * the newest scanner.
     */
    private CaptureActivity scanner;

    private Intent scan(String text) {
        scanner = Robolectric.buildActivity(CaptureActivity.class).create().get();
        // The bitmap argument is null; only the Result text matters to these checks.
        scanner.handleDecode(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
        return shadowOf(scanner).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void aScannedUserOrMarkListCodeOpensItsPageAndClosesTheScanner() {
        Intent user = scan("http://k.news.example/qr?type=0&id=o-alice");
        assertTrue(screen(user).endsWith(".RNFollowActivity"));
        assertEquals("o-alice", user.getStringExtra("targetOpenId"));
        assertTrue(scanner.isFinishing());

        Intent subscribed = scan("http://k.news.example/qr?type=1&id=l9");
        assertTrue(screen(subscribed).endsWith(".MarkListActivity"));
        assertEquals("l9", subscribed.getStringExtra("listId"));
        // type=1 opens the mark list with listType 1, while type=2 below gives listType 0; there
        // id comes before type, so parameter order does not matter.
        assertEquals(1, subscribed.getIntExtra("listType", -1));

        Intent own = scan("http://k.news.example/qr?id=l10&type=2");
        assertEquals(0, own.getIntExtra("listType", -1));
    }

    @Test
    public void aPlainAddressOpensOnlyOnTheAccountHostAndAnythingElseFails() {
        // Mixed-case host, https and a query still open the browser, so the host match ignores
        // case. A host with an extra prefix fails below.
        Intent account = scan("https://Open.Account.example/bind?x=1");
        assertTrue(screen(account).endsWith(".BrowserActivity"));

        assertTrue(screen(scan("http://xopen.account.example/bind")).endsWith("DistinguishFailActivity"));
        // A failed scan leaves the scanner open, unlike a recognized code.
        assertFalse(scanner.isFinishing());
        // A user code without an id fails as well.
        assertTrue(screen(scan("http://k.news.example/qr?type=0")).endsWith("DistinguishFailActivity"));
    }

    /** A picture saved as PNG: the code ZXing draws for text, or a blank sheet when text is null. */
    private static File picture(String text) throws Exception {
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        // new BitMatrix(300) is a 300-square matrix with no bits set and draws as all white.
        // MARGIN 2 leaves a two-module quiet border around the drawn code.
        BitMatrix code = text == null ? new BitMatrix(300) : new QRCodeWriter().encode(text,
                BarcodeFormat.QR_CODE, 300, 300, Collections.singletonMap(EncodeHintType.MARGIN, 2));
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                // Set bits become black pixels and unset bits become white.
                image.setRGB(x, y, code.get(x, y) ? 0x000000 : 0xffffff);
            }
        }
        File file = File.createTempFile("qrcode", ".png");
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Picks the file in the gallery: the gallery answers its path in the DATA column. */
    private Intent pick(File file, String id) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scanner = Robolectric.buildActivity(CaptureActivity.class).create().get();
        Uri uri = Uri.parse("content://gallery.example/images/" + id);
        // The fake cursor answers the query on this uri: moveToFirst reports a row, only the DATA
        // column has index 0, and getString returns the PNG path for any column.
        shadowOf(scanner.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndexOrThrow(String column) {
                return MediaStore.Images.Media.DATA.equals(column) ? 0 : -1;
            }

            @Override
            public String getString(int column) {
                return file.getPath();
            }

            @Override
            public void close() {
            }
        });
        scanner.findViewById(R.id.rightTv).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(scanner).getNextStartedActivityForResult();
        // The chooser was also recorded as a plain start; removing it here means the wait below
        // sees only the screen started after decoding.
        shadowOf(scanner).getNextStartedActivity();
        // Answering with RESULT_OK and the gallery uri makes the scanner query the cursor and
        // decode the file, which happens asynchronously, hence the polling.
        shadowOf(scanner).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));
        ServerSeed.waitUntil("the picture read", () -> shadowOf(scanner).peekNextStartedActivity() != null);
        return shadowOf(scanner).getNextStartedActivity();
    }

    @Test
    public void aCodeWhoseTypeIsAWordFails() {
        assertTrue(screen(scan("http://k.news.example/qr?type=user&id=o-alice")).endsWith("DistinguishFailActivity"));
    }

    @Test
    public void aCodePickedFromTheGalleryIsReadAndABlankPictureFails() throws Exception {
        Intent list = pick(picture("http://k.news.example/qr?type=1&id=l12"), "7");
        assertTrue(screen(list).endsWith(".MarkListActivity"));
        assertEquals("l12", list.getStringExtra("listId"));
        ServerSeed.waitUntil("the scanner closing", () -> scanner.isFinishing()); // finish() follows on the decoding thread

        assertTrue(screen(pick(picture(null), "8")).endsWith("DistinguishFailActivity"));
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void theRowsOfTheScannerShowTheirWordsAndATouchOpensWhatTheySay() {
        // Polls until is_first_use reads false, so the first-start step has finished before the
        // login type below is saved.
        ServerSeed.waitUntil("the first-start wipe", () -> !DefaultShared.getBoolean("is_first_use", true));
        // Saved before the page is built; with login type 1, the my-code row opens the share
        // screen.
        UserInfoUtil.saveUserLoginedType(1);
        CaptureActivity page = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        TextView album = (TextView) page.findViewById(R.id.rightTv);
        assertEquals("从相册选择", album.getText().toString());
        // Taps through Touch instead of calling performClick on the row.
        Touch.tapCentre(album);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(page).getNextStartedActivity().getAction());
        TextView myCode = (TextView) page.findViewById(R.id.my_erweima_tv);
        assertEquals("我的二维码", myCode.getText().toString());
        Touch.tapCentre(myCode);
        assertEquals(CommonShareActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        CaptureActivity other = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // The left icon alone closes a freshly built scanner.
        Touch.tapCentre(other.findViewById(R.id.left_iv));
        assertTrue(other.isFinishing());
    }
}
