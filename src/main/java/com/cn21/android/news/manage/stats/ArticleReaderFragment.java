/*
 * Shows one page of the article detail screen in a WebView. In read mode it renders the title,
 * source and HTML body; otherwise it loads the article's original URL. Content arrives through
 * onArticleLoaded and the view through onCreateView, and both call show. show renders only once
 * both exist, so the order of arrival does not matter. getTotalLength reports the rendered height
 * for reading stats and still works after the view is gone, because onDestroyView caches it.
 */
package com.cn21.android.news.manage.stats;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.listener.ArticleContentListener;
import com.cn21.android.news.listener.ArticleFragmentListener;
import com.cn21.android.news.model.ArticleContentEntity;
import com.cn21.android.news.model.ArticleRelatedInfoRes;

/**
 * 文章详情页的一页: 阅读页显示标题、来源和正文, 原文页打开文章的原始网址。
 * 页面的总长度用于阅读统计。
 */
public class ArticleReaderFragment extends Fragment implements ArticleContentListener, ArticleFragmentListener {

    private static final String KEY_READ_PAGE = "read_page";

    private boolean readPage;
    private ArticleContentEntity content;
    private View rootView;
    private TextView titleView;
    private TextView sourceView;
    private TextView errorView;
    private WebView webView;
    /**
     * Height saved in onDestroyView and returned by getTotalLength once the WebView is gone.
     */
    private int totalLength;

    public static ArticleReaderFragment newInstance(boolean readPage) {
        ArticleReaderFragment fragment = new ArticleReaderFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_READ_PAGE, readPage);
        fragment.setArguments(args);
        return fragment;
    }

    public boolean isReadPage() {
        return readPage;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments default to the original-page mode.
        readPage = getArguments() != null && getArguments().getBoolean(KEY_READ_PAGE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_article_reader, container, false);
        titleView = (TextView) rootView.findViewById(R.id.article_reader_title);
        sourceView = (TextView) rootView.findViewById(R.id.article_reader_source);
        errorView = (TextView) rootView.findViewById(R.id.article_reader_error);
        webView = (WebView) rootView.findViewById(R.id.article_reader_web);
        show();
        return rootView;
    }

    private void show() {
        // This is called before the view exists and before content arrives; whichever of the two
        // comes later does the rendering.
        if (rootView == null || content == null) {
            return;
        }
        if (readPage) {
            titleView.setVisibility(View.VISIBLE);
            sourceView.setVisibility(View.VISIBLE);
            titleView.setText(content.title);
            // Falls back to the user alias when no source name is set.
            sourceView.setText(TextUtils.isEmpty(content.sourceName) ? content.userAlias : content.sourceName);
            // originalUrl serves as the base URL, so relative links and images in the HTML resolve
            // against the article's site. A null body renders as an empty page.
            webView.loadDataWithBaseURL(content.originalUrl, content.content == null ? "" : content.content,
                    "text/html", "utf-8", null);
        } else {
            titleView.setVisibility(View.GONE);
            sourceView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(content.originalUrl)) {
                webView.loadUrl(content.originalUrl);
            }
        }
    }

    @Override
    public void onArticleLoaded(ArticleContentEntity content, boolean fromCache) {
        this.content = content;
        show();
    }

    @Override
    public void onRelatedInfoLoaded(ArticleRelatedInfoRes relatedInfo, boolean fromCache) {
    }

    @Override
    public void onError(int status, String error) {
        // Errors that arrive with no view or with an empty message are not shown.
        if (errorView != null && !TextUtils.isEmpty(error)) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(error);
        }
    }

    /** 页面内容的总高度(像素) */
    public int getTotalLength() {
        // Content height times the current zoom scale; for example, 1200 at scale 1.5 gives 1800.
        return webView == null ? totalLength : (int) (webView.getContentHeight() * webView.getScale());
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // This must run before the WebView is destroyed and nulled; otherwise later calls
            // would return the old cached value.
            totalLength = getTotalLength();
            webView.destroy();
            webView = null;
        }
        rootView = null;
        super.onDestroyView();
    }

    public void onHostRestart() {
        if (webView != null) {
            webView.onResume();
        }
    }

    public void onHostStop() {
        if (webView != null) {
            webView.onPause();
        }
    }
}
