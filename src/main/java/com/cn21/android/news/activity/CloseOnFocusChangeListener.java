/*
 * Focus listener that closes BlackBoardCommentActivity when the watched view loses focus, while
 * gaining focus does nothing. The activity attaches it to its input field.
 */
package com.cn21.android.news.activity;

import android.view.View;

class CloseOnFocusChangeListener implements View.OnFocusChangeListener {
    final BlackBoardCommentActivity activity;

    CloseOnFocusChangeListener(BlackBoardCommentActivity activity) {
        this.activity = activity;
    }

    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            activity.closeActivity();
        }
    }
}
