/*
 * Starts LogService the way the app does, through ClientUtil.startLogerService: the intent is
 * taken from the shadow application's started-services queue and the service is built from it.
 * With no active network, no post is logged. After a connected Wi-Fi network is set and
 * CONNECTIVITY_ACTION is broadcast, one post is logged and the next main-looper task is due within
 * four minutes. Posts are counted from the log lines recorded for the LogService tag.
 */
package com.cn21.android.news.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.cn21.android.news.client.ClientUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

/**
 * 日志上报服务: 启动时没有网络就等网络连上, 连上后(每连上一次)排一次四分钟后的上报.
 */
@RunWith(RobolectricTestRunner.class)
public class LogServiceTest {

    @Test
    public void withoutNetworkThePostWaitsForTheConnection() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means the device is offline when the service starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Clears the queue so that the next started service is the one launched on the following
        // line.
        shadowOf(app).clearStartedServices();
        ClientUtil.startLogerService();
        Robolectric.buildService(LogService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Lets anything the service posted at startup run, so a zero count below is meaningful.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, posts());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The service waits for this broadcast; the network state was changed first, so the
        // service sees it as connected.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, posts());
        // The post is due four minutes later.
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis()
                - android.os.SystemClock.uptimeMillis() <= Duration.ofMinutes(4).toMillis());
    }

    /**
     * Counts entries for the LogService tag whose message contains the post marker text.
     */
    private static int posts() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LogService")) {
            if (item.msg.contains("now start post log to server")) {
                n++;
            }
        }
        return n;
    }
}
