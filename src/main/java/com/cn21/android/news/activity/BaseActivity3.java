/*
 * Creates one ApiService in onCreate and shares it through several field names, and provides
 * loading, toast and animated-close helpers that subclasses call under many aliases. Loading state
 * shows on loadingView when one is set, and otherwise on a ProgressDialog made lazily and
 * dismissed in onDestroy.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.utils.ToastUtils;

/**
 * 页面基类：接口服务、加载中提示、提示条和带动画的返回。
 * 子类把加载中的视图赋给 loadingView 时，加载中提示显示在这个视图上，否则用进度对话框。
 */
public class BaseActivity3 extends AppCompatActivity {

	/**
	 * Evaluated during construction, but getClass() returns the runtime subclass, so every tag
	 * here is the concrete page's simple name.
	 */
	protected String logTag = getClass().getSimpleName();
	protected String tag = logTag;
	/** 关注操作的来源，即当前页面 */
	public String followSource = logTag;
	/** 请求的来源标识，即当前页面 */
	public String requestTag = logTag;

	protected ApiService apiService;
	protected ApiService api;
	/** 同一接口，供以 ApiService.xxx(...) 调用的页面使用 */
	protected ApiService ApiService;
	protected ApiService activityService;

	protected View loadingView;
	protected View progressWheel;
	protected TextView loadingText;
	protected View blankView;
	protected View titleBar;
	protected TextView titleText;
	protected View headerView;
	protected View placeholderView;
	/** 是否由应用内页面打开（外部链接打开时为 false） */
	protected boolean openedInApp = true;
	/** 页面是否使用 ActionBar */
	protected boolean supportActionBar = true;
	/** 从应用内正常打开（不是从通知打开） */
	protected boolean normalEntry = true;

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All four fields hold this same instance, and they are null until onCreate runs.
		apiService = ApiClient.createService(ApiService.class);
		api = apiService;
		ApiService = apiService;
		activityService = apiService;
	}

	public ApiService getApiService() {
		return apiService;
	}

	protected void showLoading() {
		showLoading(null);
	}

	public void showLoading(String text) {
		if (loadingView != null) {
			// A null text keeps whatever loadingText showed before.
			if (loadingText != null && text != null) {
				loadingText.setText(text);
			}
			loadingView.setVisibility(View.VISIBLE);
			return;
		}
		// Created once and reused; it is cancelable, so the back key dismisses it.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
		}
		progressDialog.setMessage(text);
		progressDialog.show();
	}

	public void hideLoading() {
		// Both are hidden independently, so either way of showing is undone.
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void showToast(String text) {
		ToastUtils.show(this, text);
	}

	public void showMessage(String text) {
		showToast(text);
	}

	public void showNoNetwork() {
		ToastUtils.show(this, getString(R.string.network_invalidate_message));
	}

	public void showNetworkError() {
		showNoNetwork();
	}

	protected void goBack() {
		finishWithTransition();
	}

	/** 关闭页面，向右滑出 */
	public void finishWithTransition() {
		finish();
		// Called right after finish so the animation applies to this close: this page slides out
		// to the right while the page beneath stays still.
		overridePendingTransition(R.anim.activity_notmove, R.anim.push_right_out);
	}

	protected void closePage() {
		finishWithTransition();
	}

	protected void closeActivity() {
		finishWithTransition();
	}

	protected void finishPage() {
		finishWithTransition();
	}

	protected void exitWithAnimation() {
		finishWithTransition();
	}

	protected void finishActivity() {
		finishWithTransition();
	}

	protected void showProgress() {
		showLoading(null);
	}

	protected void hideProgress() {
		hideLoading();
	}

	/** key 下记的时间（毫秒）距今已超过 milliseconds */
	/** 关闭页面，不带返回结果 */
	protected void finishWithoutExtras() {
		finishWithTransition();
	}

	public void showLoadingDialog() {
		showLoading();
	}

	public void dismissLoadingDialog() {
		hideLoading();
	}

	protected boolean isExpired(String key, long milliseconds) {
		// Reads the time stored under key, 0 when absent, and leaves the comparison to
		// TimeUtils.isExpired.
		return com.cn21.android.news.utils.TimeUtils.isExpired(
				com.cn21.android.news.utils.PrefsUtils.getLong(key, 0L), milliseconds);
	}

	/** 沉浸式状态栏 */
	public void initWindowStyle(Activity activity) {
		// FLAG_TRANSLUCENT_STATUS exists from KitKat on; older versions keep the default status
		// bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	public void initActivity(Activity activity) {
		initWindowStyle(activity);
	}

	@Override
	protected void onDestroy() {
		// Dismissed before destruction so the dialog's window is not left attached to a finished
		// activity.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
}
