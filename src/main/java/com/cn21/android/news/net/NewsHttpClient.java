/*
 * Sends plain HTTP requests through Apache HttpClient and returns the response body as a UTF-8
 * string. getRealURL builds query strings and is also used by NewsHttpUrlConnection. Each request
 * builds its own client with 20-second timeouts and shuts it down afterwards, so no connections
 * are shared between calls. doGet passes network exceptions to the caller, while doPost catches
 * every exception and returns null. Both methods return null for any status other than 200.
 */
package com.cn21.android.news.net;

import android.content.Context;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 基于 Apache HttpClient 的 GET / POST 请求，返回响应文本
 */
public class NewsHttpClient {

	private static final String TAG = NewsHttpClient.class.getSimpleName();

	/**
	 * Applied both to connecting and to waiting for data, in milliseconds; 20 * 1000 is 20
	 * seconds.
	 */
	private static final int TIMEOUT = 20 * 1000;

	/**
	 * A fresh client per request, so nothing is pooled or reused across calls.
	 */
	private static DefaultHttpClient createClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		return new DefaultHttpClient(params);
	}

	/**
	 * 把参数以 UTF-8 编码拼到地址后面，例如 http://host/a.do?k1=v1&k2=v2
	 */
	public static String getRealURL(String url, Map<String, String> params) {
		// A null or empty map leaves the URL unchanged, with no trailing "?".
		if (params == null || params.isEmpty()) {
			return url;
		}
		StringBuilder builder = new StringBuilder(url);
		builder.append(url.contains("?") ? '&' : '?');
		boolean first = true;
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (!first) {
				builder.append('&');
			}
			first = false;
			// Keys are appended without encoding; only values pass through URLEncoder. Parameter
			// order follows the map's iteration order.
			builder.append(entry.getKey()).append('=');
			// A null value is sent as an empty value ("k="), not skipped.
			String value = entry.getValue() == null ? "" : entry.getValue();
			try {
				builder.append(URLEncoder.encode(value, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				builder.append(value);
			}
		}
		return builder.toString();
	}

	/**
	 * GET 请求，HTTP 状态不是 200 时返回 null
	 */
	public static String doGet(Context context, String url, Map<String, String> params) throws Exception {
		HttpGet get = new HttpGet(getRealURL(url, params));
		DefaultHttpClient client = createClient();
		try {
			HttpResponse response = client.execute(get);
			// Any non-200 status, including redirects the client does not follow, is logged and
			// returned as null, the same as having no result.
			if (response.getStatusLine().getStatusCode() != 200) {
				Log.w(TAG, "doGet status " + response.getStatusLine().getStatusCode() + " : " + url);
				return null;
			}
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} finally {
			// Runs after the body has been read or an exception has occurred, releasing the
			// connection that belongs to this one-off client.
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * 表单 POST 请求，失败时返回 null
	 */
	public static String doPost(Context context, String url, Map<String, String> params) {
		DefaultHttpClient client = createClient();
		try {
			HttpPost post = new HttpPost(url);
			// With null params the POST is sent without a body.
			if (params != null) {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				for (Map.Entry<String, String> entry : params.entrySet()) {
					pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
				// The form is URL-encoded as UTF-8, matching how doGet encodes query values.
				post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			}
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() != 200) {
				Log.w(TAG, "doPost status " + response.getStatusLine().getStatusCode() + " : " + url);
				return null;
			}
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
