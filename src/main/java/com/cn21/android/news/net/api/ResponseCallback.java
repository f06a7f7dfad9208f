/*
 * Adapts Retrofit's callback into two hooks: onResponse(T) for a 2xx reply, and onFailure() for a
 * non-2xx reply or a transport error, which also refreshes the FlowCon proxy.
 */
package com.cn21.android.news.net.api;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.cn21.android.news.flowcon.FlowConManager;

/**
 * @Package: com.cn21.android.news.net.api
 * @ClassName: ResponseCallback
 * @Description: Retrofit 请求回调
 */
public abstract class ResponseCallback<T> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // A non-2xx status calls onFailure() but, unlike a transport error, does not refresh the
        // proxy.
        if (response == null || !response.isSuccessful()) {
            onFailure();
        } else {
            onResponse(response.body());
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        t.printStackTrace();
        onFailure();
        //请求失败后，刷新 flowCon 代理
        FlowConManager.getInstance().refreshProxy();
    }

    /**
     * 请求成功回调
     *
     * @param t          请求数据，需要先判空
     */
    public abstract void onResponse(T t);

    /**
     * 请求失败回调
     */
    public abstract void onFailure();
}
