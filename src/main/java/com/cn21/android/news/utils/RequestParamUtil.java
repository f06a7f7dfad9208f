/*
 * Static forwarders to SignUtil2. Both build methods sign the map, replacing its entries with
 * encryptParams plus the common fields, while appendCommonParams only adds those fields.
 */
package com.cn21.android.news.utils;

import android.content.Context;

import java.util.Map;

/**
 * 接口请求参数：签名与公共参数由 SignUtil2 完成。
 */
public class RequestParamUtil {

	public static <V> Map<String, V> buildParams(Context context, Map<String, V> params) {
		return SignUtil2.sign(context, params);
	}

	public static <V> Map<String, V> buildRequestParams(Context context, Map<String, V> params) {
		return SignUtil2.sign(context, params);
	}

	public static <V> Map<String, V> appendCommonParams(Context context, Map<String, V> params) {
		return SignUtil2.appendCommonParams(context, params);
	}
}
