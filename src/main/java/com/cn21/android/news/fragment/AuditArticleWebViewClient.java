/*
 * Toggles the fragment's progress bar for the review page. It is shown when each page load starts
 * and hidden when it finishes.
 */
package com.cn21.android.news.fragment;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 待审文章网页: 加载时显示进度条, 加载完收起。
 */
class AuditArticleWebViewClient extends WebViewClient {

    private final AuditArticleDetailFragment fragment;

    AuditArticleWebViewClient(AuditArticleDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Runs for every page start, including in-page navigations, so the bar reappears each
        // time.
        if (fragment.progressBar != null) fragment.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The null check covers callbacks that arrive before or after the fragment has its
        // progress bar.
        if (fragment.progressBar != null) fragment.progressBar.setVisibility(View.GONE);
    }
}
