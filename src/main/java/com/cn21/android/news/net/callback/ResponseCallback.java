package com.cn21.android.news.net.callback;

/**
 * 与 {@link com.cn21.android.news.net.api.ResponseCallback} 相同的 Retrofit 请求回调。
 */
public abstract class ResponseCallback<T> extends com.cn21.android.news.net.api.ResponseCallback<T> {
}
