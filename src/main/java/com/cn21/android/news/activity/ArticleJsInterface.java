/*
 * Holds the article page and a context for the object exposed to the page's script; it declares no
 * methods of its own.
 */
package com.cn21.android.news.activity;

import android.content.Context;

/**
 * 网页版文章详情页交给网页的本地对象 jsInterface。页面打开的是文章原网址, 不调用本地方法,
 * 所以这里只持有页面和应用的引用。
 */
class ArticleJsInterface {

    private final ArticleDetailUrlActivity activity;
    private final Context context;

    ArticleJsInterface(ArticleDetailUrlActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }
}
