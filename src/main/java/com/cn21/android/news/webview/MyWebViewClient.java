/*
 * Keeps http and https navigation inside the current WebView.
 */
package com.cn21.android.news.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 应用内网页的 WebViewClient: http/https 链接在当前 WebView 中打开。
 */
public class MyWebViewClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Other schemes and a null URL return false, which leaves the load to the WebView's
		// default handling.
		if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
			view.loadUrl(url);
			return true;
		}
		return false;
	}
}
