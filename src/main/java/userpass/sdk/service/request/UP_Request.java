/*
 * Base for all pass-center calls: a subclass names its action and adds parameters, then post sends
 * them as a URL-encoded form and returns the reply text. getUrl reads the server address from
 * UP_ServiceManager on each call, so a changed address applies to later requests. post does
 * blocking network I/O, so it cannot run on Android's main thread.
 */
package userpass.sdk.service.request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import userpass.sdk.UP_ServiceManager;

/**
 * 通行证中心接口请求：参数按表单 POST 到 服务地址 + 接口名 + ".do"，应答正文以 UTF-8 读出。
 * 值为 null 的参数不发送。
 */
public abstract class UP_Request {

	/**
	 * Milliseconds, applied separately to connecting and to each read, so one call can take longer
	 * than this in total.
	 */
	private static final int TIMEOUT = 15000;

	private final String action;
	/**
	 * LinkedHashMap keeps the order of the put calls in the body; a repeated key overwrites its
	 * earlier value in place.
	 */
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	protected UP_Request(String action) {
		this.action = action;
	}

	/**
	 * Dropping nulls here is what lets subclasses pass optional arguments straight through.
	 */
	protected void put(String key, String value) {
		if (value != null) {
			params.put(key, value);
		}
	}

	public String getUrl() {
		return UP_ServiceManager.up_getServerUrl() + action + ".do";
	}

	public String getBody() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Both key and value are UTF-8 percent-encoded and a space becomes "+"; for
				// example nickname=小明 is sent as nickname=%E5%B0%8F%E6%98%8E.
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this path is not reached in practice.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	protected String post() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(getUrl()).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// The charset in the header matches the UTF-8 used to build and write the body.
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(getBody().getBytes("UTF-8"));
			// Closing the output stream ends the request body before the response code is read.
			out.close();
			int code = conn.getResponseCode();
			// Any status other than 200, including other 2xx codes, becomes an IOException, and
			// the error body is not read.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " from " + getUrl());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			in.close();
			// Decoding the collected bytes at once keeps multibyte UTF-8 characters intact even
			// when they are split across two 4096-byte reads.
			return bos.toString("UTF-8");
		} finally {
			// Runs on success and on every exception, so the connection is released either way.
			conn.disconnect();
		}
	}
}
