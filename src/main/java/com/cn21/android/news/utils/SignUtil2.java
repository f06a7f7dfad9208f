/*
 * Turns a request map into what the server expects. encryptParams builds the query string and
 * encrypts it, sign swaps the map's entries for that one value, and appendCommonParams then adds
 * the plain fields. The other sign-named methods call sign unchanged. postRequest is separate and
 * sends a prepared form body over HttpURLConnection.
 */
package com.cn21.android.news.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 接口参数签名：请求参数拼成 "k=v&k=v"（值按 UTF-8 URL 编码）后用 SignUtil 的 tea 算法以 SignUtil.KEY
 * 加密，作为 encryptParams 发送，原参数不再明文发送；另附版本、客户端类型和客户端版本三个明文参数。
 * 参数表在原处改写并返回。
 */
public class SignUtil2 {

	public static final String VERSION = "v4.0";
	public static final String CLIENT_TYPE = "2";

	/**
	 * 加密后的参数串；空表加密空串。
	 */
	public static String encryptParams(Map<String, ?> params) {
		StringBuilder sb = new StringBuilder();
		// Pairs follow the map's iteration order, and keys are written unencoded. Example: entries
		// a=1, b="x y", c=null in that order give a=1&b=x+y&c= before encryption.
		for (Map.Entry<String, ?> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			Object value = entry.getValue();
			try {
				sb.append(entry.getKey()).append("=")
						.append(URLEncoder.encode(value == null ? "" : value + "", "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return SignUtil.encrypt(sb.toString(), SignUtil.KEY);
	}

	/**
	 * 加上版本、客户端类型和客户端版本三个明文参数。
	 */
	@SuppressWarnings("unchecked")
	public static <V> Map<String, V> appendCommonParams(Context context, Map<String, V> params) {
		// The cast lets String values go into a map typed for any V. Since generics are erased,
		// the puts succeed at run time whatever V is.
		Map<String, Object> map = (Map<String, Object>) params;
		map.put("version", VERSION);
		map.put("clientType", CLIENT_TYPE);
		map.put("clientVersion", DisplayUtils.getVersionName(context));
		return params;
	}

	/**
	 * 表里已有的参数换成 encryptParams（表为空时不加），再加上公共参数。
	 */
	@SuppressWarnings("unchecked")
	public static <V> Map<String, V> sign(Context context, Map<String, V> params) {
		// The empty check skips encrypting, so an empty map ends up with only version, clientType
		// and clientVersion.
		if (!params.isEmpty()) {
			String encrypted = encryptParams(params);
			// Clearing must follow encryptParams, which reads the entries; clearing first would
			// encrypt an empty string.
			params.clear();
			((Map<String, Object>) params).put("encryptParams", encrypted);
		}
		return appendCommonParams(context, params);
	}

	public static <V> Map<String, V> signParams(Context context, Map<String, V> params) {
		return sign(context, params);
	}

	public static <V> Map<String, V> getSignedParams(Context context, Map<String, V> params) {
		return sign(context, params);
	}

	public static <V> Map<String, V> buildRequestParams(Context context, Map<String, V> params) {
		return sign(context, params);
	}

	public static <V> Map<String, V> addSignature(Context context, Map<String, V> params) {
		return sign(context, params);
	}

	/**
	 * 以表单方式 POST，返回应答正文；出错时为 null。
	 */
	public static String postRequest(String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = conn.getOutputStream();
			os.write(body.getBytes("UTF-8"));
			os.close();
			// For an error status getInputStream throws, so such replies also end in the catch and
			// return null.
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			is.close();
			return bos.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
