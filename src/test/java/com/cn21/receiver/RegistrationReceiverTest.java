/*
 * Calls RegistrationReceiver.onReceive directly with two actions and counts bound service
 * connections. It then stores push as off and checks that a third call binds nothing.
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
 * 推送注册广播: 每收到一次就重新绑定推送服务; 推送存为关闭后不再绑定。
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationReceiverTest {

    @Test
    public void everyBroadcastRebindsUntilPushIsStoredAsOff() {
        Application app = RuntimeEnvironment.getApplication();
        PushServiceManager.getInstance().registerApp(app);
        // The baseline is taken after registerApp, so only the receiver's own binds are counted.
        int bound = shadowOf(app).getBoundServiceConnections().size();

        receive(app, "com.cn21.push.REGISTRATION");
        receive(app, Intent.ACTION_USER_PRESENT);
        // USER_PRESENT rebinds as well, so the two calls give two new connections.
        assertEquals(bound + 2, shadowOf(app).getBoundServiceConnections().size());

        new Preferences(app).putBoolean(PushConstants.ALLOW_PUSH_MSG, false);
        receive(app, "com.cn21.push.REGISTRATION");
        // Push stored as off: the count stays at two above the baseline.
        assertEquals(bound + 2, shadowOf(app).getBoundServiceConnections().size());
    }

    private static void receive(Application app, String action) {
        // onReceive is called directly, so no intent filter decides which actions arrive.
        new RegistrationReceiver().onReceive(app, new Intent(action));
        // Idles the main looper so any bind posted there runs before counting.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
