/*
 * Extends BaseActivity3 with scroll-triggered paging, shorter aliases for its loading and toast
 * helpers, and a login check. Subclasses assign recyclerView and layoutManager, then call
 * initLoadMore or one of its aliases; hasMore and loadMoreEnabled gate each trigger.
 */
package com.cn21.android.news.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.LoginUtils;

/**
 * 列表页基类：子类给出 recyclerView 与 layoutManager，滚到底部附近时加载下一页。
 * 加载下一页依次经 onLoadMore、loadMore、loadIfNeeded、loadData，子类覆盖其中之一。
 */
public class BaseActivity2 extends BaseActivity3 {

	/**
	 * Set to this in onCreate, so it is null before super.onCreate has run.
	 */
	protected Context context;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/** 从应用内正常打开（不是从通知或外部链接） */
	protected boolean normalLaunch = true;
	protected boolean swipeBackEnabled = true;

	private boolean loadMoreEnabled = true;
	private boolean hasMore = true;
	private boolean scrollListenerAdded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
	}

	public void setLoadMoreEnabled(boolean enabled) {
		loadMoreEnabled = enabled;
	}

	/**
	 * Alias of setLoadMoreEnabled; both write loadMoreEnabled.
	 */
	public void setCanLoadMore(boolean canLoadMore) {
		loadMoreEnabled = canLoadMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	/** 给 recyclerView 加上滚动到底部附近时加载下一页 */
	protected void initLoadMore() {
		// scrollListenerAdded stops repeat calls from stacking listeners; while recyclerView is
		// still null nothing is added, so a later call can try again.
		if (scrollListenerAdded || recyclerView == null) {
			return;
		}
		scrollListenerAdded = true;
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView view, int dx, int dy) {
				// Only downward scrolls count, and layoutManager must have been set by the
				// subclass.
				if (dy <= 0 || !loadMoreEnabled || !hasMore || layoutManager == null) {
					return;
				}
				// Triggers within the last two items, e.g. with 20 items a last visible index of
				// 18 meets 18 >= 18; it fires on every further downward scroll event until a flag
				// is cleared, so onLoadMore can run several times before a page arrives.
				if (layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 2) {
					onLoadMore();
				}
			}
		});
	}

	protected void setupLoadMore() {
		initLoadMore();
	}

	protected void setUpScrollListener() {
		initLoadMore();
	}

	protected void onLoadMore() {
		loadMore();
	}

	protected void loadMore() {
		loadIfNeeded();
	}

	protected void loadIfNeeded() {
		loadData();
	}

	/**
	 * Empty by default; the last step of the load chain.
	 */
	protected void loadData() {
	}

	protected void onRefresh() {
	}

	public void setFooterVisible(int visibility) {
	}

	protected void loadComments() {
	}

	public void showLoadingDialog() {
		showLoading();
	}

	public void hideLoadingDialog() {
		hideLoading();
	}

	public void showProgressDialog() {
		showLoading();
	}

	public void dismissProgressDialog() {
		hideLoading();
	}

	public void dismissLoadingDialog() {
		hideLoading();
	}

	public void showTip(String text) {
		showToast(text);
	}

	protected String getCurrentOpenId() {
		return AccountUtils.getOpenId();
	}

	protected boolean isLogin() {
		// Requires both the logged-in state and a non-empty open id.
		return LoginUtils.isLoggedIn() && !TextUtils.isEmpty(getCurrentOpenId());
	}
}
