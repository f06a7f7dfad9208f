/*
 * Forwards network checks to NetworkUtil; isConnected and isAvailable both mean connected.
 */
package com.cn21.android.news.utils;

import android.content.Context;

/**
 * 网络状态，由 NetworkUtil 判断。
 */
public class NetworkUtils {

	public static boolean isNetworkAvailable(Context context) {
		return NetworkUtil.isNetworkAvailable(context);
	}

	public static boolean isConnected(Context context) {
		return NetworkUtil.isNetworkAvailable(context);
	}

	public static boolean isAvailable(Context context) {
		return NetworkUtil.isNetworkAvailable(context);
	}

	/**
	 * True only when connected over Wi-Fi.
	 */
	public static boolean isWifi(Context context) {
		return NetworkUtil.isWifi(context);
	}
}
