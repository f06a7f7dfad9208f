/*
 * Collects string key-values for one read and sends them as a single custom event through
 * UEDAgent. init must run before submit, which does nothing without a context.
 */
package com.cn21.android.news.manage.stats;

import android.content.Context;

import com.cn21.ued.apm.util.UEDAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 一次阅读的统计: 阅读开始/结束时间、阅读长度等, submit 时作为一个事件交给统计代理。
 */
public class ReadStatsRecorder {

    private final String eventId;
    private final Map<String, String> values = new HashMap<>();
    private Context context;

    ReadStatsRecorder(String eventId) {
        this.eventId = eventId;
    }

    public void init(String[] ids, Context context) {
        // Keeps the application context rather than the one passed in. Calling init again clears
        // earlier values.
        this.context = context.getApplicationContext();
        values.clear();
        StringBuilder sb = new StringBuilder();
        // The ids are comma-joined: {"a","b"} gives "a,b", and an empty array gives an empty
        // string.
        for (String id : ids) {
            if (sb.length() > 0) sb.append(',');
            sb.append(id);
        }
        values.put("ids", sb.toString());
    }

    public void put(String key, Object value) {
        values.put(key, String.valueOf(value));
    }

    public Map<String, String> getValues() {
        return values;
    }

    public void submit() {
        if (context != null) {
            UEDAgent.trackCustomKVEvent(context, eventId, new HashMap<>(values));
        }
    }
}
