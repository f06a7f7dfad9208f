/*
 * Keeps http and https links inside the same WebView and hides BrowserActivity's progress bar once
 * a page finishes loading.
 */
package com.cn21.android.news.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * BrowserActivity 里的链接在同一个网页视图中打开。
 */
class BrowserWebViewClient extends WebViewClient {

	private final BrowserActivity activity;

	BrowserWebViewClient(BrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Only http and https links are loaded here; returning false leaves any other scheme to
		// the WebView's default handling.
		if (url.startsWith("http://") || url.startsWith("https://")) {
			view.loadUrl(url);
			return true;
		}
		return false;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Hides the bar on finish even if the progress callback never reached 100.
		if (activity.progressBar != null) {
			activity.progressBar.setVisibility(android.view.View.GONE);
		}
	}
}
