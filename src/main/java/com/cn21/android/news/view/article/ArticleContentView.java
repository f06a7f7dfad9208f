/*
 * Extends WebView with its own velocity tracking and Scroller-driven fling, so another component
 * can query its edges, fling it and follow its scrolling. onTouchEvent feeds a VelocityTracker
 * from down through move, stores the release speed in yVelocity on up, and still passes each event
 * to WebView's own handling. onScrollChanged then reports every scroll change together with that
 * last speed. flingVertical starts a Scroller fling, and computeScroll, run during drawing,
 * advances the view along it frame by frame. While scrolling is disabled, touch events are
 * consumed without reaching WebView.
 */
package com.cn21.android.news.view.article;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Scroller;

import com.cn21.android.news.view.pairScrollView.PairScrollable;

@SuppressLint("SetJavaScriptEnabled")
public class ArticleContentView extends WebView implements PairScrollable {

    private Context context;
    private ClickCallback clickCallback;
    private VelocityTracker velocityTracker;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private Scroller scroller;
    /**
     * Vertical speed in pixels per second from the last release; set to 0 on down and on cancel,
     * and sent along with every scroll change.
     */
    private int yVelocity;
    private boolean scrollEnabled = true;
    private ScrollChangeListener scrollChangeListener;

    public ArticleContentView(Context context) {
        super(context);
        this.context = context;
        initWebView();
    }

    public ArticleContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initWebView();
    }

    private void initWebView() {
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setDomStorageEnabled(true);

        scroller = new Scroller(context);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean returnValue = true;
        if (scrollEnabled) {
            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // A new touch halts any running fling and starts a cleared tracker, so samples
                    // from an earlier gesture never mix into this one.
                    if (!scroller.isFinished()) {
                        scroller.abortAnimation();
                    }

                    resetVelocityTracker();
                    velocityTracker.addMovement(event);
                    yVelocity = 0;
                    break;

                case MotionEvent.ACTION_UP:
                    // Pixels per second, capped at the system maximum, read for pointer 0. The
                    // tracker is created here if down or move did not create it.
                    ensureVelocityTracker();
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    yVelocity = (int) velocityTracker.getYVelocity(0);
                    recycleVelocityTracker();
                    break;

                case MotionEvent.ACTION_MOVE:
                    ensureVelocityTracker();
                    velocityTracker.addMovement(event);
                    break;

                case MotionEvent.ACTION_CANCEL:
                    yVelocity = 0;
                    recycleVelocityTracker();
                    break;
            }
            // WebView still does the actual scrolling; the tracking above only observes the
            // events.
            returnValue = super.onTouchEvent(event);
        }

        return returnValue;
    }

    @Override
    public boolean isAtTop() {
        return getScrollY() == 0;
    }

    @Override
    public boolean isAtBottom() {
        // True once the visible bottom edge reaches the scroll range; e.g. scrollY 1500, height
        // 500 and range 2000 give 2000 >= 2000.
        return getScrollY() + getHeight() >= computeVerticalScrollRange();
    }

    @Override
    public void flingVertical(int yVelocity) {
        // Bounds run from 0 to the full scroll range on each axis, with no horizontal speed; the
        // posted invalidation makes the next frame call computeScroll.
        scroller.fling(getScrollX(), getScrollY(), 0, yVelocity, 0, computeHorizontalScrollRange(), 0, computeVerticalScrollRange());
        ViewCompat.postInvalidateOnAnimation(this);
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
    public void computeScroll() {
        // Scrolls only by the vertical difference to the Scroller's position; e.g. currY 640 with
        // scrollY 600 scrolls by 40. An unchanged position force-finishes the fling, ending the
        // chain of redraws.
        if (scroller.computeScrollOffset()) {
            int oldX = getScrollX();
            int oldY = getScrollY();
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();

            if (oldX != x || oldY != y) {
                scrollBy(0, y - oldY);
                // If awakenScrollBars did not already schedule a redraw, one is posted so the next
                // step runs.
                if (!awakenScrollBars()) {
                    ViewCompat.postInvalidateOnAnimation(this);
                }
            } else {
                scroller.forceFinished(true);
            }
        } else {
            super.computeScroll();
        }
    }

    @Override
    public void setScrollEnable(boolean enable) {
        this.scrollEnabled = enable;
    }

    private void resetVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker
                    .obtain();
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
     * The tracker goes back to the system pool and the field is cleared, so the next down or move
     * obtains a new one.
     */
    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    public void setOnClickListener(ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    @Override
    public void destroy() {
        // History, form data and cache, disk files included, are cleared first; an exception
        // thrown by WebView's destroy is printed and not rethrown.
        clearHistory();
        clearFormData();
        clearCache(true);
        try {
            super.destroy();
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    @Override
    public void setScrollChangeListener(ScrollChangeListener listener) {
        scrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollChanged(l, t, oldl, oldt, yVelocity);
        }
    }

    @Override
    public int getRealContentHeight() {
        // Content height is multiplied by the current zoom scale to get view pixels; e.g. 1200 at
        // scale 1.5 gives 1800.
        return (int) (getContentHeight() * getScale());
    }

    public interface ClickCallback {
    }
}
