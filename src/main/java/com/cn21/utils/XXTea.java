/*
 * Turns the text key into the hex form of its UTF-8 bytes and passes that, with the hex ciphertext
 * and the charset name, to the openapi XXTea helper.
 */
package com.cn21.utils;

import com.cn21.openapi.util.helper.ByteFormat;

import java.io.UnsupportedEncodingException;

/**
 * 推送服务下发数据(如 MQTT 密码)的 XXTEA 解密：密文为十六进制文本，密钥为明文字符串(UTF-8)。
 */
public class XXTea {

	public static String decrypt(String hexCipherText, String key) {
		try {
			return com.cn21.openapi.util.helper.XXTea.decrypt(hexCipherText, "UTF-8", ByteFormat.toHex(key.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
