/*
 * Single-method callback for an asynchronous lookup whose result may be null.
 */
package com.cn21.android.news.manage.article;

/**
 * 异步查询结果回调，结果可能为 null
 */
public interface ResultCallback<T> {

    void onResult(T data);
}
