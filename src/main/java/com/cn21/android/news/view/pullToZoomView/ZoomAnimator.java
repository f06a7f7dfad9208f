/*
 * Animates the header view, and the zoom view if there is one, from their current height back to
 * the list view's headerHeight by reposting itself on the list view each frame until the duration
 * has elapsed. startAnimation captures the starting point; abortAnimation makes the next run
 * return without reposting.
 */
package com.cn21.android.news.view.pullToZoomView;

import android.os.SystemClock;
import android.view.ViewGroup;

/**
 * 松手后把放大的头部（和缩放视图）在给定时间内缩回原高度
 */
class ZoomAnimator implements Runnable {

    private final PullToZoomObservableListView listView;
    private boolean finished = true;
    private long duration;
    private long startTime;
    private float startHeight;

    ZoomAnimator(PullToZoomObservableListView listView) {
        this.listView = listView;
    }

    void startAnimation(long duration) {
        if (listView.headerView == null) {
            return;
        }
        this.duration = duration;
        this.startTime = SystemClock.uptimeMillis();
        // Starts from the header's laid-out height, so the shrink continues from wherever the drag
        // left it.
        this.startHeight = listView.headerView.getHeight();
        this.finished = false;
        listView.post(this);
    }

    boolean isFinished() {
        return finished;
    }

    void abortAnimation() {
        finished = true;
    }

    @Override
    public void run() {
        if (finished || listView.headerView == null) {
            return;
        }
        float input = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) duration);
        float progress = PullToZoomObservableListView.QUINTIC_OUT_INTERPOLATOR.getInterpolation(input);
        // E.g. from 400 px toward a headerHeight of 250 at progress 0.5 gives 325 px.
        int height = Math.round(startHeight - (startHeight - listView.headerHeight) * progress);
        setHeight(listView.headerView.getLayoutParams(), height);
        listView.headerView.requestLayout();
        if (listView.zoomView != null) {
            setHeight(listView.zoomView.getLayoutParams(), height);
            listView.zoomView.requestLayout();
        }
        // input is clamped to 1, so the frame that reaches the duration ends the animation.
        if (input >= 1f) {
            finished = true;
        } else {
            listView.post(this);
        }
    }

    private static void setHeight(ViewGroup.LayoutParams params, int height) {
        if (params != null) {
            params.height = height;
        }
    }
}
