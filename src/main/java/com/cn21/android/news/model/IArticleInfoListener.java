/*
 * Callback for an article info request: a pre-request hook, a result with a from-memory flag, and
 * failures.
 */
package com.cn21.android.news.model;

public interface IArticleInfoListener {
    public void onFailed(int what, String msg, String data);

    public void onPreRequest();

    public void onPostResult(ArticleRelatedInfoRes headNumInfoRes, boolean fromMem);
}
