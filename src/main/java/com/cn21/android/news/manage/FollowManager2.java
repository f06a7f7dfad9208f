/*
 * Sends follow and unfollow requests for the current account through the Retrofit 2 ApiService.
 * Both follow overloads build one signed parameter map, call onStart, then pick the followUser or
 * unfollowUser endpoint by status. Each outcome ends in deliver or deliverError. These report the
 * result and then call onComplete, so a non-null callback sees onStart before the request and
 * onComplete after its outcome.
 */
package com.cn21.android.news.manage;

import android.content.Context;

import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.model.FriendsInfoListEntity;
import com.cn21.android.news.model.HomeUserFollowEntity;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.net.callback.ApiCallback;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.SignUtil2;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 关注 / 取消关注用户（结果以 ApiCallback 回调）
 */
public class FollowManager2 {

    private static FollowManager2 instance;

    private FollowManager2() {
    }

    public static synchronized FollowManager2 getInstance() {
        if (instance == null) {
            instance = new FollowManager2();
        }
        return instance;
    }

    /**
     * @param targetOpenId 被关注用户
     * @param status       1 关注，0 取消关注
     * @param source       请求来源（页面标识）
     */
    public void follow(Context context, String targetOpenId, int status, String source,
                       final ApiCallback<BaseEntity> callback) {
        // -1 marks fromType as absent, so this overload sends no fromType field.
        follow(context, targetOpenId, status, source, -1, callback);
    }

    /**
     * @param fromType 关注来源类型，小于 0 时不传
     */
    void follow(Context context, String targetOpenId, int status, String source, int fromType,
                final ApiCallback<BaseEntity> callback) {
        Map<String, String> params = new HashMap<>();
        if (fromType >= 0) {
            params.put("fromType", String.valueOf(fromType));
        }
        // The follower is the logged-in account from AccountUtils, not a value the caller passes.
        params.put("openid", AccountUtils.getOpenId());
        params.put("targetOpenid", targetOpenId);
        // A null source becomes an empty string, so the key is still signed and sent.
        params.put("source", source == null ? "" : source);
        Map<String, String> signed = SignUtil2.sign(context, params);
        ApiService api = ApiClient.createService(ApiService.class);
        if (callback != null) {
            // Called before the request is queued, so onStart comes before any result.
            callback.onStart();
        }
        // Only 1 follows; any other status, not just 0, takes the unfollow endpoint.
        if (status == 1) {
            Call<HomeUserFollowEntity> call = api.followUser(signed);
            call.enqueue(new Callback<HomeUserFollowEntity>() {
                @Override
                public void onResponse(Call<HomeUserFollowEntity> call, Response<HomeUserFollowEntity> response) {
                    deliver(callback, response);
                }

                @Override
                public void onFailure(Call<HomeUserFollowEntity> call, Throwable t) {
                    deliverError(callback);
                }
            });
        } else {
            Call<FriendsInfoListEntity> call = api.unfollowUser(signed);
            call.enqueue(new Callback<FriendsInfoListEntity>() {
                @Override
                public void onResponse(Call<FriendsInfoListEntity> call, Response<FriendsInfoListEntity> response) {
                    deliver(callback, response);
                }

                @Override
                public void onFailure(Call<FriendsInfoListEntity> call, Throwable t) {
                    deliverError(callback);
                }
            });
        }
    }

    private static void deliver(ApiCallback<BaseEntity> callback, Response<? extends BaseEntity> response) {
        if (callback == null) {
            return;
        }
        // An HTTP error status becomes onFailure, while transport errors go to deliverError and
        // onError instead. A successful response may still pass a null body to onSuccess.
        if (response == null || !response.isSuccessful()) {
            callback.onFailure();
        } else {
            callback.onSuccess(response.body());
        }
        // onComplete follows both outcomes, so callers can end their loading state in one place.
        callback.onComplete();
    }

    private static void deliverError(ApiCallback<BaseEntity> callback) {
        if (callback == null) {
            return;
        }
        callback.onError();
        callback.onComplete();
    }
}
