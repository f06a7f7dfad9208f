/*
 * Small working replacement of the UMS analytics agent (com.wbtech.ums), which no registry serves.
 * Called members only: events and page resume/pause are counted in memory and logged; nothing is
 * sent anywhere.
 */
package com.wbtech.ums;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class UmsAgent {

    private static final String TAG = "UmsAgent";
    private static final Map<String, Integer> eventCounts = new HashMap<String, Integer>();
    private static final Map<String, Long> pageStart = new HashMap<String, Long>();

    public static synchronized void onEvent(Context context, String eventId) {
        Integer n = eventCounts.get(eventId);
        eventCounts.put(eventId, n == null ? 1 : n + 1);
        Log.d(TAG, "event " + eventId);
    }

    public static synchronized void onResume(Context context) {
        pageStart.put(context.getClass().getName(), System.currentTimeMillis());
    }

    public static synchronized void onPause(Context context) {
        Long start = pageStart.remove(context.getClass().getName());
        if (start != null) {
            Log.d(TAG, "page " + context.getClass().getName() + " " + (System.currentTimeMillis() - start) + " ms");
        }
    }

    public static synchronized int getEventCount(String eventId) {
        Integer n = eventCounts.get(eventId);
        return n == null ? 0 : n;
    }
}
