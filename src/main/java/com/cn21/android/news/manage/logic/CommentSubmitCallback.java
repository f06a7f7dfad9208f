/*
 * Receives the stages of posting a comment: start, success with the created comment, or failure
 * with a message.
 */
package com.cn21.android.news.manage.logic;

import com.cn21.android.news.model.CommentEntity2;

/**
 * 发表评论的回调
 */
public interface CommentSubmitCallback {

    void onStart();

    void onSuccess(CommentEntity2 comment);

    void onFailure(String message);
}
