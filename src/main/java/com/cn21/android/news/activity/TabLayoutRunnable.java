/*
 * Re-measures BlackBoardActivity's layout heights. Posted at the end of onDataLoaded.
 */
package com.cn21.android.news.activity;

class TabLayoutRunnable implements Runnable {
    final BlackBoardActivity activity;

    TabLayoutRunnable(BlackBoardActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.refreshLayoutHeights();
    }
}
