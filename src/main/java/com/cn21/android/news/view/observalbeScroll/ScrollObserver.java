/*
 * Turns scroll positions and touch actions from an observable view into callbacks. A down starts a
 * drag and records the position, and each changed position reports onScrolled with drag flags. Up
 * or cancel reports whether the content moved up, down or not at all since the down.
 */
package com.cn21.android.news.view.observalbeScroll;

import android.view.MotionEvent;

/**
 * ObservableListView 与 ObservableScrollView 共用：根据触摸事件和滚动距离调用回调
 */
final class ScrollObserver {

    ObservableScrollViewCallbacks callbacks;
    private int prevScrollY;
    private int downScrollY;
    private boolean dragging;
    private boolean firstScroll;

    void onTouchEvent(MotionEvent ev) {
        if (callbacks == null) {
            return;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                firstScroll = true;
                // The last reported position is the reference for the direction at release: a down
                // at 300 and an up at 450 give UP.
                downScrollY = prevScrollY;
                callbacks.onDownMotionEvent();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                ScrollState state = ScrollState.STOP;
                if (prevScrollY > downScrollY) {
                    state = ScrollState.UP;
                } else if (prevScrollY < downScrollY) {
                    state = ScrollState.DOWN;
                }
                callbacks.onScrollStateChanged(state);
                break;
            default:
                break;
        }
    }

    void onScrollChanged(int scrollY) {
        if (callbacks == null || scrollY == prevScrollY) {
            // The position is tracked even with no callbacks, so a later down starts from the real
            // offset.
            prevScrollY = scrollY;
            return;
        }
        prevScrollY = scrollY;
        callbacks.onScrolled(scrollY, firstScroll, dragging);
        firstScroll = false;
    }
}
