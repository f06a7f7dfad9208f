/*
 * Performs a GET with HttpURLConnection instead of Apache HttpClient and returns the body as UTF-8
 * text. It uses the same 20-second timeouts and the same null-on-non-200 rule as
 * NewsHttpClient.doGet.
 */
package com.cn21.android.news.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 基于 HttpURLConnection 的 GET 请求，返回响应文本
 */
public class NewsHttpUrlConnection {

	private static final int TIMEOUT = 20 * 1000;

	/**
	 * HTTP 状态不是 200 时返回 null
	 */
	public static String doGet(String url, Map<String, String> params) throws Exception {
		// Reuses NewsHttpClient.getRealURL, so query strings are built and encoded identically for
		// both clients.
		HttpURLConnection conn = (HttpURLConnection) new URL(NewsHttpClient.getRealURL(url, params)).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("GET");
			// getResponseCode sends the request; exceptions from it reach the caller.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// Collects all bytes before decoding, so multi-byte UTF-8 characters split across
				// 4096-byte reads still decode correctly.
				byte[] buffer = new byte[4096];
				int len;
				while ((len = is.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				return new String(out.toByteArray(), "UTF-8");
			} finally {
				is.close();
			}
		} finally {
			// Runs even after an early return or an exception, so the connection is always
			// released.
			conn.disconnect();
		}
	}
}
