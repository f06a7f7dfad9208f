/*
 * Small working replacement of the CloudAPM UI event collector (com.cloudapm.agent), not served.
 * Called members only: clicks are counted by view id and logged.
 */
package com.cloudapm.agent.android.instrumentation;

import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;

public class UiEventCollector {

    private static final SparseIntArray clicks = new SparseIntArray();

    public static synchronized void callOnClick(View v) {
        if (v == null) return;
        clicks.put(v.getId(), clicks.get(v.getId()) + 1);
        Log.d("UiEventCollector", "click " + v.getClass().getSimpleName() + " id=" + v.getId());
    }
}
