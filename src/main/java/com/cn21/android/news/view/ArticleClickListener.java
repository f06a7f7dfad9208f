/*
 * A single no-argument callback for a click on article text.
 */
package com.cn21.android.news.view;

/**
 * 文章正文被点击
 */
public interface ArticleClickListener {
    void onArticleClick();
}
