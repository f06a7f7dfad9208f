/*
 * Forwards JSON conversion to GsonUtils, for class types and TypeToken types.
 */
package com.cn21.android.news.utils;

/**
 * JSON 读写，由 GsonUtils 完成；出错时为 null。
 */
public class JsonUtils {

	public static <T> T fromJson(String json, Class<T> type) {
		return GsonUtils.fromJsonClass(json, type);
	}

	public static <T> T fromJson(String json, com.google.gson.reflect.TypeToken<T> type) {
		return GsonUtils.fromJsonType(json, type);
	}

	public static String toJson(Object object) {
		return GsonUtils.toJson(object);
	}
}
