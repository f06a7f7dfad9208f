/*
 * Base class for screens that page data into a vertical RecyclerView. Subclasses supply the
 * adapter and the first-page and next-page loads; this class wires the layout, the divider,
 * scroll-triggered paging, the footer retry and swipe-to-refresh. One loading flag gates every
 * trigger, and each trigger sets it to true before calling a load method. Nothing here clears the
 * flag, so subclasses must call setLoading(false) when a load ends. setupRecyclerView has to run
 * before addScrollLoadListener and setupSwipeRefresh, because both need the adapter it creates.
 */
package com.cn21.android.news.manage;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.BaseCardAdapter;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.view.decoration.SpacingDividerDecoration;

public abstract class BaseRecyclerList extends BaseManager {
    protected static final String TAG = BaseRecyclerList.class.getSimpleName();
    /**
     * context and mContext always hold the same object passed to the constructor.
     */
    protected Context context;
    protected Context mContext;
    /**
     * Created once per instance through ApiClient for subclasses to issue requests.
     */
    protected ApiService apiService;

    /**
     * Read only by the footer retry, which repeats the first-page load while it is 1 and the
     * next-page load otherwise.
     */
    protected int page = 1;
    /**
     * 是否正在加载
     */
    private boolean loading;
    private BaseCardAdapter adapter;
    private RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;

    public BaseRecyclerList(Context context) {
        this.context = context;
        this.mContext = context;
        this.apiService = ApiClient.createService(ApiService.class);
    }

    /**
     * Creates the adapter through createAdapter and keeps the layout manager, which the scroll
     * listener later uses to measure position.
     */
    public void setupRecyclerView(RecyclerView recyclerView) {
        adapter = createAdapter();
        this.recyclerView = recyclerView;
        this.recyclerView.setScrollbarFadingEnabled(true);

        layoutManager = new LinearLayoutManager(context);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.addItemDecoration(new SpacingDividerDecoration(context));
    }

    public abstract BaseCardAdapter createAdapter();

    public abstract void loadFirstPage();

    public abstract void loadNextPage();

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Footer tags 1 and 3 both mean retry; any other tag is ignored. The tag must hold an Integer,
     * since it is unboxed by the cast.
     */
    public BaseCardAdapter.OnItemClickListener footerClickListener = new BaseCardAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // 底部视图的标签为1或3时重新加载
            switch ((int) view.getTag()) {
                case 1:
                case 3:
                    if (!NetworkUtil.isNetworkAvailable(context)) {
                        ToastUtils.showShortToast(context, context.getString(R.string.net_not_available));
                    } else if (loading) {
                        ToastUtils.showShortToast(context, "请稍后重试");
                    } else {
                        // The footer is reset to state 0 before the load starts. The flag is then
                        // set so scroll and refresh triggers stay idle until the load finishes.
                        adapter.setFooterState(0);
                        loading = true;
                        if (page == 1) {
                            loadFirstPage();
                        } else {
                            loadNextPage();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Throws if setupRecyclerView has not run yet, since both the view and the adapter are needed.
     */
    protected void addScrollLoadListener() {
        if (recyclerView == null) {
            throw new IllegalArgumentException("RecyclerView uninitialized");
        }
        if (adapter == null) {
            throw new IllegalArgumentException("Adapter is not created");
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only a positive dy (content moving up as the user drags toward the end) can
                // trigger paging.
                if (dy > 0) { // 向上滑动
                    // Despite its name, this variable holds the last visible position, not a
                    // count.
                    int totalItemCount = layoutManager.findLastVisibleItemPosition(); // 获取加载完后的可见尾部
                    int layoutCount = layoutManager.getItemCount(); // 总共的Item数量
                    if (adapter.canLoadMore()) {
                        // Loading starts five items before the end. For example, with 30 items the
                        // threshold is 25, so the next page is requested once position 25 becomes
                        // visible.
                        layoutCount -= 5;
                        if (totalItemCount >= layoutCount) { //可见尾部的position大于总数量
                            if (!NetworkUtil.isNetworkAvailable(context)) {
                                // Offline, the footer is put in state 1, which the footer click
                                // listener treats as retryable.
                                adapter.setFooterState(1);
                            } else {
                                if (!isLoading()) {
                                    loading = true;
                                    loadNextPage();
                                } else {
                                    Log.d(TAG, "ignore manually update!");
                                }
                            }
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
     * Throws if the layout is null or the adapter has not been created by setupRecyclerView.
     */
    public void setupSwipeRefresh(SwipeRefreshLayout swipeRefresh) {
        if (swipeRefresh == null) {
            throw new IllegalArgumentException("SwipeRefreshLayout uninitialized");
        }
        if (adapter == null) {
            throw new IllegalArgumentException("Adapter is not created");
        }

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull while a load is running is only logged, so refresh never overlaps a page
                // load.
                if (!isLoading()) {
                    setLoading(true);
                    loadFirstPage();
                } else {
                    Log.d(TAG, "ignore manually update!");
                }
            }
        });
    }
}
