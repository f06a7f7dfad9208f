/*
 * Converts JSON to and from objects mostly through GsonUtils, with helpers that read single fields
 * from a JsonObject and give defaults for missing or null fields.
 */
package com.cn21.android.news.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

/**
 * JSON 读写：字符串与对象互转由 GsonUtils 完成，出错时为 null。
 */
public class JsonUtil {

	public static <T> T fromJson(String json, Class<T> type) {
		return GsonUtils.fromJsonClass(json, type);
	}

	/**
	 * Use the TypeToken form for generic types such as lists, whose element type a Class can't
	 * carry.
	 */
	public static <T> T fromJson(String json, TypeToken<T> type) {
		return GsonUtils.fromJsonType(json, type);
	}

	/**
	 * Works the same as fromJson(String, Class).
	 */
	public static <T> T fromJsonString(String json, Class<T> type) {
		return GsonUtils.fromJsonClass(json, type);
	}

	public static <T> T fromJsonElement(JsonElement element, Class<T> type) {
		try {
			// Builds a new Gson on each call. Any parse exception is printed and gives null.
			return new Gson().fromJson(element, type);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String toJson(Object object) {
		return GsonUtils.toJson(object);
	}

	/** 字段的文字；没有该字段或为 null 时为空串 */
	public static String parseJsonToString(JsonObject obj, String name) {
		JsonElement element = obj.get(name);
		// A nested object or array is not null, so getAsString is still called on it and may
		// throw.
		return element == null || element.isJsonNull() ? "" : element.getAsString();
	}

	/** 字段的整数；没有该字段或为 null 时为 0 */
	public static int parseJsonToInt(JsonObject obj, String name) {
		JsonElement element = obj.get(name);
		// A non-numeric value makes getAsInt throw; only a missing or null field gives 0.
		return element == null || element.isJsonNull() ? 0 : element.getAsInt();
	}
}
