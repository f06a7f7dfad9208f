/*
 * Result of a subscribe request: success, or failure with a message to show.
 */
package com.cn21.android.news.manage.logic;

/**
 * 黑板报订阅的回调
 */
public interface SubscribeCallback {

    void onSuccess();

    void onFailure(String message);
}
