/*
 * Handles link navigation and page-finished events for the protocol page. It reads progressBar and
 * bottomBar straight from PublishUserProtocolActivity and checks each of them for null.
 */
package com.cn21.android.news.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 发布协议网页里的链接在同一个网页视图中打开，加载完成后隐藏进度条、显示同意/拒绝栏。
 */
class ProtocolWebViewClient extends WebViewClient {

	private final PublishUserProtocolActivity activity;

	ProtocolWebViewClient(PublishUserProtocolActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Only http and https links are loaded in this same view and reported as handled. Any
		// other scheme returns false, which leaves the URL to the WebView's default handling.
		if (url.startsWith("http://") || url.startsWith("https://")) {
			view.loadUrl(url);
			return true;
		}
		return false;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (activity.progressBar != null) {
			activity.progressBar.setVisibility(View.GONE);
		}
		// 协议读完才能选同意或拒绝
		if (activity.bottomBar != null) {
			// onPageFinished runs for every finished page, so the bar becomes visible after the
			// first page and nothing here hides it again.
			activity.bottomBar.setVisibility(View.VISIBLE);
		}
	}
}
