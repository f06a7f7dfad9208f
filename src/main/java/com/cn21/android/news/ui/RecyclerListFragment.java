/*
 * Base activity for paged RecyclerView lists. setupRecyclerView wires a vertical
 * LinearLayoutManager and the subclass adapter. addLoadMoreListener calls loadNextPage when a
 * downward scroll reaches the last item, and setupRefresh calls loadFirstPage on a
 * pull-to-refresh. One shared loading flag guards scroll, refresh and footer retry, so only one
 * load starts at a time. Nothing here sets it back to false, so subclasses must call
 * setLoading(false) after each load. setupRecyclerView has to run first, because the other two
 * throw until the adapter exists.
 */
package com.cn21.android.news.ui;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.BaseCardAdapter;
import com.cn21.android.news.base.BaseActivity;
import com.cn21.android.news.utils.NetworkUtil;

/**
 * 基于 RecyclerView 的列表页基类
 */

public abstract class RecyclerListFragment extends BaseActivity {
    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    protected LinearLayoutManager layoutManager;
    protected boolean loading;
    /**
     * Starts at 1, and the retry listener treats page 1 as meaning the first page itself still has
     * to load; subclasses advance it.
     */
    protected int page = 1;
    private BaseCardAdapter adapter;

    /**
     * 创建相应的 Adapter
     *
     * @return @BaseCardAdapter
     */
    protected abstract BaseCardAdapter createAdapter();

    /**
     * 加载首页数据，子类需手动操作page变量
     */
    protected abstract void loadFirstPage();

    /**
     * 加载下一页数据，子类需手动操作page变量
     */
    protected abstract void loadNextPage();

    /**
     * 初始化 RecyclerView,若需自定义则覆写该方法
     */
    public void setupRecyclerView() {
        // Subclasses must assign recyclerView, for example from their layout, before calling this.
        if(recyclerView == null)
            throw new IllegalArgumentException("RecyclerView uninitialized");

        recyclerView.setScrollbarFadingEnabled(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // Kept in a field so the scroll and retry listeners read load-more and footer state from
        // the same adapter instance.
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
    }

    public boolean getLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * 添加滚动到底部加载更多的监听事件;
     * 调用该方法前需确保recyclerView,adapter引用已创建,layoutManager已赋值
     */
    protected void addLoadMoreListener() {
        if(recyclerView == null)
            throw new IllegalArgumentException("RecyclerView uninitialized");

        if(adapter == null )
            throw new IllegalArgumentException("The adapter did not create");

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls (dy > 0) can trigger paging; upward scrolls and passes
                // with dy 0 are ignored.
                if (dy > 0) {
                    // scrolling to the bottom
                    int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    int lastPosition = layoutManager.getItemCount() - 1;

                    // With 20 items lastPosition is 19, so once item 19 is visible a load is
                    // attempted, provided the adapter allows loading more.
                    if (adapter.isLoadMoreEnabled() && lastVisiblePosition >= lastPosition) {
                        if(!NetworkUtil.isNetworkAvailable(RecyclerListFragment.this)) {
                            // Without network the footer is set to status 1 and the return skips
                            // the load, leaving the loading flag untouched.
                            adapter.setFooterStatus(1);
                            return;
                        }

                        // Without this check, each scroll event near the bottom would fire another
                        // loadNextPage for the same page.
                        if(!getLoading()) {
                            loading = true;
                            loadNextPage();
                        }else {
                            Log.d(TAG, "ignore manually update!");
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

        });
    }

    /**
     * 列表加载错误时显示的footer重试按钮的点击事件
     */
    public BaseCardAdapter.OnItemClickListener retryListener = new BaseCardAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(View view, int position) {
            // The tapped footer view's tag holds its status; only 1 and 3 start a retry, and any
            // other value does nothing.
            Integer value = (Integer)view.getTag();
            switch (value) {
                case 1:
                case 3:
                    if(!NetworkUtil.isNetworkAvailable(RecyclerListFragment.this)) {
                        showShortToast(getString(R.string.net_not_available));
                        return;
                    }
                    // A tap during a running load only shows a toast and starts nothing.
                    if(loading)
                        showShortToast("请稍后重试");
                    else {
                        // The footer goes back to status 0 before the retried load starts.
                        adapter.setFooterStatus(0);
                        loading = true;
                        // If page is still 1, the first page itself failed, so that page is
                        // reloaded; otherwise the next page is retried.
                        if(page == 1)
                            loadFirstPage();
                        else
                            loadNextPage();
                    }
                    break;
            }
        }
    };

    /**
     * 初始化RefreshLayout,需在{@link #setupRecyclerView()}方法后使用
     */
    public void setupRefresh() {
        if(refreshLayout == null)
            throw new IllegalArgumentException("SwipeRefreshLayout uninitialized");

        if(adapter == null )
            throw new IllegalArgumentException("The adapter did not create");

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull during a running load is only logged, so a refresh never starts alongside
                // a page load.
                if(!loading) {
                    loading = true;
                    loadFirstPage();
                }else {
                    Log.d(TAG, "ignore manually update!");
                }
            }
        });
    }
}
