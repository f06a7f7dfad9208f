/*
 * Uses the default WebChromeClient behavior for the QR code page; the activity argument is not
 * stored.
 */
package com.cn21.android.news.activity;

import android.webkit.WebChromeClient;

/**
 * 二维码网页的 WebChromeClient：页面里的 JS 对话框、进度等按系统默认处理。
 */
class MyQRCodeWebChromeClient extends WebChromeClient {

	MyQRCodeWebChromeClient(MyQRCodeActivity activity) {
	}
}
