/*
 * Shows a list of groups, each with a name and a number. An entry whose status equals FULL is
 * drawn in dimmed colours, labelled "(已满)" and made unclickable. Any other entry is clickable, and
 * tapping it copies the group number to the clipboard and shows a toast. Colours and the row
 * selector change when UIModeManager reports night mode (2).
 */
package com.cn21.android.news.view.adapter;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn21.android.news.R;
import com.cn21.android.news.activity.manage.UIModeManager;
import com.cn21.android.news.entity.QunItemEntity;

import java.util.ArrayList;
import java.util.List;

public class QunListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<QunItemEntity> datas = new ArrayList<QunItemEntity>();
	private Context mContext;
	/**
	 * Status 0 marks a full group; any other status value counts as open.
	 */
	private int FULL = 0;
	@SuppressWarnings("unused")
	private int NO_FULL = 1;

	public QunListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
	}

	public int getCount() {
		return datas.size();
	}

	public QunItemEntity getItem(int position) {
		return datas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Stores the caller's list reference as it is and does not refresh, so notifyDataSetChanged
	 * has to follow.
	 */
	public void setData(List<QunItemEntity> entities){
		datas = entities;
	}
	
	/**
	 * After clear, datas is null, so the list must be given new data before getCount or getView
	 * runs again.
	 */
	public void clear(){
		if (datas != null) {
			datas.clear();
			datas = null;
		}
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.qun_list_item, null);
			holder = new ViewHolder();
			holder.qunListItem = (LinearLayout) convertView.findViewById(R.id.qun_list_item);
			holder.name = (TextView) convertView.findViewById(R.id.club_name_txt);
			holder.number = (TextView) convertView.findViewById(R.id.club_number_txt);
			holder.status = (TextView) convertView.findViewById(R.id.club_status_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		QunItemEntity entity = datas.get(position);
		// Full rows get the dimmed colour and the visible label. Open rows hide the label, because
		// a recycled view may still show it.
		if (entity.status == FULL) {
			if (UIModeManager.getCurrtMode() == 2) {
				holder.name.setTextColor(mContext.getResources().getColor(R.color.qun_list_night));
				holder.number.setTextColor(mContext.getResources().getColor(R.color.qun_list_night));
				holder.status.setTextColor(mContext.getResources().getColor(R.color.qun_list_night));
			}else {
				holder.name.setTextColor(mContext.getResources().getColor(R.color.club_txt));
				holder.number.setTextColor(mContext.getResources().getColor(R.color.club_txt));
				holder.status.setTextColor(mContext.getResources().getColor(R.color.club_txt));
			}
			holder.qunListItem.setClickable(false);
			holder.status.setVisibility(View.VISIBLE);
			holder.status.setText("(已满)");
		}else {
			if (UIModeManager.getCurrtMode() == 2) {
				holder.name.setTextColor(mContext.getResources().getColor(R.color.club_txt_night));
				holder.number.setTextColor(mContext.getResources().getColor(R.color.club_txt_night));
			}else {
				holder.name.setTextColor(mContext.getResources().getColor(R.color.black));
				holder.number.setTextColor(mContext.getResources().getColor(R.color.black));
			}
			holder.status.setVisibility(View.GONE);
			holder.qunListItem.setClickable(true);
		}
		
		if (UIModeManager.getCurrtMode() == 2) {
			holder.qunListItem.setBackgroundResource(R.drawable.task_center_selector);
		}else {
			holder.qunListItem.setBackgroundResource(R.drawable.join_qun_selector);
		}
		
		// The listener keeps the bind-time position; copyQunQQ looks the number up again in datas
		// when the click happens.
		holder.qunListItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				copyQunQQ(position);
			}
				
		});
		// setOnClickListener makes the view clickable again, so full rows have to be disabled once
		// more after it.
		holder.qunListItem.setClickable(entity.status != FULL);
		holder.name.setText(entity.name);
		holder.number.setText(entity.number);
		return convertView;
	}
	protected void copyQunQQ(int position) {
		 // Copies the number as plain text, then confirms it with a short toast that shows the
		 // number.
		 ClipboardManager copy = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		 final String qunNumber = datas.get(position).number;
		 copy.setText(qunNumber);
		 Toast.makeText(mContext, "群" + qunNumber + "已复制到粘贴板", Toast.LENGTH_SHORT).show();
	}

	private static class ViewHolder {
		public TextView status;
		public TextView number;
		public TextView name;
		public LinearLayout qunListItem;
	}
}
