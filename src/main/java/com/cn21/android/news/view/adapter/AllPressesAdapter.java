/*
 * Backs a list of press titles, one row per PressEntity, coloured by its isSelected flag and the
 * night-mode preference. setPositionSelected marks only the given position selected and refreshes
 * the rows. setCurrentId and setCurrentClassId store the given id, or on null take it from the
 * first entry and select that entry. The activity is held weakly, so getView returns null once it
 * is gone.
 */
package com.cn21.android.news.view.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.activity.BaseActivity;
import com.cn21.android.news.dao.entity.PressEntity;
import com.cn21.android.news.utils.PreferencesUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class AllPressesAdapter extends BaseAdapter {

	private List<PressEntity> mList;
	private WeakReference<BaseActivity> contextRef;
	private String id;
	private String currentClsId;

	public AllPressesAdapter(List<PressEntity> data, BaseActivity context) {
		mList = data;
		contextRef = new WeakReference<BaseActivity>(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public PressEntity getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseActivity mContext = contextRef.get();
		if (mContext == null) {
			return null;
		}
		ViewHolder holder;
		// Reused rows carry their ViewHolder as the tag, so only new rows are inflated and looked
		// up.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.all_presses_item, parent, false);
			holder = new ViewHolder();
			holder.titleText = (TextView) convertView
					.findViewById(R.id.press_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PressEntity data = mList.get(position);
		holder.titleText.setText(data.title);
		// Read on every row, so a mode change shows at the next redraw.
		boolean isNightMode = PreferencesUtil.getBoolean(R.string.pref_key_nightMode);
		if (isNightMode){
			if (data.isSelected){
				holder.titleText.setBackgroundColor(Color.parseColor("#1a1e21"));
				holder.titleText.setTextColor(Color.parseColor("#c6c6c6"));
			} else{
				holder.titleText.setBackgroundColor(Color.parseColor("#17181c"));
				holder.titleText.setTextColor(Color.parseColor("#626b74"));
			}
		} else {
			if (data.isSelected) {
				holder.titleText.setBackgroundColor(Color.parseColor("#E75040"));
				holder.titleText.setTextColor(Color.parseColor("#EFEFEF"));
			} else {
				// Unselected day-mode rows get a fully transparent background.
				holder.titleText.setBackgroundColor(Color.parseColor("#00000000"));
				holder.titleText.setTextColor(Color.parseColor("#020200"));
			}
		}
		return convertView;
	}

	public void clearData() {
		// Empties the caller's own list, since the constructor stored it as given; clearing the
		// reference makes later getView calls return null.
		mList.clear();
		contextRef.clear();
	}

	public String getCurrentClassId(){
		return currentClsId;
	}

	public String getCurrentId() {
		return id;
	}

	public void setCurrentId(String mId) {
		// With null and an empty list, the stored id stays unchanged.
		if (mId == null) {
			if (getCount() > 0) {
				PressEntity data = getItem(0);
				id = data.id;
				setPositionSelected(0);
			}
		} else {
			id = mId;
		}
	}

	public void setCurrentClassId(String clsId) {
		if (clsId == null) {
			if (getCount() > 0) {
				PressEntity data = getItem(0);
				currentClsId = data.classId;
				setPositionSelected(0);
			}
		} else {
			currentClsId = clsId;
		}
	}

	public void setPositionSelected(int selectedPosition){
		int length = getCount();
		// With 3 items and position 1, only item 1 becomes selected; an out-of-range position
		// leaves every item unselected.
		for (int i = 0;i < length;i++) {
			if (i != selectedPosition) {
				getItem(i).isSelected = false;
			} else {
				getItem(i).isSelected = true;
			}
		}
		this.notifyDataSetChanged();
	}


	public class ViewHolder {
		TextView titleText;
	}
}
