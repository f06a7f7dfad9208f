/*
 * Drives the left drawer menu: six LeftMenuItemView rows are labeled from the column_list string
 * array. A tap highlights the tapped row, logs an analytics event through UmsAgent and reports the
 * row's index to the host activity through OnLeftMenuClick. Row 0 is highlighted once the activity
 * is created.
 */
package com.cn21.android.news.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cn21.android.news.R;
import com.cn21.android.news.activity.inter.OnLeftMenuClick;
import com.cn21.android.news.view.LeftMenuItemView;
import com.wbtech.ums.UmsAgent;

public class LeftContainerFragment extends DrawerChildViewFragment {
	private static final String TAG = LeftContainerFragment.class.getSimpleName();
	/**
	 * Indexes 0 to 5 match both the labels taken from column_list and the positions passed to
	 * onLeftMenuClicked.
	 */
	private LeftMenuItemView[] items = new LeftMenuItemView[6];
	private OnLeftMenuClick clickListener;
	private Context mContext;
	private String[] columnArray;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement OnLeftMenuClick; if it doesn't, attaching fails with a
		// ClassCastException that names the activity.
		try {
			clickListener = (OnLeftMenuClick) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnLeftMenuClick");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.left_menu_content, null);
		initView(v);
		mContext = getActivity();
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 默认选中新闻
		onTabChanged(0);
	}

	/**
	 * No container view is supplied here; the fragment's view comes from onCreateView.
	 */
	@Override
	protected ViewGroup createContainerView(LayoutInflater inflater) {
		return null;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initView(View v) {
		// column_list must hold at least six entries, or the label lookups below throw.
		columnArray = getResources().getStringArray(R.array.column_list);
		items[0] = (LeftMenuItemView) v.findViewById(R.id.left_item_news);
		items[1] = (LeftMenuItemView) v.findViewById(R.id.left_item_complaint);
		items[2] = (LeftMenuItemView) v.findViewById(R.id.left_item_subscription);
		items[3] = (LeftMenuItemView) v.findViewById(R.id.left_item_picture);
		items[4] = (LeftMenuItemView) v.findViewById(R.id.left_item_location);
		items[5] = (LeftMenuItemView) v.findViewById(R.id.left_item_club);
		items[0].setOnClickListener(menuClicker);
		items[1].setOnClickListener(menuClicker);
		items[2].setOnClickListener(menuClicker);
		items[3].setOnClickListener(menuClicker);
		items[4].setOnClickListener(menuClicker);
		items[5].setOnClickListener(menuClicker);
		items[0].setText(columnArray[0]);
		items[1].setText(columnArray[1]);
		items[2].setText(columnArray[2]);
		items[3].setText(columnArray[3]);
		items[4].setText(columnArray[4]);
		items[5].setText(columnArray[5]);
	}

	private View.OnClickListener menuClicker = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// An id that no case matches leaves position at 0, so the host is told the first item
			// was chosen.
			int position = 0;
			switch (v.getId()) {

			case R.id.left_item_news:
				position = 0;
				onTabChanged(position);
				UmsAgent.onEvent(mContext, "TouBan");
				break;
			case R.id.left_item_complaint:
				position = 1;
				onTabChanged(position);
				UmsAgent.onEvent(mContext, "JuTouSu");
				break;
			case R.id.left_item_subscription:
				position = 2;
				onTabChanged(position);
				UmsAgent.onEvent(mContext, "DingYue");
				break;
			case R.id.left_item_picture:
				position = 3;
				onTabChanged(position);
				UmsAgent.onEvent(mContext, "DuTu");
				break;
			case R.id.left_item_location:
				position = 4;
				onTabChanged(position);
				UmsAgent.onEvent(mContext, "BenDi");
				break;
			case R.id.left_item_club:
				position = 5;
				onTabChanged(position);
				UmsAgent.onEvent(mContext, "Club");
				break;
			}
			// The host is notified only after the row is highlighted and the event is logged.
			if(clickListener != null) {
				clickListener.onLeftMenuClicked(position);
			}
		}
	};

	public void onTabChanged(int position) {
		// Out-of-range positions are ignored; otherwise every row is cleared first, so only the
		// chosen row stays highlighted.
		if(position < 0 || position >= items.length) {
			return;
		}
		for(LeftMenuItemView item  : items) {
				item.setUnSelected();
		}	
		items[position].setSelected();
	}
}
