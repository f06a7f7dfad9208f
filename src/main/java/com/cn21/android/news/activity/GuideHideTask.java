/*
 * TimerTask that hides the read-mode guide of ArticleDetailActivity; the timer runs it off the UI
 * thread, so it posts the work back to the UI thread.
 */
package com.cn21.android.news.activity;

import java.util.TimerTask;

/**
 * 文章打开一段时间后收起阅读模式的引导。
 */
class GuideHideTask extends TimerTask {

    private final ArticleDetailActivity activity;

    GuideHideTask(ArticleDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked on the UI thread at run time, since the page may have closed or the
                // controller may not exist by the time the timer fires.
                if (!activity.isFinishing() && activity.readModeController != null) {
                    activity.readModeController.hideGuide();
                }
            }
        });
    }
}
