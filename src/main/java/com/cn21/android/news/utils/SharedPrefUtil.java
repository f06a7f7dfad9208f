/*
 * Two static forwarders to UserInfoUtil: one reads the open id, the other saves the new-friend
 * flag.
 */
package com.cn21.android.news.utils;

/**
 * 用户相关的设置，由 UserInfoUtil 读写。
 */
public class SharedPrefUtil {

	public static String getOpenId() {
		return UserInfoUtil.getOpenId();
	}

	public static void setHasNewFriend(boolean hasNewFriend) {
		UserInfoUtil.saveIsHasNewFriend(hasNewFriend);
	}
}
