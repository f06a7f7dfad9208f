/*
 * Shows subscribed columns as grid cells holding only the title text, coloured for night or day
 * mode from the stored preference each time a cell is bound.
 */
package com.cn21.android.news.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.activity.BaseActivity;
import com.cn21.android.news.dao.entity.NavColumnEntity;
import com.cn21.android.news.utils.Preferences;

import java.util.List;

/**
 * GridView 适配器 主要负责"我关注的订阅号" Adapter
 * 
 * 
 */
public class SubscribeGridAdapter extends BaseAdapter{
	/**
	 * The caller's list, used by reference; changes to it show once the adapter is notified.
	 */
	private List<NavColumnEntity> mList;
	private Context mContext;
	private Preferences pref;

	public SubscribeGridAdapter(List<NavColumnEntity> list, BaseActivity context) {
		mList = list;
		mContext = context;
		
		// Built once here; getView reads the night-mode flag through it on every bind.
		pref = new Preferences(mContext);
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Without a context nothing can be inflated, so no view is returned.
		if (mContext == null)
			return null;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.sub_grid_item, null);
			holder = new ViewHolder();
			holder.subText = (TextView) convertView
					.findViewById(R.id.column_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 设置夜间模式显示
		if (pref.getBoolean(R.string.pref_key_nightMode, false)) {
			holder.subText.setTextColor(mContext.getResources().getColor(
					R.color.night_news_list_title));
		}else{
			holder.subText.setTextColor(mContext.getResources().getColor(
					R.color.setting_item_title));
		}
		NavColumnEntity entity = mList.get(position);
		if (entity.title != null) {
		}
		// A null title shows as empty text.
		holder.subText.setText(entity.title);

		return convertView;
	}

	public class ViewHolder {
		TextView subText;
	}


}
