package com.cn21.android.news.manage;

/**
 * 关注请求结果。error 为 {@link UserManager#SERVER_ERROR} 时 msg 是服务器给的提示。
 */
public interface FollowCallback {
	void onSuccess();

	void onFailure(int error, String msg);
}
