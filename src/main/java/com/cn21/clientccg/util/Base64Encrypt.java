/*
 * Null-tolerant wrappers around Base64Encoder: a null input returns null and is never passed on,
 * and strings are turned into bytes with the platform default charset.
 */
package com.cn21.clientccg.util;

public class Base64Encrypt {
	
	public static String getBASE64(String key) {
		return (key == null) ? null : Base64Encoder.encode(key.getBytes());
	}

	public static String getBASE64_byte(byte[] key) {
		return (key == null) ? null : Base64Encoder.encode(key);
	}

	public static byte[] getByteArrFromBase64(String key) throws Exception {
		return (key == null) ? null : Base64Encoder.decode(key);
	}
}
