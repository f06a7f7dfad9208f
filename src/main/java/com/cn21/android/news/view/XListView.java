/*
 * The header and the footer each keep an int state, and the header's visible size is simply its
 * layout height. onTouchEvent turns finger movement into that height and settles it on release.
 * The view registers itself as its own ListView scroll listener so that an idle scroll can trigger
 * load-more, and it forwards scroll events to any listener given to setOnScrollListener. The
 * footer is inserted on the first setAdapter call.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的列表。
 * 头部随手指下拉露出，超过 HEADER_HEIGHT_DP 后松手进入刷新状态并通知 onRefresh，
 * 直到 stopRefresh 收起；底部在 setPullLoadEnable(true) 后显示，拉到底部或点击时通知 onLoadMore，
 * 直到 stopLoadMore。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * These states are shared by the header and the footer; the footer only ever uses STATE_NORMAL
     * and STATE_REFRESHING.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_REFRESHING = 2;

    /**
     * The release threshold for refreshing, and also the height the header holds while refreshing.
     */
    private static final int HEADER_HEIGHT_DP = 60;
    /**
     * Drag resistance: the header grows by the finger movement divided by 1.8, e.g. 90 px of
     * movement adds 50 px.
     */
    private static final float OFFSET_RADIO = 1.8f;

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();

        /** 开始下拉时调用，可在此更新刷新时间 */
        void onPullDown();
    }

    /** 列表滚动停止时回调 */
    public interface OnScollStateListener {
        void onScollStop();
    }

    private IXListViewListener listViewListener;
    private OnScollStateListener scollStateListener;
    /**
     * Scroll events are forwarded to this listener, because the view itself occupies the real
     * ListView scroll-listener slot.
     */
    private OnScrollListener userScrollListener;

    private LinearLayout headerView;
    private TextView headerHintView;
    private TextView headerTimeView;
    private int headerHeight;
    private int headerState = STATE_NORMAL;

    private LinearLayout footerView;
    private TextView footerHintView;
    private int footerState = STATE_NORMAL;

    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = false;
    /**
     * Makes sure the footer is added only once, however often the adapter is replaced.
     */
    private boolean footerAdded = false;
    /**
     * Set on the first qualifying move of a gesture, so onPullDown fires once per drag; it is
     * cleared when the gesture ends.
     */
    private boolean pullingDown = false;
    /**
     * −1 means no previous touch point is recorded.
     */
    private float lastY = -1;
    private int scrollState = SCROLL_STATE_IDLE;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Calls the superclass directly, because the override below only stores a listener and
        // would not register this view.
        super.setOnScrollListener(this);
        // 60 dp rounded to pixels, e.g. 120 px at density 2.
        headerHeight = (int) (HEADER_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);

        headerView = new LinearLayout(context);
        headerView.setOrientation(LinearLayout.VERTICAL);
        headerView.setGravity(Gravity.CENTER);
        headerHintView = new TextView(context);
        headerTimeView = new TextView(context);
        headerView.addView(headerHintView);
        headerView.addView(headerTimeView);
        // The header starts at height 0, which hides it; this layout height is the visible height
        // read and written below.
        headerView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // isSelectable false keeps the header from being treated as a selectable list item.
        addHeaderView(headerView, null, false);
        setHeaderState(STATE_NORMAL);

        footerView = new LinearLayout(context);
        footerView.setGravity(Gravity.CENTER);
        footerHintView = new TextView(context);
        int padding = headerHeight / 4;
        footerHintView.setPadding(0, padding, 0, padding);
        footerView.addView(footerHintView);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        setFooterState(STATE_NORMAL);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 底部须在 setAdapter 之前加入
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footerView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listViewListener = listener;
    }

    public void setOnScollStateListener(OnScollStateListener listener) {
        this.scollStateListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        this.userScrollListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        if (!enable) {
            setHeaderVisibleHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        // Resetting the footer state also ends any load in progress, so startLoadMore can run
        // again.
        footerView.setVisibility(enable ? VISIBLE : GONE);
        setFooterState(STATE_NORMAL);
    }

    public void setRefreshTime(String time) {
        headerTimeView.setText(time);
    }

    public void setRefreshTimeVisibility(int visibility) {
        headerTimeView.setVisibility(visibility);
    }

    public void setPaddingTop(int paddingTop) {
        setPadding(getPaddingLeft(), paddingTop, getPaddingRight(), getPaddingBottom());
    }

    public boolean isRefreshing() {
        return headerState == STATE_REFRESHING;
    }

    public boolean isScrolling() {
        return scrollState != SCROLL_STATE_IDLE;
    }

    /**
     * 不经手势直接进入刷新状态，头部露出 height 像素并通知 onRefresh
     */
    public void startRefresh(int height) {
        // Ignored while disabled or already refreshing, so onRefresh is not reported twice for one
        // refresh.
        if (!pullRefreshEnable || isRefreshing()) {
            return;
        }
        setHeaderVisibleHeight(height);
        setHeaderState(STATE_REFRESHING);
        setSelection(0);
        if (listViewListener != null) {
            listViewListener.onRefresh();
        }
    }

    public void stopRefresh() {
        if (isRefreshing()) {
            setHeaderState(STATE_NORMAL);
            setHeaderVisibleHeight(0);
        }
    }

    public void stopLoadMore() {
        if (footerState == STATE_REFRESHING) {
            setFooterState(STATE_NORMAL);
        }
    }

    private void startLoadMore() {
        // Only one onLoadMore per load: further triggers are dropped until stopLoadMore or
        // setPullLoadEnable resets the footer.
        if (!pullLoadEnable || footerState == STATE_REFRESHING) {
            return;
        }
        setFooterState(STATE_REFRESHING);
        if (listViewListener != null) {
            listViewListener.onLoadMore();
        }
    }

    private void setHeaderState(int state) {
        headerState = state;
        switch (state) {
            case STATE_READY:
                headerHintView.setText("松开刷新数据");
                break;
            case STATE_REFRESHING:
                headerHintView.setText("正在加载...");
                break;
            default:
                headerHintView.setText("下拉刷新");
                break;
        }
    }

    private void setFooterState(int state) {
        footerState = state;
        footerHintView.setText(state == STATE_REFRESHING ? "正在加载..." : "查看更多");
    }

    private int getHeaderVisibleHeight() {
        return headerView.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        LayoutParams params = (LayoutParams) headerView.getLayoutParams();
        // Clamped at 0 so an upward drag never gives a negative height, which layout params would
        // read as MATCH_PARENT (−1) or WRAP_CONTENT (−2).
        params.height = Math.max(0, height);
        headerView.setLayoutParams(params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY == -1) {
                    lastY = ev.getRawY();
                }
                // Positive when the finger moves down the screen.
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Acts only at the top of the list, and only when the header is already open (so
                // an upward move can shrink it) or the finger is moving down.
                if (pullRefreshEnable && getFirstVisiblePosition() == 0
                        && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    if (!pullingDown) {
                        pullingDown = true;
                        if (listViewListener != null) {
                            listViewListener.onPullDown();
                        }
                    }
                    // E.g. with the header at 100 px, a 36 px move gives 100 + 20 = 120 px.
                    setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
                    // While refreshing, the hint stays on loading; otherwise it switches to READY
                    // once the height exceeds headerHeight.
                    if (!isRefreshing()) {
                        setHeaderState(getHeaderVisibleHeight() > headerHeight ? STATE_READY : STATE_NORMAL);
                    }
                    // Keeps the list pinned to its first row while the header grows.
                    setSelection(0);
                }
                break;
            // Every action other than DOWN and MOVE, including UP and CANCEL, ends the drag and
            // settles the header.
            default:
                lastY = -1;
                pullingDown = false;
                if (getFirstVisiblePosition() == 0 && getHeaderVisibleHeight() > 0) {
                    // A release past the threshold starts a refresh and snaps the header to
                    // headerHeight. A header that is already refreshing snaps back to
                    // headerHeight, and any other open header collapses.
                    if (headerState == STATE_READY) {
                        setHeaderState(STATE_REFRESHING);
                        setHeaderVisibleHeight(headerHeight);
                        if (listViewListener != null) {
                            listViewListener.onRefresh();
                        }
                    } else if (isRefreshing()) {
                        setHeaderVisibleHeight(headerHeight);
                    } else {
                        setHeaderVisibleHeight(0);
                    }
                }
                break;
        }
        // The event is always passed on, so normal scrolling and item clicks still work.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        scrollState = state;
        if (state == SCROLL_STATE_IDLE) {
            if (scollStateListener != null) {
                scollStateListener.onScollStop();
            }
            // getCount includes the header and the footer, so e.g. 20 rows of data give a count of
            // 22, and this fires when position 21, the footer, is visible.
            if (getLastVisiblePosition() == getCount() - 1) {
                startLoadMore();
            }
        }
        if (userScrollListener != null) {
            userScrollListener.onScrollStateChanged(view, state);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
