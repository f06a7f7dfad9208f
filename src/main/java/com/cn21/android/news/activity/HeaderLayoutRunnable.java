/*
 * Re-measures BlackBoardActivity's layout heights. Posted once from initRootView during page
 * setup.
 */
package com.cn21.android.news.activity;

class HeaderLayoutRunnable implements Runnable {
    final BlackBoardActivity activity;

    HeaderLayoutRunnable(BlackBoardActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.refreshLayoutHeights();
    }
}
