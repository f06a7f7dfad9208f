package com.cn21.android.news.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    private CaptureActivity scanner;

    private Intent scan(String text) {
        scanner = Robolectric.buildActivity(CaptureActivity.class).create().get();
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
        assertEquals(1, subscribed.getIntExtra("listType", -1));

        Intent own = scan("http://k.news.example/qr?id=l10&type=2");
        assertEquals(0, own.getIntExtra("listType", -1));
    }

    @Test
    public void aPlainAddressOpensOnlyOnTheAccountHostAndAnythingElseFails() {
        Intent account = scan("https://Open.Account.example/bind?x=1");
        assertTrue(screen(account).endsWith(".BrowserActivity"));

        assertTrue(screen(scan("http://xopen.account.example/bind")).endsWith("DistinguishFailActivity"));
        assertFalse(scanner.isFinishing());
        assertTrue(screen(scan("http://k.news.example/qr?type=0")).endsWith("DistinguishFailActivity"));
    }
}
