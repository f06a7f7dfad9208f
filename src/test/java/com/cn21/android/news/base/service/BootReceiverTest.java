/*
 * Sends two broadcasts addressed to the app's own package and reads the BootReceiver log tag: a
 * screen-on intent leaves no log entry, and a boot-completed intent leaves an entry whose message
 * is checked. The receiver is reached only through the manifest registration, never called
 * directly.
 */
package com.cn21.android.news.base.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * 开机广播: 清单里登记的 BootReceiver 收到开机广播(只记一笔日志), 别的广播不到它那里.
 */
@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    @Test
    public void theBootBroadcastReachesIt() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON).setPackage(app.getPackageName()));
        // sendBroadcast only queues delivery; idling the main looper runs the receivers before the
        // log is read, otherwise both checks would see an empty log.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowLog.getLogsForTag("BootReceiver").size());

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onReceive!!", ShadowLog.getLogsForTag("BootReceiver").get(0).msg);
    }
}
