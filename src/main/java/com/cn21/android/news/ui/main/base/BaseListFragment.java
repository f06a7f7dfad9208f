/*
 * Provides a base Fragment for list screens: once the activity exists it stores the context and
 * builds the API service, forwards hidden, resume and pause events to UEDAgent, and offers toast
 * and progress-dialog helpers. Subclasses assign mSwipeRefreshLayout, mRecyclerView and
 * mLayoutManager before calling setOnRefreshListener or setLoadMoreListener, which throw if they
 * are null. Pull-to-refresh calls loadFirstPageData only while isLoading is false and then calls
 * loadRefresh, while RecyclerView scrolling near the end calls loadMore while mIsCanLoadMore is
 * true. The load hooks are empty here, and nothing in this class clears isLoading.
 */
package com.cn21.android.news.ui.main.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.cn21.android.news.R;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.utils.PrefsHelper;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.ued.apm.util.UEDAgent;

/**
 * Implements AbsListView.OnScrollListener so a ListView can use onScrollStateChanged for paging;
 * RecyclerView paging goes through setLoadMoreListener instead.
 */
public class BaseListFragment extends Fragment implements AbsListView.OnScrollListener {

	protected Context mContext;
	public SwipeRefreshLayout mSwipeRefreshLayout;
	public CommonStateView mStateView;
	protected ApiService mNewsApi;

	protected RecyclerView mRecyclerView;
	protected LinearLayoutManager mLayoutManager;

	protected ProgressDialog progressDialog;

	/**
	 * Starts true and is changed only through setCanLoadMore; only the RecyclerView listener reads
	 * it.
	 */
	private boolean mIsCanLoadMore = true;
	private boolean mIsCanLoadRefresh = true;

	/**
	 * Set true by the refresh listener before loadFirstPageData; while it stays true, later
	 * pull-to-refresh gestures skip the first-page load.
	 */
	protected boolean isLoading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both fields stay null until this callback runs, so subclass code must not use them in
		// onCreate or onCreateView.
		mContext = getActivity();
		mNewsApi = ApiClient.createService(ApiService.class);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		UEDAgent.uxOnHiddenChanged(this, hidden);
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onResume() {
		UEDAgent.uxOnFragmentResume(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		UEDAgent.uxOnFragmentPause(this);
		super.onPause();
	}

	public void showLongToast(String str) {
		ToastUtils.showLongToast(getActivity(), str);
	}

	public void showShortToast(String str) {
		ToastUtils.showShortToast(getActivity(), str);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Runs on every scroll state change, not only when scrolling stops. With 20 adapter items,
		// a last visible position of 19 reaches index 19 and calls loadMoreData. This path does
		// not consult mIsCanLoadMore.
		int lastVisiblePosition = view.getLastVisiblePosition();
		if (view.getAdapter() != null) {
			if (lastVisiblePosition >= view.getAdapter().getCount() - 1) {
				loadMoreData();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	protected void loadMoreData() {

	}

	protected void loadFirstPageData() {

	}

	protected void showLoadingProgress() {
		showLoadingProgress("");
	}

	protected void showLoadingProgress(String msg) {
		// Each call dismisses any dialog still showing, then builds a new one into progressDialog.
		// A null or empty msg falls back to the common_waiting
		// string.
		dismissLoadingProgress();
		progressDialog = new ProgressDialog(getActivity());
		if (!TextUtils.isEmpty(msg)) {
			progressDialog.setMessage(msg);
		} else {
			progressDialog.setMessage(getResources().getString(R.string.common_waiting));
		}
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(true);
		progressDialog.setIndeterminate(true);
		progressDialog.show();
	}

	protected void dismissLoadingProgress() {
		// The null check covers calls made before any dialog was created.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 初始化下拉刷新mSwipeRefresh状态
	 */
	public void setOnRefreshListener() {
		if (mSwipeRefreshLayout == null) {
			throw new IllegalArgumentException("SwipeRefreshLayout uninitialized");
		}
		/*
		 * 设置下拉刷新时的颜色值,颜色值需要定义在xml中
		 */
		mSwipeRefreshLayout.setColorSchemeResources(R.color.common_f1);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The flag is set before the load starts, so a second pull while a load is still
				// running does not start another first-page load.
				if (!isLoading) {
					isLoading = true;
					loadFirstPageData();
				}
				// Runs on every refresh gesture, including those where the first-page load was
				// skipped.
				loadRefresh();
			}
		});
	}

	/**
	 * 判断是否需要更新
	 */
	public boolean isNeedToUpdate(String type, long delayTime) {
		// A missing key reads as 0, so a type that was never saved counts as expired for any
		// delayTime below the current epoch milliseconds. With a stored value of 1000, a current
		// time of 61000 and a delayTime of 60000, the difference equals delayTime and the method
		// returns false; the difference must be strictly greater.
		long endTime = PrefsHelper.getLong(type, 0);
		long currentTime = System.currentTimeMillis();
		if (currentTime - endTime > delayTime) {
			return true;
		} else {
			return false;
		}
	}

	protected void loadMore() {
		//这里放空,方便自定义实现
	}

	protected void loadRefresh() {
		//这里放空,方便自定义实现
	}

	protected void setCanLoadMore(boolean canLoadMore) {
		mIsCanLoadMore = canLoadMore;
	}

	protected boolean isCanLoadMore() {
		return mIsCanLoadMore;
	}

	public boolean setCanLoadRefresh() {
		return mIsCanLoadRefresh;
	}

	public boolean isCanLoadRefresh() {
		return mIsCanLoadRefresh;
	}

	/**
	 * 设置加载更多监听
	 */
	protected void setLoadMoreListener() {
		if (mRecyclerView == null) {
			throw new IllegalArgumentException("RecyclerView uninitialized");
		}
		if (mLayoutManager == null) {
			throw new IllegalArgumentException("LayoutManager uninitialized");
		}
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// The threshold is the second-to-last item: with 20 items, a last visible position
				// of 18 triggers. The check runs on every onScrolled event, so loadMore can be
				// called several times while the list stays near the end.
				if ((mLayoutManager.findLastVisibleItemPosition() >= mLayoutManager.getItemCount() - 2) && isCanLoadMore()) {
					loadMore();
				}
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}
		});
	}
}
