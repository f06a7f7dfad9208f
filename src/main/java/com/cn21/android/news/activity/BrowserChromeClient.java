/*
 * Mirrors the WebView's loading progress on BrowserActivity's progressBar, from 0 to 100, hiding
 * the bar when loading completes.
 */
package com.cn21.android.news.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 网页加载进度显示在 BrowserActivity 的进度条上，加载完成后隐藏。
 */
class BrowserChromeClient extends WebChromeClient {

	private final BrowserActivity activity;

	BrowserChromeClient(BrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		// The page may not have a progress bar; then progress changes are ignored.
		if (activity.progressBar == null) {
			return;
		}
		activity.progressBar.setProgress(newProgress);
		// At 100 the bar is hidden; any lower value, e.g. 40, shows it again.
		activity.progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
	}
}
