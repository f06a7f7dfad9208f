/*
 * Adapts Retrofit 2's Callback into simpler hooks for subclasses. Only onSuccess must be
 * implemented. onComplete runs after either outcome, so cleanup such as hiding a loader belongs
 * there.
 */
package com.cn21.android.news.net.callback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit 请求回调：成功时把响应体交给 onSuccess，失败时回调 onFailure / onError。
 * 网络异常先走 onError()，其默认实现转到 onFailure()；HTTP 失败或空响应直接走 onFailure()。
 * 每次请求结束后都会回调 onComplete()。
 */
public abstract class ApiCallback<T> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // An unsuccessful HTTP status goes to onFailure without a body.
        if (response == null || !response.isSuccessful()) {
            onFailure();
        } else {
            // Even a successful response can carry a null body, which is why onSuccess callers
            // must check it.
            onSuccess(response.body());
        }
        onComplete();
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Network or conversion errors go through onError; an override that skips super also skips
        // onFailure.
        onError();
        onComplete();
    }

    /**
     * 请求开始
     */
    public void onStart() {
    }

    /**
     * 请求成功回调，数据需要先判空
     */
    public abstract void onSuccess(T t);

    /**
     * 请求失败回调
     */
    public void onFailure() {
    }

    /**
     * 网络异常回调
     */
    public void onError() {
        onFailure();
    }

    /**
     * 请求结束回调
     */
    public void onComplete() {
    }
}
