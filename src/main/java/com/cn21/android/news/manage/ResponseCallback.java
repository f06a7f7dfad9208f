package com.cn21.android.news.manage;

/**
 * 数据回调：既可作 Retrofit 请求回调，也可由管理类直接回调结果。
 * 结果可在 onResponse 或 onResult 中处理（onResponse 默认交给 onResult）；失败回调可不实现。
 */
public abstract class ResponseCallback<T> extends com.cn21.android.news.net.api.ResponseCallback<T> {

    @Override
    public void onResponse(T t) {
        onResult(t);
    }

    public void onResult(T t) {
    }

    @Override
    public void onFailure() {
    }
}
