/*
 * Sets or clears the process-wide http and https proxy system properties. A null or empty host
 * removes all four properties. Otherwise both schemes get the same host and port, which affects
 * every user of these properties in the process.
 */
package com.cn21.android.news.flowcon;

import android.webkit.WebView;

/**
 * 网页的代理设置：以进程的 http/https 代理属性设定，网页视图按这些属性走代理；域名为空时清除代理。
 */
public class WebViewProxy {

	public static void setProxy(WebView webView, String host, int port) {
		if (host == null || host.length() == 0) {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
			return;
		}
		System.setProperty("http.proxyHost", host);
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("https.proxyHost", host);
		System.setProperty("https.proxyPort", String.valueOf(port));
	}
}
