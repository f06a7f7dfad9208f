/*
 * Answers whether the device is currently connected over mobile data or over Wi-Fi. Both public
 * checks share one lookup through ConnectivityManager.
 */
package com.cn21.android.news.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 当前连接的网络类型
 */
public class NetWorkHelper {

	/**
	 * 是否通过移动数据联网
	 */
	public static boolean isMobileDataEnable(Context context) throws Exception {
		return isConnected(context, ConnectivityManager.TYPE_MOBILE);
	}

	/**
	 * 是否通过 Wi-Fi 联网
	 */
	public static boolean isWifiDataEnable(Context context) throws Exception {
		return isConnected(context, ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * getNetworkInfo returns null on devices without that network type, which yields false here
	 * rather than an exception.
	 */
	private static boolean isConnected(Context context, int type) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(type);
		return info != null && info.isConnected();
	}
}
