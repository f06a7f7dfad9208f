/*
 * Four names for SignUtil2.sign, which encrypts the map's entries into encryptParams and adds the
 * common fields. appendCommonParams adds the plain fields alone, and encrypt produces the H5 query
 * value.
 */
package com.cn21.android.news.utils;

import android.content.Context;

import java.util.Map;

/**
 * 接口请求参数：签名与公共参数由 SignUtil2 完成。
 */
public class RequestParamUtils {

	public static <V> Map<String, V> buildParams(Context context, Map<String, V> params) {
		return SignUtil2.sign(context, params);
	}

	public static <V> Map<String, V> buildSignedParams(Context context, Map<String, V> params) {
		return SignUtil2.sign(context, params);
	}

	public static <V> Map<String, V> buildRequestParams(Context context, Map<String, V> params) {
		return SignUtil2.sign(context, params);
	}

	public static <V> Map<String, V> signParams(Context context, Map<String, V> params) {
		return SignUtil2.sign(context, params);
	}

	public static <V> Map<String, V> appendCommonParams(Context context, Map<String, V> params) {
		return SignUtil2.appendCommonParams(context, params);
	}

	/** 用于 H5 地址的 encryptParams 值 */
	public static String encrypt(Map<String, ?> params) {
		// Leaves the map unchanged, unlike the sign methods, which clear it.
		return SignUtil2.encryptParams(params);
	}
}
