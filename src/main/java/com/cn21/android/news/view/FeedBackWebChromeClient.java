/*
 * Passes WebView chrome events to the single WebViewCallback given at construction and adds no
 * handling of its own.
 */
package com.cn21.android.news.view;

import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 把网页的控制台消息、加载进度、标题和选择文件请求转给页面
 */
public class FeedBackWebChromeClient extends WebChromeClient {

    private final WebViewCallback callback;

    public FeedBackWebChromeClient(WebViewCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        callback.onConsoleMessage(consoleMessage);
        // Returning true tells WebView the message was handled, so it is not written to the
        // default log.
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        callback.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        callback.onReceivedTitle(view, title);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // fileChooserParams is not passed on; the callback's return value decides whether the
        // chooser request counts as handled, and when true WebChromeClient expects
        // filePathCallback to be invoked later.
        return callback.onShowFileChooser(webView, filePathCallback);
    }
}
