/*
 * Stores a user list response as JSON under a key built from the item id, stores its save time in
 * milliseconds under a second key, and reads both back.
 */
package com.cn21.android.news.manage;

import android.text.TextUtils;

import com.cn21.android.news.model.UserListRes;
import com.cn21.android.news.utils.PrefsUtils;
import com.google.gson.Gson;

/**
 * 用户列表第一页的本地缓存，按 itemId 分开保存。缓存超过有效期后仍可显示，但需要刷新。
 */
public class UserListCache {

    private static final String KEY_PREFIX = "key_user_list_cache_";

    private static final String KEY_TIME_PREFIX = "key_user_list_cache_time_";

    /** 缓存有效期：10 分钟 */
    private static final long VALID_TIME = 10 * 60 * 1000L;

    /**
     * Returns null when nothing is stored or when parsing the JSON throws.
     */
    public UserListRes getCache(String itemId) {
        String json = PrefsUtils.getString(KEY_PREFIX + itemId, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, UserListRes.class);
        } catch (Exception e) {
            return null;
        }
    }

    public void saveCache(UserListRes response, String itemId) {
        PrefsUtils.putString(KEY_PREFIX + itemId, new Gson().toJson(response));
        PrefsUtils.putLong(KEY_TIME_PREFIX + itemId, System.currentTimeMillis());
    }

    /**
     * 没有缓存或缓存已超过有效期
     */
    public boolean isExpired(String itemId) {
        long time = PrefsUtils.getLong(KEY_TIME_PREFIX + itemId, 0);
        // A missing time reads as 0, so it counts as expired; otherwise 599,999 ms after saving is
        // still valid and 600,000 ms is expired.
        return System.currentTimeMillis() - time >= VALID_TIME;
    }
}
