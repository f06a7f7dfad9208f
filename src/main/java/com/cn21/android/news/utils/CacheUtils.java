/*
 * One static call that clears the cache through FileCacheUtil.clearAllCache.
 */
package com.cn21.android.news.utils;

import android.content.Context;

/**
 * 清除缓存，由 FileCacheUtil 完成。
 */
public class CacheUtils {

	public static void clearCache(Context context) {
		FileCacheUtil.clearAllCache(context);
	}
}
