/*
 * Singleton that keeps channel groups as one JSON string in preferences. requestGroups fetches
 * from the server and overwrites the cache on success, saveGroups overwrites it with a
 * user-ordered list, and getCachedGroups reads it on a background thread and answers on the main
 * thread. readCache and writeCache are synchronized on the instance, so a read does not interleave
 * with a write.
 */
package com.cn21.android.news.manage.group;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cn21.android.news.manage.ResponseCallback;
import com.cn21.android.news.model.GroupEntity;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.PrefsUtils;
import com.cn21.android.news.utils.SignUtil2;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 频道分组：从服务器获取并缓存在本地，用户调整后的顺序也保存在本地缓存。
 */
public class GroupManager {

    private static final String KEY_GROUPS = "key_channel_groups";

    private static GroupManager instance;

    /**
     * Used only to deliver cached reads back to the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private GroupManager() {
    }

    public static synchronized GroupManager getInstance() {
        if (instance == null) {
            instance = new GroupManager();
        }
        return instance;
    }

    /**
     * 读取缓存的分组，没有缓存时回调 null（主线程回调）
     */
    public void getCachedGroups(final ResponseCallback<ChannelGroupList> callback) {
        // Each call starts a new thread. callback must be non-null, because it is invoked without
        // a check.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ChannelGroupList cached = readCache();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(cached);
                    }
                });
            }
        }).start();
    }

    /**
     * 从服务器获取分组并缓存；失败或返回失败时回调 null
     */
    public void requestGroups(Context context, final ResponseCallback<ChannelGroupList> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("openid", AccountUtils.getOpenId());
        ApiClient.createService(ApiService.class).getChannelGroups(SignUtil2.sign(context, params))
                .enqueue(new ResponseCallback<ChannelGroupList>() {
                    @Override
                    public void onResponse(ChannelGroupList entity) {
                        // A response is cached only when it succeeds and has a non-null group
                        // list. Anything else, including a network failure, caches nothing and
                        // reports null.
                        if (entity != null && entity.succeed() && entity.groups != null) {
                            writeCache(entity);
                            // callback may be null, as in updateGroups, which refreshes the cache
                            // without reporting.
                            if (callback != null) {
                                callback.onResponse(entity);
                            }
                        } else if (callback != null) {
                            callback.onResponse(null);
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (callback != null) {
                            callback.onResponse(null);
                        }
                    }
                });
    }

    /**
     * 在后台刷新缓存
     */
    public void updateGroups(Context context) {
        requestGroups(context, null);
    }

    public void refreshGroups(Context context) {
        updateGroups(context);
    }

    /**
     * 保存用户调整后的分组（我的频道在前）
     */
    public void saveGroups(List<GroupEntity> groups) {
        // Only groups is set on the wrapper, and the whole cache is replaced rather than merged.
        ChannelGroupList list = new ChannelGroupList();
        list.groups = groups;
        writeCache(list);
    }

    private synchronized ChannelGroupList readCache() {
        String json = PrefsUtils.getString(KEY_GROUPS, "");
        // Missing or empty stored text, and text Gson cannot parse, both give null, the same as
        // having no cache.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, ChannelGroupList.class);
        } catch (Exception e) {
            return null;
        }
    }

    private synchronized void writeCache(ChannelGroupList list) {
        PrefsUtils.putString(KEY_GROUPS, new Gson().toJson(list));
    }
}
