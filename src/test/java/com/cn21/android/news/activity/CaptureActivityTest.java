package com.cn21.android.news.activity;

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

    private static Intent scan(String text) {
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).create().get();
        activity.handleDecode(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
        Intent next = shadowOf(activity).getNextStartedActivity();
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
        assertFalse(scan("http://x.example/?i=o-bob&t=3").getComponent().getClassName()
                .endsWith("DistinguishFailActivity"));
    }
}
