/*
 * Callback for publishing an article: the returned entity on success, or an error code with the
 * entity on failure.
 */
package com.cn21.android.news.manage;

import com.cn21.android.news.model.PublishArticleEntity;

/**
 * 发布文章的回调
 */
public interface PublishArticleListener {

    void onSuccess(PublishArticleEntity articleEntity);

    /**
     * @param errorCode 1 请求失败，2 服务器返回失败
     */
    void onError(int errorCode, PublishArticleEntity articleEntity);
}
