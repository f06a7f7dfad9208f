/*
 * A login prompt built in code: a centred TextView showing the login title. Tapping it starts
 * login through LoginUtils, and this fragment does nothing when the user returns.
 */
package com.cn21.android.news.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.utils.LoginUtils;

/**
 * 发布页未登录时的占位页：点一下去登录，登录成功后由 PublishDetailActivity 换成发布页。
 */
public class PlaceholderFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView loginView = new TextView(getActivity());
		loginView.setGravity(Gravity.CENTER);
		loginView.setText(R.string.login_title);
		loginView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginUtils.startLogin(getActivity(), 0, false);
			}
		});
		return loginView;
	}
}
