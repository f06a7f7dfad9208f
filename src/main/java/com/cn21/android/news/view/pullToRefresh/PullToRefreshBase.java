/*
 * Stacks a zero-height header LoadingLayout above a subclass-made refreshable view and resizes the
 * header with vertical drags while the subclass reports its view at the top. onInterceptTouchEvent
 * only decides when to take the gesture; onTouchEvent then grows or shrinks the header, switches
 * it between pull and release states, and on lift starts a refresh, holds the header open, or
 * collapses it. Whether a refresh is running is read from the header's state, so
 * onPullDownRefreshComplete must be called to end one.
 */
package com.cn21.android.news.view.pullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 下拉刷新容器：上方是头部 LoadingLayout，下方是可刷新的视图（由子类创建）。
 * 可刷新视图在顶部时向下拉动露出头部，拉过头部高度松手即进入刷新并通知 onPullDownToRefresh，
 * 直到 onPullDownRefreshComplete 收起。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Every 2.5 px of finger travel changes the header height by 1 px.
     */
    private static final float OFFSET_RADIO = 2.5f;

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
    }

    private final LoadingLayout headerLayout;
    T refreshableView;
    private OnRefreshListener<T> refreshListener;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled = false;
    private boolean scrollLoadEnabled = false;
    private float lastMotionY = -1;
    /**
     * Once true, returning it from onInterceptTouchEvent routes the rest of the gesture to
     * onTouchEvent.
     */
    private boolean pulling;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerLayout = new LoadingLayout(context, false);
        // Height 0 in these params keeps the header hidden; setHeaderHeight edits the same params
        // to reveal it.
        addView(headerLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // Runs inside this constructor, so subclass fields with initializers are not yet assigned
        // when the subclass builds its view.
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** 可刷新视图是否已滚动到顶部，可以开始下拉 */
    protected abstract boolean isReadyForPullDown();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.refreshListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        this.pullRefreshEnabled = enabled;
    }

    public void setPullLoadEnabled(boolean enabled) {
        this.pullLoadEnabled = enabled;
    }

    public void setScrollLoadEnabled(boolean enabled) {
        this.scrollLoadEnabled = enabled;
    }

    public boolean isScrollLoadEnabled() {
        return scrollLoadEnabled;
    }

    public void setLastUpdatedLabel(CharSequence label) {
        headerLayout.setLastUpdatedLabel(label);
    }

    public boolean isPullRefreshing() {
        return headerLayout.getState() == ILoadingLayout.State.REFRESHING;
    }

    /**
     * 不经手势直接刷新：露出头部，delayMillis 后通知 onPullDownToRefresh
     */
    public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
        // Posted so the refresh starts on the view's thread after the delay; startPullDownRefresh
        // ignores it if a refresh is already running.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                startPullDownRefresh();
            }
        }, delayMillis);
    }

    public void onPullDownRefreshComplete() {
        // Only acts while refreshing, so a call during a drag leaves the header alone.
        if (isPullRefreshing()) {
            headerLayout.setState(ILoadingLayout.State.RESET);
            setHeaderHeight(0);
        }
    }

    public void onPullUpRefreshComplete() {
    }

    void startPullDownRefresh() {
        if (isPullRefreshing()) {
            return;
        }
        headerLayout.setState(ILoadingLayout.State.REFRESHING);
        setHeaderHeight(headerLayout.getContentSize());
        if (refreshListener != null) {
            refreshListener.onPullDownToRefresh(this);
        }
    }

    void startPullUpLoad() {
        if (refreshListener != null) {
            refreshListener.onPullUpToRefresh(this);
        }
    }

    private int getHeaderHeight() {
        return headerLayout.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = headerLayout.getLayoutParams();
        // Clamped at 0 so an upward drag can shrink the header but never give it a negative
        // height.
        params.height = Math.max(0, height);
        headerLayout.setLayoutParams(params);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!pullRefreshEnabled) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastMotionY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured from the ACTION_DOWN position, because lastMotionY is not updated here.
                float deltaY = ev.getY() - lastMotionY;
                // Takes the gesture for a downward drag at the top, or for any move while the
                // header is already showing, so the user can also push it back up.
                if (isReadyForPullDown() && (deltaY > 0 || getHeaderHeight() > 0)) {
                    pulling = true;
                }
                break;
            default:
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastMotionY = ev.getY();
                // Claims the touch only when pulling is enabled, so later events of a touch
                // landing directly on this view keep coming here.
                return pullRefreshEnabled;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getY() - lastMotionY;
                lastMotionY = ev.getY();
                if (pullRefreshEnabled && isReadyForPullDown()) {
                    // E.g. a 25 px downward move adds (int)(25 / 2.5) = 10 px; with a 120 px
                    // content size the state turns to release once the header exceeds 120 px,
                    // about 300 px of drag from closed.
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
                    // During a refresh the state stays REFRESHING, so dragging only changes the
                    // height.
                    if (!isPullRefreshing()) {
                        headerLayout.setState(getHeaderHeight() > headerLayout.getContentSize()
                                ? ILoadingLayout.State.RELEASE_TO_REFRESH : ILoadingLayout.State.PULL_TO_REFRESH);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                // On lift: a header past its content height starts a refresh, a running refresh
                // snaps back to exactly the content height, anything else resets and collapses.
                if (headerLayout.getState() == ILoadingLayout.State.RELEASE_TO_REFRESH) {
                    startPullDownRefresh();
                } else if (isPullRefreshing()) {
                    setHeaderHeight(headerLayout.getContentSize());
                } else {
                    headerLayout.setState(ILoadingLayout.State.RESET);
                    setHeaderHeight(0);
                }
                return true;
            default:
                break;
        }
        return false;
    }
}
