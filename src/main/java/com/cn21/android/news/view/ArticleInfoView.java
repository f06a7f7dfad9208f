/*
 * A ScrollView that acts as a PairScrollChild, with the same fling and velocity tracking as the
 * article WebView. Touches record a release velocity that each scroll change reports to the
 * PairScrollListener. fling arms a private Scroller that computeScroll advances each frame. The
 * edge checks tell the pair container when this view can scroll no further. Because fling
 * overrides ScrollView's own method, flings that the base class starts on release also run through
 * this Scroller.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.cn21.android.news.view.pairScrollView.PairScrollChild;
import com.cn21.android.news.view.pairScrollView.PairScrollListener;

public class ArticleInfoView extends ScrollView implements PairScrollChild {
    /**
     * 惯性滚动相关参数
     */
    private Scroller scroller;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    /**
     * Release velocity of the last gesture in pixels per second. It is reset to zero on down but
     * left unchanged by a cancel.
     */
    private int flingVelocity;
    private VelocityTracker velocityTracker;
    private int touchSlop;
    private PairScrollListener scrollListener;
    private Context context;

    public ArticleInfoView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public ArticleInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public ArticleInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    private void initView() {
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
    }

    /**
     * 重置速度追踪器
     */
    private void resetVelocityTracker() {
        // Reuses a leftover tracker if present, so each gesture starts with an empty movement
        // history.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
    }

    /**
     * 确保速度追踪器不为空
     */
    private void ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * 删除速度追踪器
     */
    private void recycleVelocityTracker() {
        // Returns the tracker to the system pool and sets the field to null, so the next gesture
        // obtains a fresh one.
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public void fling(int velocityY) {
        // Vertical-only fling bounded from 0 to the content height. The invalidate schedules the
        // computeScroll frames that apply it.
        scroller.fling(getScrollX(), getScrollY(), 0, velocityY, 0, computeHorizontalScrollRange(), 0, computeVerticalScrollRange());
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    public boolean isAtTop() {
        boolean isAtTop = getScrollY() == 0;
        return isAtTop;
    }

    @Override
    public boolean isAtBottom() {
        // For example, content 1500, height 1000 and scrollY 500 give 1500 >= 1500, which counts
        // as the bottom; at scrollY 499 it does not.
        boolean isAtBottom = getScrollY() + getHeight() >= computeVerticalScrollRange();
        return isAtBottom;
    }

    @Override
    public void stopScroll() {
        if (scroller != null && !scroller.isFinished()) {
            scroller.abortAnimation();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int oldX = getScrollX();
            int oldY = getScrollY();
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();

            // Only the Y change is applied. An unchanged position ends the fling so frames stop
            // being requested.
            if (oldX != x || oldY != y) {
                int dy = y - oldY;
                scrollBy(0, dy);

                // A frame is posted when awakenScrollBars did not already schedule a redraw.
                if (!awakenScrollBars()) {
                    ViewCompat.postInvalidateOnAnimation(this);
                }
            } else {
                scroller.forceFinished(true);
            }
        } else {
            // With this Scroller idle, super.computeScroll drives ScrollView's own scroll
            // animations.
            super.computeScroll();
        }
    }

    @Override
    public int getScrollRange() {
        return computeVerticalScrollRange();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Every scroll change is reported with the last release velocity, which is zero while a
        // finger is down.
        if (scrollListener != null) {
            scrollListener.onPairScrollChanged(l, t, oldl, oldt, flingVelocity);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any running fling so the finger takes control immediately.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }

                resetVelocityTracker();
                velocityTracker.addMovement(event);
                flingVelocity = 0;
                break;

            case MotionEvent.ACTION_UP:
                // The null check covers an up that arrives without an earlier down or move;
                // flingVelocity then stays as it was.
                if (velocityTracker != null) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    flingVelocity = (int) velocityTracker.getYVelocity(0);
                    recycleVelocityTracker();
                }

                break;

            case MotionEvent.ACTION_MOVE:
                ensureVelocityTracker();
                velocityTracker.addMovement(event);
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancel drops the tracker but keeps flingVelocity unchanged.
                recycleVelocityTracker();
                break;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void setScrollChangeListener(PairScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }
}
