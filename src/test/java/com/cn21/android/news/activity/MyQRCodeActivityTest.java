/*
 * Checks that MyQRCodeActivity loads the QR page for the signed-in user, or for a blackboard when
 * given type 1 and a tpid extra, and that it shows the error state offline. For each page, the
 * WebView's last loaded URL is fetched directly, its embedded PNG is decoded with ZXing, and the
 * text of the code must end with the matching t and i parameters. The test also calls
 * dismissLoadingView on the jsInterface bridge, which must move the state view from 1 to 0. With
 * no active network, nothing may be loaded and the state must be 3.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.ToolBarView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import newsserver.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyQRCodeActivityTest {

    /**
     * setup runs the activity's creation, so the WebView has already been given its URL when open
     * returns.
     */
    private static MyQRCodeActivity open(Intent start) {
        return Robolectric.buildActivity(MyQRCodeActivity.class, start).setup().get();
    }

    /** The code drawn on the stand-in's page at this address, read back with ZXing; the page closes the loading view. */
    private static String codeOn(String address) throws Exception {
        // The page is fetched with a plain URL stream, because a WebView under Robolectric does
        // not render content.
        String page = new String(new URL(address).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("jsInterface.dismissLoadingView()"));
        // The first data:image/png;base64 value, up to the closing quote, is taken as the code
        // image; a page without one fails with its full text as the message.
        Matcher png = Pattern.compile("data:image/png;base64,([^\"]+)").matcher(page);
        assertTrue(page, png.find());
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(png.group(1))));
        int w = image.getWidth(), h = image.getHeight();
        // getRGB returns packed ARGB ints row by row with stride w, which is the layout
        // RGBLuminanceSource takes; HybridBinarizer then turns it into the black-and-white matrix
        // that QRCodeReader decodes.
        RGBLuminanceSource source = new RGBLuminanceSource(w, h, image.getRGB(0, 0, w, h, null, 0, w));
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    private static String title(MyQRCodeActivity activity) {
        return ((ToolBarView) activity.findViewById(R.id.custom_toolbar)).getCenterTv().getText().toString();
    }

    @Test
    public void theUsersOwnCodePageAndABoardsCodePageAreLoadedForTheirIds() throws Exception {
        NewsServer.ensureStarted();
        String alice = ServerSeed.newUser("13900000291");
        AccountUtils.setOpenId(alice);
        MyQRCodeActivity mine = open(new Intent(RuntimeEnvironment.getApplication(), MyQRCodeActivity.class));
        WebView web = (WebView) mine.findViewById(R.id.share_webview);
        assertEquals("我的二维码", title(mine));
        // The loaded address carries the openid set through AccountUtils, and the code drawn on
        // that page must encode the same id with t=0.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/api/activity/qrshare/myqrcode.html?openid=" + alice));
        assertTrue(codeOn(shadowOf(web).getLastLoadedUrl()).endsWith("/api/activity/qrshare/myqrcode.html?t=0&i=" + alice));
        CommonStateView state = (CommonStateView) mine.findViewById(R.id.common_state_view);
        // The state view is at 1 here and must only reach 0 after the bridge call below.
        assertEquals(1, state.getPageState());

        // The page reports through the "jsInterface" bridge that its code is drawn.
        Object bridge = shadowOf(web).getJavascriptInterface("jsInterface");
        // getMethod finds the public method, and setAccessible is still needed to invoke it when
        // the bridge class itself is not public.
        Method dismiss = bridge.getClass().getMethod("dismissLoadingView");
        dismiss.setAccessible(true);
        dismiss.invoke(bridge);
        // Idling the main looper runs any work the bridge posted to the UI thread before the state
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, state.getPageState());

        MyQRCodeActivity board = open(new Intent(RuntimeEnvironment.getApplication(), MyQRCodeActivity.class)
                .putExtra("type", 1).putExtra("tpid", "tp7"));
        assertEquals("分享黑板报", title(board));
        String boardPage = shadowOf((WebView) board.findViewById(R.id.share_webview)).getLastLoadedUrl();
        assertTrue(boardPage.endsWith("/api/activity/qrshare/blackboardqrcode.html?tpid=tp7"));
        assertTrue(codeOn(boardPage).endsWith("/api/activity/qrshare/blackboardqrcode.html?t=1&i=tp7"));
    }

    @Test
    public void offlineNothingIsLoadedAndTheErrorStateShows() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device report no connection, so the activity must not
        // call loadUrl and must show state 3; this test makes no server request.
        shadowOf(cm).setActiveNetworkInfo(null);
        AccountUtils.setOpenId("o-alice");
        MyQRCodeActivity mine = open(new Intent(RuntimeEnvironment.getApplication(), MyQRCodeActivity.class));
        assertNull(shadowOf((WebView) mine.findViewById(R.id.share_webview)).getLastLoadedUrl());
        assertEquals(3, ((CommonStateView) mine.findViewById(R.id.common_state_view)).getPageState());
    }
}
