package com.cn21.clientccg.util;

import android.util.Base64;

/**
 * 标准 Base64(不换行)。
 */
public class Base64Encoder {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}
}
