/*
 * A ScrollView that reports its vertical scroll position and touches to
 * ObservableScrollViewCallbacks through a ScrollObserver.
 */
package com.cn21.android.news.view.observalbeScroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 报告滚动距离、按下和拖动方向的 ScrollView
 */
public class ObservableScrollView extends ScrollView {

    private final ScrollObserver observer = new ScrollObserver();

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks) {
        observer.callbacks = callbacks;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // ScrollView already knows its offset, so t is passed on directly.
        observer.onScrollChanged(t);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Down is taken in onInterceptTouchEvent, which runs for a down even when a child handles
        // the touch; other actions come from onTouchEvent, so each action is reported once.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            observer.onTouchEvent(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            observer.onTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }
}
