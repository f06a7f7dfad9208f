package com.cn21.flowcon.sdk;

import android.webkit.WebView;

/**
 * 给应用内 WebView 设置 HTTP 代理：写入进程的 http(s).proxyHost/proxyPort 属性；
 * host 为空时清除代理。
 */
public class WebViewProxy {

	public static boolean setProxy(WebView webView, String host, int port) {
		if (host == null || host.length() == 0) {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
		} else {
			System.setProperty("http.proxyHost", host);
			System.setProperty("http.proxyPort", String.valueOf(port));
			System.setProperty("https.proxyHost", host);
			System.setProperty("https.proxyPort", String.valueOf(port));
		}
		return true;
	}
}
