/*
 * A ListView that turns its scroll callbacks and touches into ObservableScrollViewCallbacks calls
 * through a ScrollObserver. A list has no single scroll offset, so it records the height of each
 * row it has seen and sums them to estimate the distance scrolled. Touch down goes through
 * onInterceptTouchEvent and all later actions through onTouchEvent. A scroll listener set by
 * callers is stored and called from the internal one, which stays installed.
 */
package com.cn21.android.news.view.observalbeScroll;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 报告滚动距离、按下和拖动方向的 ListView。滚动距离由已显示过的各项高度累加得出。
 */
public class ObservableListView extends ListView {

    private final ScrollObserver observer = new ScrollObserver();
    /**
     * Last seen height per adapter position; positions never laid out read as 0, so the distance
     * only counts rows that have been on screen.
     */
    private final SparseIntArray childHeights = new SparseIntArray();
    private OnScrollListener originalScrollListener;
    private int viewTag;

    private final OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (originalScrollListener != null) {
                originalScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (originalScrollListener != null) {
                originalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            onScrollChanged();
        }
    };

    public ObservableListView(Context context) {
        this(context, null);
    }

    public ObservableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Installs the internal listener through super, because this class's setOnScrollListener
        // only stores the caller's listener.
        super.setOnScrollListener(scrollListener);
    }

    public void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks) {
        observer.callbacks = callbacks;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        originalScrollListener = listener;
    }

    public void setViewTag(int viewTag) {
        this.viewTag = viewTag;
    }

    private void onScrollChanged() {
        if (getChildCount() == 0) {
            return;
        }
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            childHeights.put(first + i, child.getHeight());
        }
        // The distance is the hidden part of the first visible row plus all rows above it: first
        // position 2, recorded heights 100 and 120, and a top of -30 give 30 + 100 + 120 = 250.
        int scrollY = -getChildAt(0).getTop();
        for (int i = 0; i < first; i++) {
            scrollY += childHeights.get(i);
        }
        observer.onScrollChanged(scrollY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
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
