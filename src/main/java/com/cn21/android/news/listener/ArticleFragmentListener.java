/*
 * Callback for a detail tab receiving related info, such as likes and comment counts, or an error
 * status.
 */
package com.cn21.android.news.listener;

import com.cn21.android.news.model.ArticleRelatedInfoRes;

/**
 * 文章详情页的分页收到相关信息（点赞、评论数等）或加载出错
 */
public interface ArticleFragmentListener {

    void onRelatedInfoLoaded(ArticleRelatedInfoRes relatedInfo, boolean fromCache);

    void onError(int status, String error);
}
