/*
 * Declares four methods with the same parameters as the matching WebChromeClient callbacks, so a
 * client can forward each call and return onShowFileChooser's result unchanged.
 */
package com.cn21.android.news.view;

import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebView;

/**
 * 网页页面接收 FeedBackWebChromeClient 转来的回调
 */
public interface WebViewCallback {
    void onConsoleMessage(ConsoleMessage consoleMessage);

    void onProgressChanged(WebView view, int newProgress);

    void onReceivedTitle(WebView view, String title);

    boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback);
}
