/*
 * A single callback method that receives the parsed article page, or null when loading or parsing
 * fails.
 */
package com.cn21.android.news.utils;

import com.cn21.android.news.model.ArticleDetailHtmlParse;

/**
 * 文章正文页面生成后的回调（在主线程），生成失败时参数为 null。
 */
public interface ArticleDetailCallback {
	void onDetailParsed(ArticleDetailHtmlParse parse);
}
