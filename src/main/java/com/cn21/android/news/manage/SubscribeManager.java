/*
 * Lazily created singleton that sends a signed subscribe or unsubscribe request for an interest
 * group and maps the Retrofit outcome onto SubscribeCallback. A succeeded entity goes to
 * onSuccess, a null or unsucceeded one goes to onFailed, and a transport failure goes to onError.
 */
package com.cn21.android.news.manage;

import android.content.Context;

import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.net.api.ResponseCallback;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.SignUtil2;

import java.util.HashMap;
import java.util.Map;

/**
 * 订阅 / 取消订阅兴趣分组
 */
public class SubscribeManager {

    /**
     * Sent as the string "1" in the type parameter; TYPE_UNSUBSCRIBE is sent as "0".
     */
    public static final int TYPE_SUBSCRIBE = 1;

    public static final int TYPE_UNSUBSCRIBE = 0;

    private static SubscribeManager instance;

    private SubscribeManager() {
    }

    public static synchronized SubscribeManager getInstance() {
        if (instance == null) {
            instance = new SubscribeManager();
        }
        return instance;
    }

    /**
     * @param type   TYPE_SUBSCRIBE 或 TYPE_UNSUBSCRIBE
     * @param source 请求来源（页面标识）
     */
    public void subscribe(Context context, String groupId, int type, String source, final SubscribeCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("openid", AccountUtils.getOpenId());
        params.put("groupId", groupId);
        params.put("type", String.valueOf(type));
        // A null source is sent as an empty string; groupId goes in as given.
        params.put("source", source == null ? "" : source);
        ApiClient.createService(ApiService.class).subscribeGroup(SignUtil2.sign(context, params))
                .enqueue(new ResponseCallback<BaseEntity>() {
                    @Override
                    public void onResponse(BaseEntity entity) {
                        // callback is used without a null check, so callers must pass one.
                        if (entity != null && entity.succeed()) {
                            callback.onSuccess(entity);
                        } else {
                            callback.onFailed(entity);
                        }
                    }

                    @Override
                    public void onFailure() {
                        callback.onError();
                    }
                });
    }
}
