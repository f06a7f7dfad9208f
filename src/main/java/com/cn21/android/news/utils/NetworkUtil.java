/*
 * Network checks based on the active NetworkInfo from ConnectivityManager. No active network gives
 * false everywhere, and the local IPv4 address is read from the network interfaces.
 */
package com.cn21.android.news.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * 网络状态。
 */
public class NetworkUtil {

	public static NetworkInfo getActiveNetInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, and callers treat that as
		// offline.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** 有可用的网络连接 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetInfo(context);
		// Only a connected network counts; one still connecting does not.
		return info != null && info.isConnected();
	}

	public static boolean isAvailable(Context context) {
		return isNetworkAvailable(context);
	}

	public static boolean isNetworkConnected(Context context) {
		return isNetworkAvailable(context);
	}

	public static boolean isConnected(Context context) {
		return isNetworkAvailable(context);
	}

	public static boolean isConnectedOrConnecting(Context context) {
		NetworkInfo info = getActiveNetInfo(context);
		return info != null && info.isConnectedOrConnecting();
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = getActiveNetInfo(context);
		// Must be connected and of Wi-Fi type.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** 当前用的是 2G 移动网络 */
	public static boolean isConnect2G(Context context) {
		NetworkInfo info = getActiveNetInfo(context);
		// Only connected mobile networks are checked further; Wi-Fi and offline give false.
		if (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return false;
		}
		// GPRS, EDGE, CDMA, 1xRTT and iDEN count as 2G; every other subtype, including unknown
		// ones, gives false.
		switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return true;
			default:
				return false;
		}
	}

	/** 本机第一个非回环 IPv4 地址，没有时为空串 */
	public static String getLocalIp() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					// A 4-byte address is IPv4. The first match in the interface order is
					// returned, so on a device with several networks the result depends on that
					// order.
					if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// No match, or any error while listing the interfaces, gives an empty string.
		return "";
	}
}
