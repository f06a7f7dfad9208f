/*
 * Lists added subscriptions as rows of title, summary and thumbnail. The list can be replaced with
 * setData or extended with addData, and neither notifies the view. getView binds rows using the
 * activity held by a WeakReference and returns null once it is gone. Thumbnails come from
 * DownLoadImageUtil, or a fixed placeholder when the entry has no URL.
 */
package com.cn21.android.news.view.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.activity.BaseActivity;
import com.cn21.android.news.dao.entity.SubscriptionDetailEntity;
import com.cn21.android.news.utils.DownLoadImageUtil;
import com.cn21.android.news.utils.PreferencesUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 订阅频道列表适配器
 * 
 * 
 */
public class SubscriptionsAddedAdapter extends BaseAdapter {
	/**
	 * Weak so the adapter does not keep the activity alive; cleared by clearData.
	 */
	private WeakReference<BaseActivity> contextRef;
	private List<SubscriptionDetailEntity> mList;

	public SubscriptionsAddedAdapter(List<SubscriptionDetailEntity> list,BaseActivity context) {
		super();
		this.mList = list;
		this.contextRef = new WeakReference<BaseActivity>(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	/**
	 * 设置数据
	 * 
	 * @param list
	 */
	public void setData(List<SubscriptionDetailEntity> list) {
		mList = list;
	}

	/**
	 * 添加数据
	 * 
	 * @param list
	 */
	public void addData(List<SubscriptionDetailEntity> list) {
		// A null list is created on demand, so addData works before any setData; items are
		// appended to whatever list is held, which may be the caller's.
		if (mList == null) {
			mList = new ArrayList<SubscriptionDetailEntity>();
		}
		mList.addAll(list);
	}

	@Override
	public SubscriptionDetailEntity getItem(int position) {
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
		if (convertView == null) {
			// Passing the parent with attachToRoot false gives the row layout parameters from the
			// parent without attaching it.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.subslist_added_item, parent, false);

			holder = new ViewHolder();

			holder.titleText = (TextView) convertView
					.findViewById(R.id.subs_added_title);
			holder.subImg = (ImageView) convertView
					.findViewById(R.id.subs_added_iv);
			holder.summaryText = (TextView) convertView
					.findViewById(R.id.subs_added_summary);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 判断是否是夜间模式
		if (PreferencesUtil.getBoolean(R.string.pref_key_nightMode)) {
			holder.titleText.setTextColor(mContext.getResources().getColor(
					R.color.title_night));
			holder.summaryText.setTextColor(mContext.getResources().getColor(
					R.color.summary_night));
		} else {
			holder.titleText.setTextColor(mContext.getResources().getColor(
					R.color.everyday_sub));
			holder.summaryText.setTextColor(Color.parseColor("#8c8c8c"));
		}
		SubscriptionDetailEntity entity = mList.get(position);
		holder.titleText.setText(entity.title);
		holder.summaryText.setText(entity.summary);
		seekImgCache(entity, holder, position);
		return convertView;
	}

	public void seekImgCache(SubscriptionDetailEntity entity,
			ViewHolder holder, int position) {
		// 开启线程下载图片到本地
		if (TextUtils.isEmpty(entity.thumbImgUrl)){
			holder.subImg.setImageResource(R.drawable.subscription_recommand);
		} else {
			DownLoadImageUtil imgUtil = new DownLoadImageUtil(contextRef.get());
			imgUtil.seekImgCache(holder.subImg, entity.thumbImgUrl);
		}
	}

	/**
	 * 清除数据适配器订阅列表数据
	 */
	public void clearData() {
		// Afterwards getView returns null for every row, since the activity reference is gone.
		mList.clear();
		contextRef.clear();
	}

	public class ViewHolder {
		TextView titleText;
		ImageView subImg;
		TextView summaryText;
	}

}
