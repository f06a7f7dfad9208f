/*
 * A ScrollView that measures touch velocity itself and runs its own Scroller, so another component
 * can query its edges, fling it and follow its scroll changes together with the last release
 * speed. While scrolling is enabled, onTouchEvent feeds a VelocityTracker from down through move,
 * turns it into yVelocity on up, and always passes the event on to ScrollView; while disabled,
 * events are consumed. flingVertical starts a fling that computeScroll advances each frame, and
 * each resulting scroll change reaches the listener through onScrollChanged.
 */
package com.cn21.android.news.view.article;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.cn21.android.news.view.pairScrollView.PairScrollable;

public class ArticleInfoView extends ScrollView implements PairScrollable {

    private Context context;
    private VelocityTracker velocityTracker;
    private Scroller scroller;
    private boolean scrollEnabled = true;
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private ScrollChangeListener scrollChangeListener;
    /**
     * Release speed in pixels per second; reset on down but left as is on cancel, so a cancelled
     * gesture keeps reporting the earlier value.
     */
    private int yVelocity;

    public ArticleInfoView(Context context) {
        super(context);
        this.context = context;
        initScroller();
    }

    public ArticleInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initScroller();
    }

    public ArticleInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initScroller();
    }

    private void initScroller() {
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Runs for touch scrolling and for fling steps alike; with no listener set, nothing is
        // reported.
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollChanged(l, t, oldl, oldt, yVelocity);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean returnValue = true;
        if (scrollEnabled) {
            final int action = ev.getAction();

            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    // A new touch stops a running fling and clears the tracker, so each gesture is
                    // measured alone.
                    if (!scroller.isFinished()) {
                        scroller.abortAnimation();
                    }

                    resetVelocityTracker();
                    velocityTracker.addMovement(ev);
                    yVelocity = 0;
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    ensureVelocityTracker();
                    velocityTracker.addMovement(ev);
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    recycleVelocityTracker();
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // A velocity is taken only if down or move created a tracker; otherwise
                    // yVelocity keeps its previous value.
                    if (velocityTracker != null) {
                        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                        yVelocity = (int) velocityTracker.getYVelocity(0);
                        recycleVelocityTracker();
                    }
                    break;
                }
            }

            returnValue = super.onTouchEvent(ev);
        }
        return returnValue;
    }

    @Override
    public boolean isAtTop() {
        return getScrollY() == 0;
    }

    @Override
    public boolean isAtBottom() {
        // Here the range is the extent of the scrolled child; e.g. scrollY 800 with height 600 and
        // range 1400 counts as the bottom.
        return (getScrollY() + getHeight() >= computeVerticalScrollRange());
    }

    @Override
    public void flingVertical(int yVelocity) {
        // The fling is bounded by 0 and the scroll range on each axis; the posted invalidation
        // starts the computeScroll steps.
        scroller.fling(getScrollX(), getScrollY(), 0, yVelocity, 0, computeHorizontalScrollRange(), 0, computeVerticalScrollRange());
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    public int getRealContentHeight() {
        // Returns the view's own height, not the height of its scrolled content.
        return getHeight();
    }

    @Override
    public void stopFling() {
        if (scroller != null && !scroller.isFinished()) {
            scroller.abortAnimation();
        }
    }

    @Override
    public int getScrollRange() {
        return computeVerticalScrollRange();
    }

    @Override
    public void setScrollChangeListener(ScrollChangeListener listener) {
        this.scrollChangeListener = listener;
    }

    @Override
    public void computeScroll() {
        // Moves by the difference to the Scroller's current position on both axes; an unchanged
        // position force-finishes the fling, so the redraws stop.
        if (scroller.computeScrollOffset()) {
            int oldX = getScrollX();
            int oldY = getScrollY();
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();

            if (oldX != x || oldY != y) {
                scrollBy(x - oldX, y - oldY);
                if (!awakenScrollBars()) {
                    ViewCompat.postInvalidateOnAnimation(this);
                }
            } else {
                scroller.forceFinished(true);
            }
        } else {
            // Without a running custom fling, ScrollView's own fling animation is advanced
            // instead.
            super.computeScroll();
        }
    }

    @Override
    public void setScrollEnable(boolean enable) {
        this.scrollEnabled = enable;
    }

    private void resetVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
    }

    private void ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * Returns the tracker to the pool; nulling the field makes the next down or move obtain a
     * fresh one.
     */
    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
