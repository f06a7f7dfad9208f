package com.cn21.clientccg.action;

import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

/**
 * 客户端套件接口：按动作号把参数以表单 POST 到开放平台，应答为 JSON。
 * 失败(网络错误、未知动作号、非 200 应答)时返回 null。
 */
public class SelfAction {

	public static final String API_BASE = "http://open.e.189.cn/api/clientSuit/";
	/** 使 token 过期 */
	public static final int ACTION_EXPIRE_TOKEN = 5;

	private static final int TIMEOUT = 15000;

	static String pathOf(int action) {
		switch (action) {
			case ACTION_EXPIRE_TOKEN:
				return "expireToken.do";
			default:
				return null;
		}
	}

	public JSONObject doAction(int action, JSONObject params) {
		String path = pathOf(action);
		if (path == null) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			Iterator<?> keys = params.keys();
			while (keys.hasNext()) {
				String key = keys.next().toString();
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(params.optString(key), "UTF-8"));
			}
			conn = (HttpURLConnection) new URL(API_BASE + path).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			in.close();
			return new JSONObject(bos.toString("UTF-8"));
		} catch (Exception e) {
			Log.e("SelfAction", "doAction " + action, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
