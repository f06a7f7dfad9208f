/*
 * Turns connectivity and screen broadcasts into numeric state messages for a Handler given by the
 * creator. Connectivity changes are compared with ICGProxyManager's Wi-Fi mode: 100 when the
 * active network type matches it, 101 when it does not, and 102 when nothing is connected. Screen
 * on, screen off and user unlock give 103, 104 and 105. A message is sent only when the state
 * differs from the last one sent.
 */
package com.cn21.flowcon.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.cn21.flowcon.utils.LogUtil;

/**
 * 监控网络或屏幕状态变更消息接收器
 *
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    /**
     * May be null; states are then computed but never sent.
     */
    private Handler handler;

    /**
     * Starts at 0, so an unrecognised first broadcast sends nothing.
     */
    private int lastState = 0;

    public NetworkStateReceiver(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            // 0: 未识别的状态
            int state = 0;
            String action = intent.getAction();

            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();

                if (activeInfo == null || !activeInfo.isConnected()) {
                    // 102: 无网络
                    state = 102;
                    LogUtil.d("监测到无网络");
                } else {
                    // 100: 当前网络与代理模式一致，101: 不一致
                    switch (activeInfo.getType()) {
                        // Mobile data matches only when the proxy is not in Wi-Fi mode: mobile in
                        // Wi-Fi mode gives 101, otherwise 100.
                        case ConnectivityManager.TYPE_MOBILE:
                            state = ICGProxyManager.getInstance().isWifiMode() ? 101
                                    : 100;
                            break;
                        case ConnectivityManager.TYPE_WIFI:
                            state = ICGProxyManager.getInstance().isWifiMode() ? 100
                                    : 101;
                            break;
                        // Other network types, such as Ethernet, leave state at 0.
                        default:
                            break;
                    }
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                LogUtil.d("监听到屏幕关闭");
                state = 104;
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                LogUtil.d("监听到屏幕亮起");
                state = 103;
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                LogUtil.d("监听到用户解锁");
                state = 105;
            }

            // Example: two Wi-Fi broadcasts in Wi-Fi mode send 100 once, and a later screen-off
            // sends 104. An unknown action after any other state sends 0.
            if (handler != null && lastState != state) {
                lastState = state;
                // The state becomes the message's what field; no payload is attached.
                Message msg = handler.obtainMessage(state);
                msg.obj = null;
                msg.sendToTarget();
            }
        } catch (Exception e) {
            // Any exception is logged, and that broadcast is otherwise ignored.
            LogUtil.e("后台网络状态监听失败", e);
        }

    }

}
