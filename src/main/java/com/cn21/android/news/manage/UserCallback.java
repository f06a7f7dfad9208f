package com.cn21.android.news.manage;

/**
 * 用户操作（如特别关注）的结果。error 为 {@link UserManager#SERVER_ERROR} 时 msg 是服务器给的提示。
 */
public interface UserCallback {
	void onSuccess();

	void onFailure(int error, String msg);
}
