/*
 * Callback with one method for success and one for failure of an operation such as a follow.
 */
package com.cn21.android.news.activity;

/**
 * 一次操作（如关注）的结果回调。
 */
public interface OperationCallback {
	void onSuccess();

	void onFailure();
}
