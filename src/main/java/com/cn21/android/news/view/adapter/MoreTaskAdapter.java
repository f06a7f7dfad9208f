/*
 * Lists task entries, each row showing a state icon, the task name, and credit and gift amounts
 * with a plus sign when above zero. setData replaces the adapter's own copy of the list without
 * notifying, so the caller has to refresh the list. getView picks icons from the current UI mode,
 * where mode 2 selects the night resources. changeColor then applies the matching text colours and
 * row background.
 */
package com.cn21.android.news.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.activity.manage.UIModeManager;
import com.cn21.android.news.entity.TaskInfo;

import java.util.ArrayList;

/**
 * 我的任务详情的adapter
 */
public class MoreTaskAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Filled only through setData, which copies entries so the caller's list can change freely
	 * afterwards.
	 */
	private ArrayList<TaskInfo> datas = new ArrayList<TaskInfo>();
	public MoreTaskAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<TaskInfo> list) {
		datas.clear();
		datas.addAll(list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.task_more_item, null);
			holder = new ViewHolder();
			holder.taskStateIv = (ImageView) convertView.findViewById(R.id.tv_taskState);
			holder.taskNameTv = (TextView) convertView.findViewById(R.id.tv_taskName);
			holder.jifenTv = (TextView) convertView.findViewById(R.id.tv_jifen);
			holder.liulbTv = (TextView) convertView.findViewById(R.id.tv_liulb);
			holder.jianglTv = (TextView) convertView.findViewById(R.id.tv_jiangl);
			holder.taskMoreItem = (RelativeLayout) convertView.findViewById(R.id.task_more_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TaskInfo mTaskInfo = datas.get(position);
		// userTask status 2 or 3 shows the complete icon; a null userTask or any other status
		// shows the time icon.
		if(mTaskInfo.userTask != null && (mTaskInfo.userTask.status == 2||mTaskInfo.userTask.status == 3)){
			if (UIModeManager.getCurrtMode() == 2) {
				holder.taskStateIv.setImageResource(R.drawable.task_complete_icon_night);
			} else {
				holder.taskStateIv.setImageResource(R.drawable.task_complete_icon);
			}
		}else{
			if (UIModeManager.getCurrtMode() == 2) {
				holder.taskStateIv.setImageResource(R.drawable.task_time_night);
			} else {
				holder.taskStateIv.setImageResource(R.drawable.task_time_icon);
			}
		 }
		 holder.taskNameTv.setText(datas.get(position).taskName);
		 // A credit of 5 shows "+5"; zero or below hides the view, which also hides text left from
		 // a recycled row.
		 if(mTaskInfo.credit > 0){
			 holder.jifenTv.setText("+" + mTaskInfo.credit);
			 holder.jifenTv.setVisibility(View.VISIBLE);
		 }else{
			 holder.jifenTv.setVisibility(View.GONE);
		 }
		 if(mTaskInfo.giftNum > 0){
			 holder.liulbTv.setText("+" + mTaskInfo.giftNum);
			 holder.liulbTv.setVisibility(View.VISIBLE);
		 }else{
			 holder.liulbTv.setVisibility(View.GONE);
		 }
		// The mode is read on every bind, so refreshing the list after a mode switch restyles
		// every row.
		changeColor(holder, UIModeManager.getCurrtMode());
		return convertView;
	}
	/**
	 * Sets every colour and background in both branches, so a recycled row never keeps the other
	 * mode's styling.
	 */
	public void changeColor(ViewHolder holder, int mode) {

		if (mode == 2) {
			holder.taskNameTv.setTextColor(Color.parseColor("#656d76"));
			holder.jifenTv.setTextColor(Color.parseColor("#63686d"));
			holder.liulbTv.setTextColor(Color.parseColor("#63686d"));
			holder.jianglTv.setTextColor(Color.parseColor("#63686d"));
			holder.taskMoreItem.setBackgroundResource(R.drawable.task_more_selector_night);
		} else {
			holder.jifenTv.setTextColor(Color.parseColor("#61676c"));
			holder.liulbTv.setTextColor(Color.parseColor("#61676c"));
			holder.taskNameTv.setTextColor(Color.parseColor("#3d3c3b"));
			holder.jianglTv.setTextColor(Color.parseColor("#61676c"));
			holder.taskMoreItem.setBackgroundResource(R.drawable.task_more_selector);
		}

	}
	private static class ViewHolder {
		ImageView taskStateIv;
		TextView taskNameTv;
		TextView jifenTv;
		TextView liulbTv;
		TextView jianglTv;
		RelativeLayout taskMoreItem;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
