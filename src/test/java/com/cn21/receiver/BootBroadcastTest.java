/*
 * Registers the app with PushServiceManager, counts the bound service connections, and checks that
 * a boot broadcast adds one binding until ALLOW_PUSH_MSG is stored as false.
 */
package com.cn21.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.cn21.PushServiceManager;
import com.cn21.android.news.utils.Preferences;
import com.cn21.utils.PushConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 开机广播: 推送没关时重新绑定推送服务（没设置过也算允许）; 用户关了推送就不绑定。
 */
@RunWith(RobolectricTestRunner.class)
public class BootBroadcastTest {

    @Test
    public void bootRebindsThePushServiceUnlessPushIsTurnedOff() {
        Application app = RuntimeEnvironment.getApplication();
        PushServiceManager.getInstance().registerApp(app);
        // The baseline is taken after registerApp, so the later asserts measure only what each
        // boot adds.
        int bound = shadowOf(app).getBoundServiceConnections().size();

        boot(app);
        assertEquals(bound + 1, shadowOf(app).getBoundServiceConnections().size());

        new Preferences(app).putBoolean(PushConstants.ALLOW_PUSH_MSG, false);
        boot(app);
        // With push turned off, the second boot adds no connection.
        assertEquals(bound + 1, shadowOf(app).getBoundServiceConnections().size());
    }

    private static void boot(Application app) {
        // setPackage keeps the broadcast within the app's own receivers.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        // Runs the receiver and any work it posts to the main thread before counting.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
