/*
 * Receives recommended-user results: the response with a type on success, or an error code on
 * failure.
 */
package com.cn21.android.news.manage;

import com.cn21.android.news.model.UserListRes;

/**
 * 推荐用户加载结果
 */
public interface RecommendCallback {
	void onSuccess(UserListRes res, int type);

	void onFailed(int code);
}
