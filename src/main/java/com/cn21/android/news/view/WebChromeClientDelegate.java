/*
 * Forwards WebChromeClient events to a WebChromeCallback so the caller can handle them without
 * subclassing. Title, progress and console events reach the callback and also run the default
 * WebChromeClient behaviour. The title is forwarded before the super call and progress after it.
 * The file chooser is handed over entirely to the callback.
 */
package com.cn21.android.news.view;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.cn21.android.news.utils.DebugLog;

public class WebChromeClientDelegate extends WebChromeClient {

    private WebChromeCallback listener;

    /**
     * The listener must not be null, since every override calls it without checking.
     */
    public WebChromeClientDelegate(WebChromeCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        listener.onReceivedTitle2(view, title);
        super.onReceivedTitle(view, title);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        listener.onProgressChanged2(view, newProgress);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        listener.onConsoleMessage2(consoleMessage);
        // The callback's return value is ignored; the result always comes from the default
        // implementation.
        return super.onConsoleMessage(consoleMessage);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        DebugLog.info("devuser", "onShowFileChooser");
        // A true return tells WebView that the callback will later invoke filePathCallback (with
        // null to cancel).
        return listener.onShowFileChooser2(webView, filePathCallback);
    }

    public interface WebChromeCallback {

        void onConsoleMessage2(ConsoleMessage consoleMessage);

        void onProgressChanged2(WebView webView, int newProgress);

        void onReceivedTitle2(WebView webView, String title);

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        boolean onShowFileChooser2(WebView webView, ValueCallback<Uri[]> filePathCallback);
    }
}
