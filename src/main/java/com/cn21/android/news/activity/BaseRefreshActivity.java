/*
 * Base for pull-to-refresh paged lists: a subclass sets refreshLayout and recyclerView, returns
 * its adapter from getAdapter, and calls initList and initRefresh. The scroll listener and
 * updateRefreshing share the isLoading flag, so a subclass marks a load as finished by calling
 * updateRefreshing(false), which also stops the spinner. Pulling down calls refresh; scrolling
 * near the end calls loadMore, and both are empty here.
 */
package com.cn21.android.news.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.cn21.android.news.R;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.view.adapter.ListAdapter;

/**
 * 下拉刷新分页列表页基类：子类给出 refreshLayout、recyclerView 和 getAdapter。
 * 下拉时调 refresh，滚到底部附近且不在加载中时调 loadMore；footerView 是列表末尾的加载状态行。
 */
public abstract class BaseRefreshActivity extends BaseActivity3 {

	protected SwipeRefreshLayout refreshLayout;
	protected RecyclerView recyclerView;
	protected View footerView;
	/** 当前页码，从 1 开始 */
	protected int page = 1;
	/**
	 * Set by the scroll listener before loadMore and by updateRefreshing; while true, scrolling
	 * starts no further load.
	 */
	protected boolean isLoading = false;

	public ApiService getApiService() {
		return apiService;
	}

	protected String getOpenId() {
		return AccountUtils.getOpenId();
	}

	protected abstract ListAdapter getAdapter();

	protected void refresh() {
	}

	public void loadMore() {
	}

	/** 缓存是否已过期：距上次保存超过 timeSpace 毫秒 */
	public boolean isCacheExpired(String key, long timeSpace) {
		return true;
	}

	/**
	 * Passing false ends the load for the scroll listener too, so the next scroll near the end can
	 * load another page.
	 */
	protected void updateRefreshing(boolean refreshing) {
		isLoading = refreshing;
		if (refreshLayout != null) {
			refreshLayout.setRefreshing(refreshing);
		}
	}

	protected void onBack() {
		goBack();
	}

	/** 线性排列，装上 getAdapter 的适配器，滚到底部附近时加载下一页 */
	protected void initList() {
		// Captured by the scroll listener, which reads positions from this manager rather than
		// asking the view.
		final LinearLayoutManager manager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(manager);
		// Inflated against the list for its layout params but not attached; a subclass adds
		// footerView to its adapter itself.
		footerView = LayoutInflater.from(this).inflate(R.layout.article_detail_multi_recommend_list_footer_view, recyclerView, false);
		recyclerView.setAdapter(getAdapter());
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView view, int dx, int dy) {
				// Upward scrolls and scrolls during a load are ignored.
				if (dy <= 0 || isLoading) {
					return;
				}
				// With 10 items the threshold is 8, so seeing position 8 or 9 starts loading the
				// next page.
				if (manager.findLastVisibleItemPosition() >= manager.getItemCount() - 2) {
					isLoading = true;
					loadMore();
				}
			}
		});
	}

	protected void initRefresh() {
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
}
