/*
 * Re-measures BlackBoardActivity's layout heights. Posted after an edit changes the board's intro.
 */
package com.cn21.android.news.activity;

class EditRefreshRunnable implements Runnable {
    final BlackBoardActivity activity;

    EditRefreshRunnable(BlackBoardActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.refreshLayoutHeights();
    }
}
