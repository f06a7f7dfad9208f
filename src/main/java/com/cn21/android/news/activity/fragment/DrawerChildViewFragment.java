/*
 * onCreateView returns the subclass's createContainerView result. The container and saved state
 * are not passed on, so the subclass sees only the inflater.
 */
package com.cn21.android.news.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 侧滑主界面中的页面：内容视图由子类的 createContainerView 生成
 */
public abstract class DrawerChildViewFragment extends BaseFragment {

	protected abstract ViewGroup createContainerView(LayoutInflater inflater);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return createContainerView(inflater);
	}
}
