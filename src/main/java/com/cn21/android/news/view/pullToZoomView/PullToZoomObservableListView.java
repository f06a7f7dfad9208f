/*
 * Makes an ObservableListView the scrollable content of a pull-to-zoom container: a pull stretches
 * the list header, and also the zoom view once a header height is set. PullToZoomBase obtains the
 * list through createScrollable and asks isReadyForPull before a pull starts. During the pull it
 * reports offsets to onScrollOffsetChanged and calls animateZoomReset to spring back.
 * setHeaderView and setHeaderHeight must be called before a pull, because onScrollOffsetChanged
 * reads both.
 */
package com.cn21.android.news.view.pullToZoomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.Adapter;

import com.cn21.android.news.view.observalbeScroll.ObservableListView;
import com.cn21.android.news.view.observalbeScroll.ObservableScrollViewCallbacks;

public class PullToZoomObservableListView extends PullToZoomBase {

    /**
     * Guards the zoom view resize, so the zoom view is only stretched after setHeaderHeight has
     * been called.
     */
    private boolean headerHeightSet = false;
    int headerHeight;
    View headerView;
    private View footerView;

    private ZoomAnimator animator;

    public PullToZoomObservableListView(Context context) {
        this(context, null);
    }

    public PullToZoomObservableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        animator = new ZoomAnimator(this);
    }

    @Override
    protected void animateZoomReset() {
        // Runs the reset animation over 200 units passed to ZoomAnimator.
        animator.startAnimation(200L);
    }

    @Override
    protected View createScrollable(Context context, AttributeSet attrs) {
        return createListView(context, attrs);
    }

    @Override
    public void applyAttributes(TypedArray attrs) {
    }

    private boolean isListScrolledToTop() {
        boolean scrolledToTop = false;
        Adapter listAdapter = ((ObservableListView) scrollableView).getAdapter();
        // A list with no adapter or no items counts as at the top, so pulling is always allowed
        // then.
        if (listAdapter == null || listAdapter.isEmpty())
            return true;

        // Positions 0 and 1 can still be at the top, since the header occupies position 0. Beyond
        // that the list is scrolled away.
        if (((ObservableListView) scrollableView).getFirstVisiblePosition() > 1) {
            scrolledToTop = false;
        } else {
            View view = ((ObservableListView) scrollableView).getChildAt(0);
            // When there is no child to measure, the result stays false.
            if (view != null)
                scrolledToTop = view.getTop() >= ((ObservableListView) scrollableView).getTop();
        }

        return scrolledToTop;
    }

    /**
     * Pulling to zoom is allowed only when the list is at its top.
     */
    @Override
    /**
     * 拉伸下拉放大实现
     */
    protected boolean isReadyForPull() {
        return isListScrolledToTop();
    }

    /**
     * 拉伸下拉头部实现
     */
    @Override
    protected void onScrollOffsetChanged(int offset) {
        // Stops any running reset animation so it does not fight the user's drag.
        if (animator != null && !animator.isFinished()) {
            animator.abortAnimation();
        }
        ViewGroup.LayoutParams params = headerView.getLayoutParams();
        // The header grows by the absolute offset, e.g. offset -120 with headerHeight 400 gives
        // 520. Without setHeaderHeight the base is 0.
        params.height = Math.abs(offset) + headerHeight;
        headerView.setLayoutParams(params);
        if (headerHeightSet && zoomView != null) {
            ViewGroup.LayoutParams zoomParams = zoomView.getLayoutParams();
            zoomParams.height = Math.abs(offset) + headerHeight;
            zoomView.setLayoutParams(zoomParams);
        }
    }

    /**
     * Computes 1 + (x - 1)^5, giving 0 at x=0, 0.96875 at x=0.5 and 1 at x=1, so the motion starts
     * fast and eases into its end.
     */
    public static final Interpolator QUINTIC_OUT_INTERPOLATOR = new Interpolator() {
        public float getInterpolation(float x) {
            x -= 1.0f;
            return 1.0f + x * x * x * x * x;
        }
    };

    protected ObservableListView createListView(Context context, AttributeSet attrs) {
        scrollableView = new ObservableListView(context);
        ((ObservableListView) scrollableView).setOverScrollMode(View.OVER_SCROLL_NEVER);
        return (ObservableListView) scrollableView;
    }

    @Override
    public void setHeaderView(View headerView) {
        // Null is ignored. A new header replaces the previous one instead of stacking above it.
        if (headerView != null) {
            if (this.headerView != null) {
                ((ObservableListView) scrollableView).removeHeaderView(this.headerView);
            }
            this.headerView = headerView;
            ((ObservableListView) scrollableView).addHeaderView(this.headerView);
        }
    }

    public void setObservableScrollViewCallbacks(ObservableScrollViewCallbacks callbacks) {
        ((ObservableListView) scrollableView).setScrollViewCallbacks(callbacks);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        ((ObservableListView) scrollableView).setOnScrollListener(listener);
    }

    @Override
    public void setViewTag(int viewTag) {
        super.setViewTag(viewTag);
        ((ObservableListView) scrollableView).setViewTag(viewTag);
    }

    public void setHeaderHeight(int height) {
        this.headerHeight = height;
        this.headerHeightSet = true;
    }

    @Override
    public void setZoomView(View zoomView) {
        if (zoomView != null) {
            // Only the reference is kept; the zoom view is not added to the list here.
            this.zoomView = zoomView;
        }
    }

    public void setFooterView(View view) {
        // Each non-null view is added as a further selectable footer with no data object. Earlier
        // footers are not removed, and the field holds only the latest.
        if (view != null) {
            this.footerView = view;
            ((ObservableListView) scrollableView).addFooterView(view, null, true);
        }
    }

}
