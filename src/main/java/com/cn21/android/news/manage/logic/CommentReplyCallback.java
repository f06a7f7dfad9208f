/*
 * Reply callbacks: onStart before sending, then either onSuccess with the reply entity or
 * onFailure with a message.
 */
package com.cn21.android.news.manage.logic;

import com.cn21.android.news.model.CommentEntity2;

/**
 * 回复评论的回调
 */
public interface CommentReplyCallback {

    void onStart();

    void onSuccess(CommentEntity2 reply);

    void onFailure(String message);
}
