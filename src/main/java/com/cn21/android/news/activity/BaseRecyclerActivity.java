/*
 * Routes the load-more hook to refresh, which subclasses override to fetch the next page, and
 * closes the page through onBack.
 */
package com.cn21.android.news.activity;

/**
 * 列表页基类：滚到底部附近时调 refresh（子类覆盖，取下一页）；onBack 关闭页面。
 */
public class BaseRecyclerActivity extends BaseActivity2 {

	@Override
	protected void onLoadMore() {
		refresh();
	}

	protected void refresh() {
	}

	protected void onBack() {
		finishWithTransition();
	}
}
