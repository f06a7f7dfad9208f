package com.cn21.flowcon.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 开放平台请求签名：sign 取 (text + key) 的 SHA-1 十六进制，encode 再做 URL 编码以便放入参数。
 */
public class SignUtil {

	public static String sign(String text, String key) throws NoSuchAlgorithmException {
		byte[] d = MessageDigest.getInstance("SHA-1").digest((text + (key == null ? "" : key)).getBytes(Charset.forName("UTF-8")));
		return DigestUtil.encode(d);
	}

	public static String encode(String text) throws UnsupportedEncodingException {
		return URLEncoder.encode(text, "UTF-8");
	}
}
