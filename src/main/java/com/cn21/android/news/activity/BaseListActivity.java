/*
 * Base for paged list pages: a subclass sets recyclerView and refreshLayout, supplies an adapter
 * through createAdapter, and calls one of the init methods. Pull-to-refresh goes through refresh
 * to onRefresh, and a scroll listener calls loadMore (then onLoadMore) when the last rows come
 * into view. The loading flag blocks further load-more calls until the subclass clears it with
 * setLoading(false). Several init method names lead to the same listener setup, and a guard makes
 * sure only one scroll listener is ever added.
 */
package com.cn21.android.news.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.view.recycler.ListAdapter;

/**
 * 分页列表页基类：子类给出 recyclerView、refreshLayout 和 createAdapter；
 * 下拉刷新调 refresh（默认转到 onRefresh），滚到底部附近且不在加载中时调 loadMore（默认转到 onLoadMore）。
 */
public class BaseListActivity extends BaseActivity3 {

	protected Context context;
	protected RecyclerView recyclerView;
	protected SwipeRefreshLayout refreshLayout;
	protected View listContainer;
	/**
	 * Both page counters start at 1; this class never changes them, so subclasses keep them up to
	 * date.
	 */
	protected int pageNo = 1;
	protected int pageNum = 1;
	/**
	 * The two flags hold the same value whenever setLoading is used; the scroll listener reads
	 * only loading.
	 */
	protected boolean loading = false;
	protected boolean isLoading = false;
	protected int headerPadding = 0;
	protected boolean isHideFollowView = false;

	/**
	 * Set by the first initLoadMoreListener call, so later calls through initLoadMore,
	 * initPagination and the other aliases add no second listener.
	 */
	private boolean loadMoreListenerAdded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
	}

	public ApiService getApiService() {
		return apiService;
	}

	protected ListAdapter createAdapter() {
		return null;
	}

	/** 子类可改写：默认用 createAdapter 的适配器 */
	protected ListAdapter newAdapter() {
		return createAdapter();
	}

	protected void refresh() {
		onRefresh();
	}

	protected void loadMore() {
		onLoadMore();
	}

	protected void onRefresh() {
	}

	protected void onLoadMore() {
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
		this.isLoading = loading;
	}

	/** 线性排列，装上 createAdapter 给出的适配器 */
	protected void initAdapter() {
		// A layout manager the subclass already set is kept; a vertical linear one is only added
		// when none exists.
		if (recyclerView.getLayoutManager() == null) {
			recyclerView.setLayoutManager(new LinearLayoutManager(this));
		}
		// createAdapter is called again on each initAdapter, so initList and initSwipeRefresh
		// together would build and set two adapters; a null adapter leaves the list without one.
		ListAdapter adapter = createAdapter();
		if (adapter != null) {
			recyclerView.setAdapter(adapter);
		}
	}

	protected void initList() {
		initAdapter();
	}

	protected void initRefreshListener() {
		if (refreshLayout == null) {
			return;
		}
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});
	}

	/** 装上 createAdapter 的适配器并接上下拉刷新（之后子类才能给适配器加头部） */
	protected void initSwipeRefresh() {
		initAdapter();
		initRefreshListener();
	}

	protected void initLoadMoreListener() {
		// Without a recyclerView this returns before setting the guard, so a later call can still
		// add the listener.
		if (loadMoreListenerAdded || recyclerView == null) {
			return;
		}
		loadMoreListenerAdded = true;
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView view, int dx, int dy) {
				// Upward scrolls (dy <= 0), scrolls while a load is running, and layout managers
				// that are not linear never trigger a load.
				if (dy <= 0 || loading || !(view.getLayoutManager() instanceof LinearLayoutManager)) {
					return;
				}
				LinearLayoutManager manager = (LinearLayoutManager) view.getLayoutManager();
				// With 20 items the threshold is 18, so the load starts as soon as position 18
				// (the second-to-last row) is visible.
				if (manager.findLastVisibleItemPosition() >= manager.getItemCount() - 2) {
					// The flag is set before loadMore so the following scroll events return early;
					// it stays true until the subclass calls setLoading(false).
					setLoading(true);
					loadMore();
				}
			}
		});
	}

	protected void initLoadMore() {
		initLoadMoreListener();
	}

	protected void initRecyclerListeners() {
		initLoadMoreListener();
	}

	protected void initPagination() {
		initLoadMoreListener();
	}

	protected void initListeners() {
		initRefreshListener();
		initLoadMoreListener();
	}

	/** 关闭页面 */
	public void exit() {
		finishWithTransition();
	}

	/** 子类读取启动参数 */
	protected void parseIntent() {
	}

	/** 页面初始化完成后的处理 */
	protected void onInitFinished() {
	}
}
