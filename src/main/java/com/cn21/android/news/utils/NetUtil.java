/*
 * Forwards the network check to NetworkUtil.
 */
package com.cn21.android.news.utils;

import android.content.Context;

/**
 * 网络状态，由 NetworkUtil 判断。
 */
public class NetUtil {

	public static boolean isNetworkAvailable(Context context) {
		return NetworkUtil.isNetworkAvailable(context);
	}
}
