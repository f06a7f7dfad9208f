/*
 * A ListView with a pull-down refresh header and a load-more footer, driven by its own touch and
 * scroll handling. A drag that starts or arrives at the top shows half its length as header,
 * switching between pull and release states; lifting in the release state enters refreshing and
 * calls onRefresh, until the page calls onRefreshComplete. Stopping a scroll at the last row or
 * clicking the footer calls onLoadMoreData, once until onLoadMoreDataComplete clears the flag, and
 * never while refreshing.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cn21.android.news.R;

/**
 * 下拉刷新、滚到底部加载更多的新闻列表。头部状态：0 下拉刷新，1 松开刷新，2 正在刷新，3 完成（收起）。
 * 底部在加载更多时显示“正在加载…”，加载失败时显示可点击重试的提示。
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener {

    public static final int PULL_TO_REFRESH = 0;
    public static final int RELEASE_TO_REFRESH = 1;
    public static final int REFRESHING = 2;
    public static final int DONE = 3;

    /**
     * The drag is divided by this. At density 2 the header is 100 px, so a 240 px drag gives 120 ≥
     * 100: release state with top padding 20.
     */
    private static final float RATIO = 2.0f;

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMoreData();
    }

    /** 列表滚动停止时回调 */
    public interface OnScollStateListener {
        void onScollStop();
    }

    private OnRefreshListener refreshListener;
    private OnScollStateListener scollStateListener;

    private final TextView headerView;
    private final TextView footerView;
    private final int headerHeight;
    /**
     * Starts as DONE, with the header hidden.
     */
    private int state = DONE;
    private boolean loadingMore;
    private boolean footerAdded;
    /**
     * -1 means no pull is being tracked.
     */
    private float startY = -1;
    private int scrollState = SCROLL_STATE_IDLE;

    public MyListView(Context context) {
        this(context, null);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        // The header is not selectable and starts hidden by negative top padding equal to its
        // height.
        addHeaderView(headerView, null, false);
        setHeaderPadding(-headerHeight);

        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setPadding(0, headerHeight / 4, 0, headerHeight / 4);
        footerView.setText(R.string.common_list_footer_loading_more);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        super.setOnScrollListener(this);
        changeHeaderViewByState();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added once, before the adapter is handed to the base class.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footerView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setOnScollStateListener(OnScollStateListener listener) {
        this.scollStateListener = listener;
    }

    public boolean isScrolling() {
        return scrollState != SCROLL_STATE_IDLE;
    }

    /**
     * Does not update the header; call changeHeaderViewByState afterwards.
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * 按当前状态更新头部文字和露出的高度
     */
    public void changeHeaderViewByState() {
        // Pull and release change only the text, since onTouchEvent sets the padding; refreshing
        // shows the whole header, while DONE and any unknown value hide it.
        switch (state) {
            case PULL_TO_REFRESH:
                headerView.setText("下拉刷新");
                break;
            case RELEASE_TO_REFRESH:
                headerView.setText("松开刷新");
                break;
            case REFRESHING:
                headerView.setText("正在刷新...");
                setHeaderPadding(0);
                break;
            default:
                headerView.setText("下拉刷新");
                setHeaderPadding(-headerHeight);
                break;
        }
    }

    public void onRefreshComplete() {
        state = DONE;
        changeHeaderViewByState();
    }

    public void onLoadMoreDataComplete(boolean loadFail) {
        loadingMore = false;
        // After a failure the footer shows the error text; clicking it retries through
        // startLoadMore.
        footerView.setText(loadFail ? R.string.common_list_footer_loading_error : R.string.common_list_footer_loading_more);
    }

    public void setNightMode(boolean isNight) {
        int textColor = isNight ? Color.parseColor("#7a7a7a") : Color.parseColor("#999999");
        headerView.setTextColor(textColor);
        footerView.setTextColor(textColor);
        setBackgroundColor(getResources().getColor(isNight ? R.color.night_news_list_bg : R.color.news_list_bg));
    }

    /**
     * Negative top padding pushes the text up out of view; min height is headerHeight + top,
     * floored at 0, so -headerHeight gives 0 and 0 gives the full height.
     */
    private void setHeaderPadding(int top) {
        headerView.setPadding(0, top, 0, 0);
        headerView.setMinHeight(Math.max(0, headerHeight + top));
    }

    private void startLoadMore() {
        // Ignores requests while a load or a refresh is running.
        if (loadingMore || state == REFRESHING) {
            return;
        }
        loadingMore = true;
        footerView.setText(R.string.common_list_footer_loading_more);
        if (refreshListener != null) {
            refreshListener.onLoadMoreData();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Tracks only if the header row, position 0, is the first visible item.
                startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // Starts tracking in the middle of a gesture once the list has scrolled back to
                // the top.
                if (startY == -1 && getFirstVisiblePosition() == 0) {
                    startY = ev.getY();
                }
                if (startY != -1 && state != REFRESHING) {
                    int distance = (int) ((ev.getY() - startY) / RATIO);
                    // Only downward drags change state; moving up leaves state and padding as they
                    // are.
                    if (distance > 0) {
                        state = distance >= headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
                        changeHeaderViewByState();
                        setHeaderPadding(distance - headerHeight);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startY = -1;
                // Lifting past the threshold starts the refresh; lifting short of it hides the
                // header.
                if (state == RELEASE_TO_REFRESH) {
                    state = REFRESHING;
                    changeHeaderViewByState();
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                } else if (state == PULL_TO_REFRESH) {
                    state = DONE;
                    changeHeaderViewByState();
                }
                break;
            default:
                break;
        }
        // Always passed on, so the list keeps its normal scrolling and clicks.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Stored for isScrolling.
        this.scrollState = scrollState;
        if (scrollState == SCROLL_STATE_IDLE) {
            if (scollStateListener != null) {
                scollStateListener.onScollStop();
            }
            // The last index includes the footer; the count check needs at least one data row, so
            // an empty list does not load more.
            if (getLastVisiblePosition() == getCount() - 1 && getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
                startLoadMore();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
