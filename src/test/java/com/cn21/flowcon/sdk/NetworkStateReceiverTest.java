/*
 * Registers NetworkStateReceiver with a main-looper Handler that records each message's what
 * field. It sends six broadcasts, then idles the looper and compares the recorded codes with the
 * expected sequence.
 */
package com.cn21.flowcon.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络与屏幕状态: 每种变化给处理器发一条对应的状态码, 同一状态连着来只发一次, 无法识别的广播记为 0。
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkStateReceiverTest {

    @Test
    public void eachChangeIsReportedOnce() {
        Context context = RuntimeEnvironment.getApplication();
        final List<Integer> states = new ArrayList<Integer>();
        // Messages wait on the main looper and are handled only when it is idled below, so the
        // list fills in send order.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                states.add(msg.what);
            }
        };
        NetworkStateReceiver receiver = new NetworkStateReceiver(handler);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // The unknown action must be in the filter, or the receiver would never get it.
        filter.addAction("com.cn21.flowcon.UNKNOWN");
        context.registerReceiver(receiver, filter);

        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // A repeated SCREEN_OFF: the same state twice in a row yields one message.
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        context.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // With no active network, the connectivity broadcast reports the disconnected state.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        context.sendBroadcast(new Intent("com.cn21.flowcon.UNKNOWN"));
        shadowOf(Looper.getMainLooper()).idle();

        // Six broadcasts give five codes: screen off 104 (once), screen on 103, user present 105,
        // no network 102, unknown action 0.
        assertEquals("[104, 103, 105, 102, 0]", states.toString());
    }
}
