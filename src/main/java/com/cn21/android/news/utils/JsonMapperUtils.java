/*
 * Converts JSON to and from objects through one shared Jackson mapper; any exception is printed
 * and gives null.
 */
package com.cn21.android.news.utils;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * JSON 读写（Jackson），忽略类中没有的字段；出错时为 null。
 */
public class JsonMapperUtils {

	/**
	 * Unknown fields in the JSON are skipped instead of failing, so extra server fields don't
	 * break parsing.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	public static <T> T toObject(String json, Class<T> type) {
		try {
			return MAPPER.readValue(json, type);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String toJson(Object object) {
		try {
			return MAPPER.writeValueAsString(object);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
