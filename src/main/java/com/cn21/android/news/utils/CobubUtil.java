package com.cn21.android.news.utils;

/**
 * 统计（Cobub UMS）相关：渠道以其 UMS app key 标识。
 */
public class CobubUtil {

	/** 渠道名即 UMS app key；没有配置 key 时为 null */
	public static String getChannelNameByKey(String umsAppKey) {
		return umsAppKey == null || umsAppKey.length() == 0 ? null : umsAppKey;
	}
}
