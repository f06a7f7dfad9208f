package com.cn21.android.news.weibohui.utils;

import android.content.Context;

import com.cn21.android.news.utils.NetworkUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络请求与网络状态。
 */
public class HttpUtil {

	public static boolean isNetWorkConnected(Context context) {
		return NetworkUtil.isNetworkAvailable(context);
	}

	/** GET 请求，返回 UTF-8 应答正文；应答码不是 200 时抛出 IOException */
	public static String getContentByGetMethod(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			is.close();
			return bos.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
