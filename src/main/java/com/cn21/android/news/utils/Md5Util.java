/*
 * Turns a non-empty string into its MD5 digest as lowercase hexadecimal text.
 */
package com.cn21.android.news.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
	/**
	 * Null or empty input throws. The bytes come from the platform default charset, and each byte
	 * gives two hex digits; for example, 0x0a is padded to "0a".
	 */
	public static String md5(String plainText) {
		if (plainText == null || plainText.length() == 0) {
			throw new IllegalArgumentException("String to encript cannot be null or zero length");
		}
		StringBuffer hexString = new StringBuffer();
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(plainText.getBytes());
			byte[] digest = md.digest();
			for (int i = 0; i < digest.length; i++) {
				if ((digest[i] & 0xff) < 0x10) {
					hexString.append("0" + Integer.toHexString(digest[i] & 0xFF));
				} else {
					hexString.append(Integer.toHexString(digest[i] & 0xFF));
				}
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return hexString.toString();
	}
}
