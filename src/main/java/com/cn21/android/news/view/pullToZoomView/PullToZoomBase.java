/*
 * Wraps a subclass-made scrollable view and turns a downward drag begun while it is at the top
 * into zoom offsets for the subclass. onInterceptTouchEvent claims the gesture once such a drag is
 * seen; onTouchEvent then reports a halved, never-positive offset from the touch-down point on
 * every move, and calls animateZoomReset when the finger lifts or the gesture is cancelled.
 */
package com.cn21.android.news.view.pullToZoomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 下拉放大头部的容器：可滚动视图（由子类创建）在顶部时继续下拉，按拉动距离通知
 * onScrollOffsetChanged（向下拉为负值），松手后由 animateZoomReset 恢复。
 */
public abstract class PullToZoomBase extends LinearLayout {

    private static final float FRICTION = 2.0f;

    protected View scrollableView;
    protected View zoomView;
    private int viewTag;

    private boolean zooming;
    private float initialY;
    private float lastY;

    public PullToZoomBase(Context context) {
        this(context, null);
    }

    public PullToZoomBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // createScrollable and applyAttributes both run inside this constructor, before subclass
        // field initializers.
        scrollableView = createScrollable(context, attrs);
        addView(scrollableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TypedArray a = context.obtainStyledAttributes(attrs, new int[0]);
        applyAttributes(a);
        a.recycle();
    }

    protected abstract View createScrollable(Context context, AttributeSet attrs);

    public abstract void applyAttributes(TypedArray attrs);

    /** 可滚动视图是否已在顶部，可以开始下拉放大 */
    protected abstract boolean isReadyForPull();

    protected abstract void onScrollOffsetChanged(int offset);

    protected abstract void animateZoomReset();

    public abstract void setHeaderView(View headerView);

    public abstract void setZoomView(View zoomView);

    public void setViewTag(int viewTag) {
        this.viewTag = viewTag;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = ev.getY();
                zooming = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Compared with the touch-down Y, so only a drag that has gone below its start
                // point is taken.
                if (isReadyForPull() && ev.getY() - initialY > 0) {
                    lastY = ev.getY();
                    zooming = true;
                }
                break;
            default:
                break;
        }
        return zooming;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = ev.getY();
                // A touch landing directly on this view is claimed only when the content is at the
                // top.
                return isReadyForPull();
            case MotionEvent.ACTION_MOVE:
                if (zooming || isReadyForPull()) {
                    zooming = true;
                    lastY = ev.getY();
                    // Upward movement is clamped to 0, so the offset is 0 or negative; e.g.
                    // dragging from y=100 to y=180 gives round(-80 / 2) = -40.
                    int offset = Math.round(Math.min(initialY - lastY, 0) / FRICTION);
                    onScrollOffsetChanged(offset);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reset is only started for a gesture that actually zoomed.
                if (zooming) {
                    zooming = false;
                    animateZoomReset();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }
}
