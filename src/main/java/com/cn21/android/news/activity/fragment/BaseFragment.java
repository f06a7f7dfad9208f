/*
 * Subclasses assign LoadingMask and loadingFail from their layout. The three tip methods then
 * switch these views so that at most one of them is visible. Tasks given to addAutoCancel are
 * collected in an AutoCancelController that is cleaned in onDestroy. initSlidingMenuMode and
 * changeColor are empty hooks.
 */
package com.cn21.android.news.activity.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;

import com.cn21.android.news.base.AutoCancelController;
import com.cn21.android.news.base.task.ClientTaskBase;

/**
 * 主界面各页面的 Fragment 基类：加载中/加载失败提示、随页面销毁自动取消的任务、
 * 侧滑菜单模式、日夜间配色，以及页面被选中时的回调
 */
public class BaseFragment extends Fragment {

	/**
	 * 页面被选中（切换到该页）
	 */
	public interface FragmentSelectedListener {
		void OnFragmentSelected();
	}

	/**
	 * 标识加载进度条，由子类从布局中取得
	 */
	protected RelativeLayout LoadingMask = null;
	/**
	 * 标识加载失败重试，由子类从布局中取得
	 */
	protected RelativeLayout loadingFail;

	private FragmentSelectedListener mFragmentSelectedListener;
	/**
	 * There is one controller per fragment instance, and it collects tasks until onDestroy.
	 */
	private AutoCancelController mAutoCancelController = new AutoCancelController();

	public void setFragmentSelectedListener(FragmentSelectedListener listener) {
		mFragmentSelectedListener = listener;
	}

	/**
	 * 通知页面已被选中
	 */
	public void selected(boolean isSelected) {
		// A false argument is ignored, and nothing happens until a listener has been set.
		if (isSelected && mFragmentSelectedListener != null) {
			mFragmentSelectedListener.OnFragmentSelected();
		}
	}

	/**
	 * 页面销毁时自动取消的任务
	 */
	public void addAutoCancel(ClientTaskBase task) {
		mAutoCancelController.add(task);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The controller is cleaned after super.onDestroy, so tasks added at any time up to
		// destruction are handled.
		mAutoCancelController.clean();
	}

	/**
	 * 按当前页面设置侧滑菜单可滑出的方向，子类覆盖
	 */
	public void initSlidingMenuMode() {
	}

	/**
	 * 切换日间/夜间配色，子类覆盖
	 */
	public void changeColor(int mode) {
	}

	/**
	 * 显示加载中提示
	 */
	protected void showLoadingMask() {
		// Both views must already be assigned by the subclass before any of the three tip methods
		// is called.
		LoadingMask.setVisibility(View.VISIBLE);
		loadingFail.setVisibility(View.GONE);
	}

	/**
	 * 显示加载失败提示
	 */
	protected void showLoadingFail() {
		loadingFail.setVisibility(View.VISIBLE);
		LoadingMask.setVisibility(View.GONE);
	}

	/**
	 * 隐藏加载提示
	 */
	protected void hideLoadingTip() {
		LoadingMask.setVisibility(View.GONE);
		loadingFail.setVisibility(View.GONE);
	}
}
