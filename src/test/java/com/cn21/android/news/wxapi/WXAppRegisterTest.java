package com.cn21.android.news.wxapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * WeChat asks apps to register again with ACTION_REFRESH_WXAPP; the receivers answer through the WeChat SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class WXAppRegisterTest {

    private static List<String> registrations(Application app) {
        List<String> sent = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER".equals(intent.getAction())) {
                sent.add(intent.getStringExtra("_mmessage_appPackage") + " " + intent.getStringExtra("_mmessage_content"));
            }
        }
        return sent;
    }

    @Test
    public void eachRefreshRegistersTheAppIdAndOtherBroadcastsDoNot() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        shadowOf(Looper.getMainLooper()).idle();

        // WXAppRegister registers without checking WeChat's signature; WXRegisterReceiver checks it, and no
        // signed WeChat is installed here, so only the first answers.
        List<String> sent = registrations(app);
        assertEquals(2, sent.size());
        assertEquals("com.cn21.android.news weixin://registerapp?appid=YOUR_WX_APP_ID", sent.get(0));
        assertEquals(sent.get(0), sent.get(1));
    }
}
