/*
 * Shows a list of title strings in an adapter-backed list view, one text row per string. getView
 * reuses a recycled row through the holder stored as its tag, so the text view is looked up only
 * once per inflated row. getItem, getItemId and getView all read the same list by position.
 */
package com.cn21.android.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn21.android.news.R;

import java.util.List;

/**
 * 用于展示草稿标题列表的adapter
 */
public class DraftTitleAdapter extends BaseAdapter {

	private Context context;
	private List<String> titles;
	@Override public Object getItem(int position) {
		return getTitle(position);
	}

	public DraftTitleAdapter(Context context, List<String> titles) {
		this.context = context;
		this.titles = titles;
	}

	@Override public int getCount() {
		return titles.size();
	}

	public String getTitle(int position) {
		return titles.get(position);
	}

	@Override public long getItemId(int position) {
		// The id is the title's hash, so two equal titles share an id. An out-of-range position
		// throws from the list.
		return titles.get(position).hashCode();
	}

	@Override public View getView(int position, View convertView, ViewGroup parent) {
		DraftViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_home_update_card_draft_item, null);
			viewHolder = new DraftViewHolder();
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.title_textView_draft_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (DraftViewHolder) convertView.getTag();
		}

		String title = getTitle(position);

		viewHolder.titleView.setText(title);
		return convertView;
	}

	private class DraftViewHolder {
		TextView titleView;
	}
}
