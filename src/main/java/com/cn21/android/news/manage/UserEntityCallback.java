package com.cn21.android.news.manage;

import com.cn21.android.news.model.UserEntity;

/**
 * 重新加载用户后的回调，失败时 user 为 null
 */
public interface UserEntityCallback {
	void onResult(UserEntity user);
}
