/*
 * Small working replacement of the Umeng analytics agent (com.umeng.analytics), not served by
 * Maven Central. Called members only: events are counted in memory and logged; no online
 * configuration is fetched.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {

    private static final Map<String, Integer> eventCounts = new HashMap<String, Integer>();

    public static synchronized void onEvent(Context context, String eventId) {
        Integer n = eventCounts.get(eventId);
        eventCounts.put(eventId, n == null ? 1 : n + 1);
        Log.d("MobclickAgent", "event " + eventId);
    }

    /** 在线参数：本地无服务，保持已有参数不变。 */
    public static void updateOnlineConfig(Context context) {
    }
}
