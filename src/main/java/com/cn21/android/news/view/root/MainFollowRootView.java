/*
 * Wraps a layout inflated from XML and holds its RecyclerView, SwipeRefreshLayout and
 * CommonStateView, found by id in onFinishInflate. Callers get the list and refresh layout through
 * getters. Error-retry handling, page-state changes and the refresh spinner are forwarded to the
 * matching child. The view must come from a layout containing those ids, since the fields stay
 * null until inflation finishes.
 */
package com.cn21.android.news.view.root;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cn21.android.news.R;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.ErrorRetryListener;

public class MainFollowRootView extends FrameLayout{

    public CommonStateView stateView;//状态切换视图

    private SwipeRefreshLayout swipeRefreshLayout;//全局刷新


    private RecyclerView recyclerView;

    private Context context;

    public MainFollowRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only after inflation completes, so lookups happen here rather than in the
        // constructor.
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        stateView = (CommonStateView) findViewById(R.id.state_view);
    }

    public RecyclerView getRecyclerView(){
        return recyclerView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }


    /**
     * Calling this before inflation finishes fails, because stateView is still null then.
     */
    public void setErrorListener(ErrorRetryListener listener){
        stateView.setErrorListener(listener);
    }


    public void setPageState(int type) {
        stateView.setPageState(type);
    }

    public void setRefreshing(boolean isRefresh){
        swipeRefreshLayout.setRefreshing(isRefresh);
    }

}
