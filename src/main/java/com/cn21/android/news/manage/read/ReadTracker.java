/*
 * Lifecycle contract for read trackers: start with parameters and a context, feed named events,
 * then finish.
 */
package com.cn21.android.news.manage.read;

import android.content.Context;

public interface ReadTracker {

    void start(String[] params, Context context);

    void onEvent(String event, Object param);

    void finish();
}
