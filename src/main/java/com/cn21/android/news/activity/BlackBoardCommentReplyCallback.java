/*
 * Forwards the start, success and failure of a reply request to BlackBoardCommentActivity's reply
 * handlers. Those handlers toggle the loading state and send button, and on success they return
 * the result and close the screen.
 */
package com.cn21.android.news.activity;

import com.cn21.android.news.manage.logic.CommentReplyCallback;
import com.cn21.android.news.model.CommentEntity2;

class BlackBoardCommentReplyCallback implements CommentReplyCallback {
    final BlackBoardCommentActivity activity;

    BlackBoardCommentReplyCallback(BlackBoardCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        activity.onReplyStart();
    }

    @Override
    public void onSuccess(CommentEntity2 reply) {
        activity.onReplySuccess(reply);
    }

    @Override
    public void onFailure(String message) {
        activity.onReplyError(message);
    }
}
