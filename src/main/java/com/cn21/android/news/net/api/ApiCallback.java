package com.cn21.android.news.net.api;

/**
 * 与 {@link com.cn21.android.news.net.callback.ApiCallback} 相同的请求回调。
 */
public abstract class ApiCallback<T> extends com.cn21.android.news.net.callback.ApiCallback<T> {
}
