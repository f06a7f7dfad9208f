/*
 * Forwards the start, success and failure of a comment request to BlackBoardCommentActivity's
 * comment handlers. Those handlers toggle the loading state and send button, and on success they
 * return the result and close the screen.
 */
package com.cn21.android.news.activity;

import com.cn21.android.news.manage.logic.CommentSubmitCallback;
import com.cn21.android.news.model.CommentEntity2;

class BlackBoardCommentSubmitCallback implements CommentSubmitCallback {
    final BlackBoardCommentActivity activity;

    BlackBoardCommentSubmitCallback(BlackBoardCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        activity.onSubmitStart();
    }

    @Override
    public void onSuccess(CommentEntity2 comment) {
        activity.onCommentSuccess(comment);
    }

    @Override
    public void onFailure(String message) {
        activity.onCommentError(message);
    }
}
