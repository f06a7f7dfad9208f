package com.cn21.android.news.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cn21.android.news.model.PublishResultEntity;
import com.cn21.android.news.utils.ToastUtils;

/**
 * 主界面的首页（tab 0）。发布/转发结果由 MainActivity 转交到 onPublishResult。
 */
public class MainFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(getActivity());
	}

	public void onPublishResult(PublishResultEntity resultEntity) {
		if (getActivity() == null || resultEntity == null) {
			return;
		}
		ToastUtils.show(getActivity(), resultEntity.ret > 0 ? "发布成功" : "发布失败");
	}
}
