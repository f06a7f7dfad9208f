/*
 * Lists search-history words: setData copies the given strings into the adapter's own list, and
 * getView fills a newspush_search row with the word, then colours it from UIModeManager's current
 * mode.
 */
package com.cn21.android.news.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.activity.manage.UIModeManager;

import java.util.ArrayList;
import java.util.List;

public class HistoryWordsAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<String> datas = new ArrayList<String>();
	private Context mContext;

	public HistoryWordsAdapter(Context context) {
		super();
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
	}

	/**
	 * The words are copied, so later changes to the caller's list do not reach the adapter until
	 * setData is called again.
	 */
	public void setData(List<String> dataList) {
		if (datas == null) {
			datas = new ArrayList<String>();
		}
		this.datas.clear();
		this.datas.addAll(dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.newspush_search, null);
			viewHolder = new ViewHolder();
			viewHolder.mHistorySearchTv = (TextView) convertView
					.findViewById(R.id.history_search_tv);
			viewHolder.mHistoryWordTv = (TextView) convertView.findViewById(R.id.history_word_tv);
			viewHolder.mNewsSearchLly = (LinearLayout) convertView.findViewById(R.id.newspush_search_lly);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String mHistoryWordInfo = datas.get(position);

		viewHolder.mHistoryWordTv.setText(mHistoryWordInfo);
		changeColor(viewHolder,mContext);
		return convertView;
	}

	@Override
	public int getCount() {
		// Evaluates to the list size in every case, 0 when empty.
		return datas.size() > 0 ? datas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A position equal to the size returns null instead of throwing; other out-of-range
		// positions still throw.
		return position == datas.size() ? null : datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class ViewHolder {
		TextView mHistorySearchTv, mHistoryWordTv;
		LinearLayout mNewsSearchLly;
	}

	private void changeColor(ViewHolder viewHolder, Context context) {
		// setCompoundDrawables uses the drawable's bounds as set, so they are fixed to its minimum
		// size first; otherwise the icon would have empty bounds.
		Drawable img = context.getResources().getDrawable(R.drawable.icon_history_night);
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		// 2: night mode
		if (UIModeManager.getCurrtMode() == 2) {
			viewHolder.mHistorySearchTv.setTextColor(Color.parseColor("#616871"));
			viewHolder.mHistorySearchTv.setCompoundDrawables(img, null, null, null); 
			viewHolder.mHistoryWordTv.setTextColor(Color.parseColor("#616871"));
			viewHolder.mNewsSearchLly.setBackgroundColor(Color.parseColor("#091520"));
		} else {
			// The day branch does not touch the compound drawable, so a row recycled from night
			// mode keeps the history icon.
			viewHolder.mHistorySearchTv.setTextColor(Color.parseColor("#8c8c8c"));
			viewHolder.mHistoryWordTv.setTextColor(Color.parseColor("#8c8c8c"));
			// Alpha 00 makes the day background fully transparent.
			viewHolder.mNewsSearchLly.setBackgroundColor(Color.parseColor("#00FFFFFF"));
		}
	}
}
