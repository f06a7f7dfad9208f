/*
 * Re-measures BlackBoardActivity's layout heights. Posted at the end of onUnsubscribed.
 */
package com.cn21.android.news.activity;

class UnsubscribeRefreshRunnable implements Runnable {
    final BlackBoardActivity activity;

    UnsubscribeRefreshRunnable(BlackBoardActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.refreshLayoutHeights();
    }
}
