/*
 * Builds JSON records for custom events, page stays and touch releases, and appends them as text
 * to Config.reportQueue, where DataSender collects them. Each record starts in newRecord with
 * type, sessionId, formatted time and userId when set, and ends in offer, which locks the queue.
 * Page stays are timed through pageStart: a resume, shown or focus-gain callback stores a start
 * time, and the matching pause, hide or focus-loss callback removes it and queues the duration.
 * init, called on the event, touch and page-start paths, fills the shared application context and
 * session id.
 */
package com.cn21.ued.apm.util;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;

import com.cn21.ued.apm.config.Config;
import com.cn21.ued.apm.util.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 用户体验(UED)埋点入口。
 * 自定义事件与页面停留记录成 JSON 放进 Config.reportQueue，由 DataSender 成包取走。
 */
public class UEDAgent {

    private static final String TAG = "uxSDK";

    /** 页面(Fragment/Activity 类名) → 开始展示的时间 */
    private static final Map<String, Long> pageStart = new HashMap<String, Long>();

    /**
     * Sets Config.appContext only once, preferring the application context, and creates a random
     * session id only when none exists, so later calls keep the first id.
     */
    private static void init(Context context) {
        if (Config.appContext == null && context != null) {
            Config.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        if (StringUtils.isEmpty(Config.sessionId)) {
            Config.sessionId = UUID.randomUUID().toString();
        }
    }

    public static void setUserId(String userId) {
        Config.userId = userId;
    }

    public static void trackCustomKVEvent(Context context, String eventId, Map<String, String> kv) {
        trackCustomKVEvent(context, eventId, kv, null);
    }

    public static void trackCustomKVEvent(Context context, String eventId, Map<String, String> kv, String page) {
        // An empty or null event id drops the event before any shared state is touched.
        if (StringUtils.isEmpty(eventId)) {
            return;
        }
        init(context);
        try {
            JSONObject record = newRecord("event");
            record.put("eventId", eventId);
            if (kv != null) {
                record.put("kv", new JSONObject(kv));
            }
            // With no explicit page, an Activity context names the page by its class name; other
            // contexts leave the page out.
            if (page == null && context instanceof Activity) {
                page = context.getClass().getName();
            }
            if (page != null) {
                record.put("page", page);
            }
            offer(record);
        } catch (JSONException e) {
            Logger.error(TAG, StringUtils.getStackTrace(e));
        }
    }

    public static void uxOnFragmentResume(Fragment fragment) {
        // getActivity() can be null for a detached fragment; init then skips the context but the
        // timer still starts.
        pageStarted(fragment.getActivity(), fragment.getClass().getName());
    }

    public static void uxOnFragmentPause(Fragment fragment) {
        pageEnded(fragment.getClass().getName());
    }

    public static void uxOnHiddenChanged(Fragment fragment, boolean hidden) {
        if (hidden) {
            uxOnFragmentPause(fragment);
        } else {
            uxOnFragmentResume(fragment);
        }
    }

    public static void uxOnWindowFocusChanged(Activity activity, boolean hasFocus) {
        if (hasFocus) {
            pageStarted(activity, activity.getClass().getName());
        } else {
            pageEnded(activity.getClass().getName());
        }
    }

    /**
     * 只记录抬起(一次完整点击)的位置。
     */
    public static void uxDispatchTouchEvent(Activity activity, MotionEvent event) {
        if (event == null || event.getAction() != MotionEvent.ACTION_UP) {
            return;
        }
        init(activity);
        try {
            JSONObject record = newRecord("touch");
            record.put("page", activity.getClass().getName());
            // The int cast truncates raw screen coordinates toward zero, so 120.7 becomes 120.
            record.put("x", (int) event.getRawX());
            record.put("y", (int) event.getRawY());
            offer(record);
        } catch (JSONException e) {
            Logger.error(TAG, StringUtils.getStackTrace(e));
        }
    }

    private static void pageStarted(Context context, String page) {
        init(context);
        synchronized (pageStart) {
            // A second start for the same page keeps the earlier time, so repeated resume or focus
            // callbacks don't shorten the measured stay.
            if (!pageStart.containsKey(page)) {
                pageStart.put(page, System.currentTimeMillis());
            }
        }
    }

    private static void pageEnded(String page) {
        Long start;
        synchronized (pageStart) {
            start = pageStart.remove(page);
        }
        // An end with no recorded start, such as a second pause in a row, queues nothing.
        if (start == null) {
            return;
        }
        try {
            JSONObject record = newRecord("page");
            record.put("page", page);
            // Duration is wall-clock milliseconds since the start: a start at 1000 and an end at
            // 4500 give 3500.
            record.put("duration", System.currentTimeMillis() - start);
            offer(record);
        } catch (JSONException e) {
            Logger.error(TAG, StringUtils.getStackTrace(e));
        }
    }

    private static JSONObject newRecord(String type) throws JSONException {
        JSONObject record = new JSONObject();
        record.put("type", type);
        record.put("sessionId", Config.sessionId);
        record.put("time", StringUtils.formatTime(System.currentTimeMillis()));
        if (!StringUtils.isEmpty(Config.userId)) {
            record.put("userId", Config.userId);
        }
        return record;
    }

    private static void offer(JSONObject record) {
        synchronized (Config.reportQueue) {
            // Records are queued as JSON text, not objects; the log line prints only when
            // Logger.debug is on.
            Config.reportQueue.offer(record.toString());
            Logger.info("Queue", "------> Queue 插入一条 " + record.optString("type") + ":" + Config.reportQueue.size());
        }
    }
}
