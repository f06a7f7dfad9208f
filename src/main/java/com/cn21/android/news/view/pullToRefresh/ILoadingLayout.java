/*
 * Contract for a pull-to-refresh header or footer: it reacts to pull distance, tracks a State, and
 * reports its full size so it can be hidden.
 */
package com.cn21.android.news.view.pullToRefresh;

public interface ILoadingLayout {

	// 下拉持续的距离，头部会同时变化
	public void onPull(float scale);

	public void setState(final State aState);

	public State getState();
	
	// 获取HeadLayout的高度，在Header中包含padding,这样的话才能完全隐藏起来
	public int getContentSize();
	
	enum State {

		NONE, // 默认状态
		RESET, // 重置，恢复到正常状态
		PULL_TO_REFRESH, // 正拉向下拉刷新
		RELEASE_TO_REFRESH, // 释放刷新，可以刷新的状态
		REFRESHING, // 刷新中
		@Deprecated
		LOADING, // 刷新中
		NO_MORE_DATA;//没有更多的数据
	}
}
