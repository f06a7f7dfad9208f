/*
 * Mirrors the WebView's load progress (0 to 100) onto the fragment's progress bar.
 */
package com.cn21.android.news.fragment;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 待审文章网页的加载进度。
 */
class AuditArticleWebChromeClient extends WebChromeClient {

    private final AuditArticleDetailFragment fragment;

    AuditArticleWebChromeClient(AuditArticleDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // The progress bar may not exist yet or may be gone, so progress is skipped rather than
        // crashing.
        if (fragment.progressBar != null) fragment.progressBar.setProgress(newProgress);
    }
}
