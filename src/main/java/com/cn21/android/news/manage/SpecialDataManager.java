/*
 * Reads the cached first page of a past-special list for one item id on a new background thread,
 * and hands the result to the listener on the main thread through a Handler bound to the main
 * Looper. The JSON and its refresh time are stored under two preference keys, each suffixed with
 * the item id. A missing or unparsable entry gives an empty entity with time 0.
 */
package com.cn21.android.news.manage;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cn21.android.news.model.PastSpecialListEntity;
import com.cn21.android.news.utils.PrefsUtils;
import com.google.gson.Gson;

/**
 * 往期专题的本地缓存：只缓存第一页，由往期专题页在请求成功后写入。
 */
public class SpecialDataManager {

    private static final String KEY_JSON = "KEY_PAST_SPECIAL_JSON_DATA";

    private static final String KEY_TIME = "KEY_PAST_SPECIAL_REFRESH_TIME";

    private static SpecialDataManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private SpecialDataManager() {
    }

    public static synchronized SpecialDataManager getInstance() {
        if (instance == null) {
            instance = new SpecialDataManager();
        }
        return instance;
    }

    /**
     * 在后台读取缓存，主线程回调
     */
    public void loadPastSpecialCache(final int page, final String itemId, final DataLoadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PastSpecialListEntity result = null;
                int createTime = 0;
                // Only page 1 is ever read; page 2, for example, skips the read and the listener
                // gets an empty PastSpecialListEntity with time 0.
                if (page == 1) {
                    String json = PrefsUtils.getString(KEY_JSON + itemId, "");
                    if (!TextUtils.isEmpty(json)) {
                        try {
                            result = new Gson().fromJson(json, PastSpecialListEntity.class);
                            // The stored time is in milliseconds and becomes whole seconds, e.g.
                            // 1,234,567 ms gives 1234; a missing time gives 0.
                            createTime = (int) (PrefsUtils.getLong(KEY_TIME + itemId, 0) / 1000);
                        } catch (Exception e) {
                            result = null;
                        }
                    }
                }
                final PastSpecialListEntity entity = result != null ? result : new PastSpecialListEntity();
                // time is forced to 0 whenever the cache could not be used.
                final int time = result != null ? createTime : 0;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoaded(entity, time);
                    }
                });
            }
        }).start();
    }
}
