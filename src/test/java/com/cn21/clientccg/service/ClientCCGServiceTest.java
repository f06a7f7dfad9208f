/*
 * Starts ClientCCGService twice with credential intents that differ only in token, switching the
 * active network to mobile after the first start and to WiFi after the second. Each switch sends
 * the connectivity broadcast and waits for the service's request threads. The test then asks the
 * local news server to expire each token and reads the result code, which shows which token the
 * service had already expired.
 */
package com.cn21.clientccg.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.cn21.android.news.ServerSeed;

import newsserver.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * 客户端套件服务: 连上 WiFi 时通知服务端让最近一次启动给的 token 过期; 移动网络时什么也不发.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientCCGServiceTest {

    @Test
    public void onWifiTheLatestTokenIsExpiredOnTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The local news server must be running before any connectivity change, since the
        // service's request goes to it.
        NewsServer.ensureStarted();
        ServiceController<ClientCCGService> service = Robolectric.buildService(ClientCCGService.class).create();
        // First start, id 1, carries tk-mobile; with the mobile network active nothing is sent for
        // it.
        service.withIntent(credentials("tk-mobile")).startCommand(0, 1);
        connect(app, ConnectivityManager.TYPE_MOBILE);

        // Second start, id 2, supplies tk-wifi, which becomes the latest token before WiFi
        // connects.
        service.withIntent(credentials("tk-wifi")).startCommand(0, 2);
        connect(app, ConnectivityManager.TYPE_WIFI);

        // Already expired by the service, so the server refuses it now; the other was never sent.
        assertEquals(2, ServerSeed.call("api/clientSuit/expireToken.do", "token", "tk-wifi").get("result").getAsInt());
        assertEquals(0, ServerSeed.call("api/clientSuit/expireToken.do", "token", "tk-mobile").get("result").getAsInt());
    }

    private static Intent credentials(String token) {
        return new Intent(RuntimeEnvironment.getApplication(), ClientCCGService.class).putExtra("appId", "8013")
                .putExtra("mobile", "13900000891").putExtra("token", token).putExtra("appSign", "sign");
    }

    /** The connectivity broadcast, then waits for the request thread the receiver starts */
    private static void connect(Application app, int type) throws InterruptedException {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks the given network type as the active, available and connected one before the
        // broadcast, so the receiver sees it.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Delivers the broadcast to the receiver on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // Joins every live thread whose class name begins with the service's class name, such as
        // its nested or anonymous classes. It waits up to 15 s for each, so the server call has
        // finished before the asserts.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().startsWith(ClientCCGService.class.getName())) {
                t.join(15000);
            }
        }
    }
}
