/*
 * Click listener that closes BlackBoardCommentActivity. The activity attaches it to its root
 * layout.
 */
package com.cn21.android.news.activity;

import android.view.View;

class CloseOnClickListener implements View.OnClickListener {
    final BlackBoardCommentActivity activity;

    CloseOnClickListener(BlackBoardCommentActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        activity.closeActivity();
    }
}
