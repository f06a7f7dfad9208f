/*
 * Keeps http and https links of the feedback page inside the same WebView and leaves other schemes
 * to the WebView's default handling.
 */
package com.cn21.android.news.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 意见反馈页里的网页链接在同一个网页视图中打开。
 */
class FeedBackWebViewClient extends WebViewClient {

	/**
	 * The activity argument is not stored; this client needs nothing from the page.
	 */
	FeedBackWebViewClient(FeedBackBrowserActivity activity) {
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			view.loadUrl(url);
			return true;
		}
		return false;
	}
}
