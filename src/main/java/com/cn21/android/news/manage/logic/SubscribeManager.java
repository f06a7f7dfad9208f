/*
 * Sends a signed request to subscribe to or unsubscribe from a topic, and turns the server reply
 * into one SubscribeCallback call. The request runs asynchronously through ApiClient's service.
 * The singleton has no instance fields besides itself, so separate calls share no state.
 */
package com.cn21.android.news.manage.logic;

import android.content.Context;
import android.text.TextUtils;

import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.net.api.ResponseCallback;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.SignUtil2;

import java.util.HashMap;
import java.util.Map;

/**
 * 订阅 / 取消订阅黑板报
 */
public class SubscribeManager {

    /**
     * Shown when the server gives no message or the request itself fails.
     */
    private static final String DEFAULT_FAILURE = "操作失败，请稍后重试";

    private static SubscribeManager instance;

    private SubscribeManager() {
    }

    /**
     * Synchronized so two threads cannot each create an instance on first use.
     */
    public static synchronized SubscribeManager getInstance() {
        if (instance == null) {
            instance = new SubscribeManager();
        }
        return instance;
    }

    /**
     * @param action 1 订阅，其他值取消订阅
     * @param source 请求来源（页面标识）
     */
    public void subscribe(Context context, String tpid, int action, String source, final SubscribeCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("openid", AccountUtils.getOpenId());
        params.put("tpid", tpid);
        // Any action other than 1 is sent as 0; for example, 2 becomes an unsubscribe.
        params.put("action", action == 1 ? "1" : "0");
        params.put("source", source == null ? "" : source);
        ApiClient.createService(ApiService.class).subscribeTopic(SignUtil2.sign(context, params))
                .enqueue(new ResponseCallback<BaseEntity>() {
                    @Override
                    public void onResponse(BaseEntity entity) {
                        if (entity != null && entity.succeed()) {
                            callback.onSuccess();
                        } else {
                            // A server-side failure passes the server's msg through when it is
                            // non-empty. A null entity or an empty msg falls back to
                            // DEFAULT_FAILURE.
                            callback.onFailure(entity != null && !TextUtils.isEmpty(entity.msg) ? entity.msg : DEFAULT_FAILURE);
                        }
                    }

                    @Override
                    public void onFailure() {
                        callback.onFailure(DEFAULT_FAILURE);
                    }
                });
    }
}
