/*
 * Callback receiving article content, with a flag telling whether it came from memory.
 */
package com.cn21.android.news.model;

public interface IArticleContentListener {
    public void onPostResult(ArticleContentEntity articleContentEntity, boolean fromMem);
}
