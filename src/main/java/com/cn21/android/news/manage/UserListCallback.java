/*
 * Receives a user list and an int code; UserManager.loadUsers always passes 0.
 */
package com.cn21.android.news.manage;

import com.cn21.android.news.model.UserListRes;

/**
 * 用户列表的加载结果
 */
public interface UserListCallback {
	void onResult(UserListRes user, int code);
}
