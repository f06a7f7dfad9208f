/*
 * Supplies a ListView as the refreshable view, answers the top-of-list check for pull-down, and
 * adds a load-more footer triggered when scrolling stops with the last row visible. Footer state
 * carries the load cycle: REFRESHING while the listener loads, back to RESET on
 * onPullUpRefreshComplete, or NO_MORE_DATA after setHasMoreData(false). setScrollLoadEnabled(true)
 * has to run before setAdapter for the footer to be attached.
 */
package com.cn21.android.news.view.pullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 下拉刷新的 ListView：开启滚动加载后，底部显示加载布局，滚到最后一项时通知 onPullUpToRefresh；
 * setHasMoreData(false) 后底部显示“没有更多数据了”且不再加载。滚动停止时报告中间可见项的位置。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

    /** 列表滚动停止时回调 */
    public interface OnScollStateListener {
        void onScollStop();

        /** 当前屏幕中间显示的 item 的位置 */
        void onCurrtCenterPosition(int position);
    }

    /**
     * Has no initializer, so the value assigned by createRefreshableView during the superclass
     * constructor is kept; an initializer would overwrite it afterwards.
     */
    private ListView listView;
    private LoadingLayout footerLayout;
    private boolean hasMoreData = true;
    private int scrollState = SCROLL_STATE_IDLE;
    private OnScollStateListener scollStateListener;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        listView = new ListView(context) {
            @Override
            public void setAdapter(ListAdapter adapter) {
                // Attaches the footer at most once, as a non-selectable view, and only if scroll
                // loading was enabled before the adapter is set.
                if (isScrollLoadEnabled() && footerLayout != null && getFooterViewsCount() == 0) {
                    addFooterView(footerLayout, null, false);
                }
                super.setAdapter(adapter);
            }
        };
        listView.setOnScrollListener(this);
        return listView;
    }

    @Override
    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        super.setScrollLoadEnabled(scrollLoadEnabled);
        // The footer is created once and reused; disabling only hides it.
        if (scrollLoadEnabled && footerLayout == null) {
            footerLayout = new LoadingLayout(getContext(), true);
        }
        if (footerLayout != null) {
            footerLayout.setVisibility(scrollLoadEnabled ? View.VISIBLE : View.GONE);
        }
    }

    public LoadingLayout getFooterLoadingLayout() {
        return footerLayout;
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
        if (footerLayout != null) {
            footerLayout.setState(hasMoreData ? ILoadingLayout.State.RESET : ILoadingLayout.State.NO_MORE_DATA);
        }
    }

    public void setOnScollStateListener(OnScollStateListener listener) {
        this.scollStateListener = listener;
    }

    public boolean isScrolling() {
        return scrollState != SCROLL_STATE_IDLE;
    }

    @Override
    public void onPullUpRefreshComplete() {
        super.onPullUpRefreshComplete();
        if (footerLayout != null && footerLayout.getState() != ILoadingLayout.State.NO_MORE_DATA) {
            footerLayout.setState(ILoadingLayout.State.RESET);
        }
    }

    @Override
    protected boolean isReadyForPullDown() {
        // An empty or not yet laid out list counts as at the top, so pull-down is allowed.
        if (listView.getCount() == 0 || listView.getChildCount() == 0) {
            return true;
        }
        // At the top means the first row is position 0 and its top edge is not above the list's
        // top padding.
        return listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        // Stored before the idle check so isScrolling reflects every state change.
        scrollState = state;
        if (state != SCROLL_STATE_IDLE) {
            return;
        }
        if (scollStateListener != null) {
            scollStateListener.onScollStop();
            // Middle of the visible range by integer division, e.g. first 4 and last 9 give 6.
            scollStateListener.onCurrtCenterPosition((view.getFirstVisiblePosition() + view.getLastVisiblePosition()) / 2);
        }
        if (isScrollLoadEnabled() && hasMoreData && footerLayout != null
                && footerLayout.getState() != ILoadingLayout.State.REFRESHING
                && view.getLastVisiblePosition() == view.getCount() - 1) {
            footerLayout.setState(ILoadingLayout.State.REFRESHING);
            startPullUpLoad();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
