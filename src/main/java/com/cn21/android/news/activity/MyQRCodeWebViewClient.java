/*
 * Switches MyQRCodeActivity's state view to its error state when the QR code web page fails to
 * load.
 */
package com.cn21.android.news.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 二维码网页加载出错时页面显示出错状态（状态 3），可重试。
 */
class MyQRCodeWebViewClient extends WebViewClient {

	private final MyQRCodeActivity activity;

	MyQRCodeWebViewClient(MyQRCodeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		// Page state 3 is the error state from which the page can retry.
		activity.stateView.setPageState(3);
	}
}
