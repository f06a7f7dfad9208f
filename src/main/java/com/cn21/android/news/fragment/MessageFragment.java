/*
 * A frame that holds one message category child at a time. The requested index is stored first and
 * applied once the activity exists. switchTab records the index and, when a view exists, replaces
 * the child with a MessageCategoryFragment for that index, unless a child tagged for that index is
 * already there.
 */
package com.cn21.android.news.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cn21.android.news.ui.message.category.MessageCategoryFragment;

/**
 * 主界面的消息页（tab 2）。参数 "tabIndex" 为要打开的子页，switchTab 切换子页。
 */
public class MessageFragment extends Fragment {
	/**
	 * Remembers the index so a switchTab call made before the view exists takes effect in
	 * onActivityCreated.
	 */
	private int tabIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			tabIndex = getArguments().getInt("tabIndex", 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout layout = new FrameLayout(getActivity());
		// The container needs an id so the child transaction can replace into it.
		layout.setId(View.generateViewId());
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		switchTab(tabIndex);
	}

	public void switchTab(int index) {
		tabIndex = index;
		// Without a view only the index is recorded.
		if (getView() == null) {
			return;
		}
		String tag = "message_tab_" + index;
		// The tag is per index, so asking for the index already shown adds no new transaction.
		if (getChildFragmentManager().findFragmentByTag(tag) != null) {
			return;
		}
		Bundle args = new Bundle();
		args.putInt("tabIndex", index);
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.replace(getView().getId(), Fragment.instantiate(getActivity(), MessageCategoryFragment.class.getName(), args), tag);
		// Allows committing after state was saved; such a change can be lost if the activity is
		// restored.
		transaction.commitAllowingStateLoss();
	}
}
