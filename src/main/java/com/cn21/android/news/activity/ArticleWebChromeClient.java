/*
 * Mirrors WebView load progress onto the page's progress bar.
 */
package com.cn21.android.news.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 文章网页的加载进度显示在页面的进度条上，加载完成后隐藏。
 */
class ArticleWebChromeClient extends WebChromeClient {

	private final ArticleDetailUrlActivity activity;

	ArticleWebChromeClient(ArticleDetailUrlActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		// The page may have no progress bar; progress is then ignored.
		if (activity.progressBar == null) {
			return;
		}
		activity.progressBar.setProgress(newProgress);
		// Progress below 100 shows the bar again, so a new navigation after a finished load brings
		// it back.
		activity.progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
	}
}
