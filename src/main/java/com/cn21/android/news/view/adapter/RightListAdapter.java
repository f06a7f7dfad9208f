/*
 * Backs the personal-center list with RightItem rows, taken from one of two lists that
 * RightItemData supplies for logged-in and logged-out users. showList swaps the list in;
 * setShowLing, setHintNum, setOffLineDownProgress and setShowProgress then change flags on the
 * current items or on the adapter, and getView reads them each time a row is bound. Only showList
 * and setOffLineDownProgress notify the view, so changes from the other setters appear on the next
 * redraw.
 */
package com.cn21.android.news.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.activity.manage.RightItemData;
import com.cn21.android.news.entity.RightItem;

import java.util.ArrayList;

/**
 * 个人中心列表适配器
 * 
 * 
 */
public class RightListAdapter extends BaseAdapter {

	/**
	 * Replaced wholesale by showList; the setters edit items inside whichever list is current.
	 */
	private ArrayList<RightItem> datas = new ArrayList<RightItem>();
	// 判断是否显示正在下载进度
	private boolean isShowProgress = false;
	private LayoutInflater mInflater;

	public RightListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * 
	 * @param isLogined 是否已登录
	 */
	public void showList(boolean isLogined) {
		datas.clear();
		if (isLogined) {
			datas = RightItemData.getLoginedRightItem();
		} else {
			datas = RightItemData.getUnloginRightItem();
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.right_frag_list_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.iv_itemIcon);
			holder.arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
			holder.name = (TextView) convertView.findViewById(R.id.tv_itemName);
			holder.hintNum = (TextView) convertView
					.findViewById(R.id.tv_HintNum);
			holder.ling = (ImageView) convertView.findViewById(R.id.iv_ling);
			holder.downloadProgress = (TextView) convertView
					.findViewById(R.id.tv_downloadProgress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RightItem entity = datas.get(position);
		holder.icon.setImageResource(entity.iconRid);
		holder.name.setText(entity.name);
		// A count of zero or below hides the badge; positive counts show as plain text, e.g. 3
		// becomes "3".
		if (entity.hintNum > 0) {
			holder.hintNum.setText(entity.hintNum + "");
			holder.hintNum.setVisibility(View.VISIBLE);
		} else {
			holder.hintNum.setVisibility(View.GONE);
		}
		// The ling icon belongs only to the row with id 1, and only while setShowLing has set its
		// flag.
		if (entity.id == 1 && entity.isShowLing) {
			holder.ling.setVisibility(View.VISIBLE);
		} else {
			holder.ling.setVisibility(View.GONE);
		}
		// The id 6 row has no arrow and may show progress instead: a value of 37.5 renders as
		// "(37.5%)", while a negative value or isShowProgress being false hides it.
		if (entity.id == 6) {
			// 设置显示离线下载进度
			if (entity.offlineDownProgress >= 0 && isShowProgress) {
				holder.downloadProgress.setVisibility(View.VISIBLE);
				holder.downloadProgress.setText("("
						+ entity.offlineDownProgress + "%)");
			} else {
				holder.downloadProgress.setVisibility(View.GONE);
			}
			holder.arrow.setVisibility(View.GONE);
		} else {
			// Other rows show the arrow and hide the progress text, which matters on recycled
			// views that last showed the id 6 row.
			holder.arrow.setVisibility(View.VISIBLE);
			holder.downloadProgress.setVisibility(View.GONE);
		}
		return convertView;
	}

	public int getCount() {
		return datas.size();
	}

	public RightItem getItem(int position) {
		return datas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * 设置第一项是否显示ling图标
	 * 
	 * @param isShow
	 */
	public void setShowLing(boolean isShow) {
		// Only index 0 is touched, and only if that item has id 1; an empty list is left alone.
		if (datas.size() > 0 && datas.get(0).id == 1) {
			datas.get(0).isShowLing = isShow;
		}
	}

	/**
	 * 设置离线下载的进度
	 * 
	 * @param offlineDownProgress
	 */
	public void setOffLineDownProgress(float offlineDownProgress) {
		// 该方法不适合新加入右栏item
		if (datas.get(5).id == 6) {
			// Both lists RightItemData builds put the offline row (id 6) at index 5.
			datas.get(5).offlineDownProgress = offlineDownProgress;
		} else if (datas.get(4).id == 6) {
			datas.get(4).offlineDownProgress = offlineDownProgress;
		}
		notifyDataSetChanged();
	}

	/**
	 * 设置是否显示正在下载进度
	 * 
	 * @param isShow
	 */
	public void setShowProgress(boolean isShow) {
		// Read at bind time only; no redraw is triggered here.
		this.isShowProgress = isShow;
	}

	/**
	 * 设置提示数字
	 * 
	 * @param itemId
	 *            要设置的item的id
	 * @param num
	 *            标记数字
	 */
	public void setHintNum(int itemId, int num) {
		// Updates only the first item with a matching id; no match leaves the list unchanged.
		for (RightItem item : datas) {
			if (item.id == itemId) {
				item.hintNum = num;
				break;
			}
		}
	}

	private static class ViewHolder {
		ImageView icon;
		ImageView arrow;
		TextView name;
		TextView hintNum;
		ImageView ling;
		TextView downloadProgress;
	}
}
