/*
 * Original-page view: loads originalUrl, or contentUrl when originalUrl is empty; if both are
 * empty nothing is loaded.
 */
package com.cn21.android.news.ui.home.fragment;

import android.text.TextUtils;
import android.webkit.WebView;

import com.cn21.android.news.model.ArticleContentEntity;

/**
 * 原网页：加载文章的原文地址
 */
public class ArticleMarkFragment extends BaseArticleFragment {

    @Override
    protected void showContent(WebView view, ArticleContentEntity content) {
        String url = !TextUtils.isEmpty(content.originalUrl) ? content.originalUrl : content.contentUrl;
        if (!TextUtils.isEmpty(url)) {
            view.loadUrl(url);
        }
    }
}
