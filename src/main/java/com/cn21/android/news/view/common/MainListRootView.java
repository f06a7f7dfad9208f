/*
 * Wraps a list screen's shared parts, a swipe-refresh RecyclerView, a tips bar and a page state
 * view, and passes calls straight through to them; initViews must run after the children exist and
 * before any other method.
 */
package com.cn21.android.news.view.common;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cn21.android.news.R;
import com.cn21.android.news.utils.ErrorTips;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.CommonTipsBar;
import com.cn21.android.news.view.ErrorRetryListener;

public class MainListRootView extends FrameLayout {
    private Context context;

    /**
     * Public so callers can reach the list, refresh layout and state view directly.
     */
    public CommonStateView stateView;
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    private CommonTipsBar tipsBar;

    public MainListRootView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
    }

    public void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.common_f1);

        tipsBar = (CommonTipsBar) findViewById(R.id.common_tips_bar);

        stateView = (CommonStateView) findViewById(R.id.common_state_view);
        // Both values are set before any caller changes the state through setPageState.
        stateView.setPageFrom(1);
        stateView.setPageState(1);
    }

    /**
     * The int type is turned into text by ErrorTips and shown through showGthTip, while the String
     * overload uses showTip.
     */
    public void showTips(int type) {
        tipsBar.showGthTip(ErrorTips.getTip(context, type));
    }

    public void showTips(String tips) {
        tipsBar.showTip(tips);
    }

    public void showDefaultTips() {
        tipsBar.showGthTip(ErrorTips.getTip(context));
    }

    /**
     * Jumps without animation to the first item.
     */
    public void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }

    public void setErrorListener(ErrorRetryListener listener) {
        stateView.setErrorListener(listener);
    }

    public void setPageState(int state) {
        stateView.setPageState(state);
    }

    public void setRefreshing(boolean isRefreshing) {
        refreshLayout.setRefreshing(isRefreshing);
    }
}
