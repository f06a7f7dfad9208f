/*
 * Forwards parameter signing to SignUtil2, either as a signed map or as the encryptParams value.
 */
package com.cn21.android.news.utils;

import android.content.Context;

import java.util.Map;

/**
 * 接口请求参数签名，由 SignUtil2 完成。
 */
public class ParamSigner {

	public static <V> Map<String, V> sign(Context context, Map<String, V> params) {
		return SignUtil2.sign(context, params);
	}

	public static <V> Map<String, V> signParams(Context context, Map<String, V> params) {
		return SignUtil2.sign(context, params);
	}

	/** 用于地址的 encryptParams 值 */
	public static String sign(Map<String, ?> params) {
		// Returns a single string for use in a URL, not a map.
		return SignUtil2.encryptParams(params);
	}
}
