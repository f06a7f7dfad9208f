/*
 * Content may arrive before or after the view exists. onPostResult stores it and shows it when a
 * WebView is present, and onCreateView shows any stored content in each new WebView. Related info
 * is only stored, for subclasses to read. begin/end add up reading time across visits, and
 * getProgress reports the rendered content height.
 */
package com.cn21.android.news.ui.home.fragment;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cn21.android.news.manage.read.ReadSession;
import com.cn21.android.news.model.ArticleContentEntity;
import com.cn21.android.news.model.ArticleRelatedInfoRes;
import com.cn21.android.news.model.IArticleContentListener;
import com.cn21.android.news.model.IArticleInfoListener;

/**
 * 文章详情页（ui.home.ArticleDetailActivity）的一页：用 WebView 显示文章，接收文章内容与相关信息，
 * 并记录本页的阅读时长。内容可能在页面创建之前到达，创建后再显示。
 */
public abstract class BaseArticleFragment extends Fragment
        implements IArticleContentListener, IArticleInfoListener, ReadSession {

    protected WebView webView;
    protected ArticleContentEntity articleContent;
    protected ArticleRelatedInfoRes relatedInfo;

    private long readStart;
    private long readDuration;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new WebView for each view creation; onDestroyView destroys it and sets the field to
        // null, so later callbacks see null and skip loading.
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        if (articleContent != null) {
            showContent(webView, articleContent);
        }
        return webView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    /**
     * 在 WebView 中显示文章
     */
    protected abstract void showContent(WebView view, ArticleContentEntity content);

    @Override
    public void onPostResult(ArticleContentEntity articleContentEntity, boolean fromMem) {
        articleContent = articleContentEntity;
        if (webView != null && articleContentEntity != null) {
            showContent(webView, articleContentEntity);
        }
    }

    @Override
    public void onFailed(int what, String msg, String data) {
    }

    @Override
    public void onPreRequest() {
    }

    @Override
    public void onPostResult(ArticleRelatedInfoRes headNumInfoRes, boolean fromMem) {
        relatedInfo = headNumInfoRes;
    }

    @Override
    public void begin() {
        readStart = SystemClock.elapsedRealtime();
    }

    @Override
    public void end() {
        // A readStart of 0 means no open session, so end() without begin() or a repeated end()
        // adds nothing. For example, begin at 1000 ms and end at 4000 ms add 3000 ms.
        if (readStart > 0) {
            readDuration += SystemClock.elapsedRealtime() - readStart;
            readStart = 0;
        }
    }

    /**
     * @return 本页文章的长度（像素），页面未显示时为 0
     */
    @Override
    public int getProgress() {
        if (webView == null) {
            return 0;
        }
        // getContentHeight is in CSS pixels; multiplying by density gives device pixels, e.g. 2000
        // × 3.0 = 6000.
        return (int) (webView.getContentHeight() * getResources().getDisplayMetrics().density);
    }
}
