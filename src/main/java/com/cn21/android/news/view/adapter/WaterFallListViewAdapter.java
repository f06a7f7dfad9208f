/*
 * Shows news thumbnails in a multi-column pull-to-refresh list, one image cell per row, each
 * loaded through DownLoadImageUtil after the entity's thumbnail URL is rewritten to a
 * size-specific variant. The adapter and its caller share one entity list by reference, so clear()
 * and setData() act on the data the list view renders. Rows are re-bound whenever the list view
 * reports that scrolling stopped, which repeats the image lookup for the visible cells.
 */
package com.cn21.android.news.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.dao.entity.ChannelListNewsEntity;
import com.cn21.android.news.utils.DownLoadImageUtil;
import com.cn21.android.news.utils.Preferences;
import com.huewu.pla.lib.internal.MultiColumnPullRefreshListView;

import java.util.List;

public class WaterFallListViewAdapter extends BaseAdapter {
	private static final String TAG = WaterFallListViewAdapter.class.getSimpleName();
	private List<ChannelListNewsEntity> mList;
	private MultiColumnPullRefreshListView mListView;
	private Preferences pref;
	private Activity mContext;
	
	public WaterFallListViewAdapter(List<ChannelListNewsEntity> list, 
		MultiColumnPullRefreshListView waterFallListView, Activity m_context){
		this.mList = list;
		this.mListView = waterFallListView;
		this.mContext = m_context;
		pref = new Preferences(m_context);
		// Registering here ties every scroll stop of this list view to a full rebind of this
		// adapter's visible rows.
		mListView.setOnScollStateListener(new MultiColumnPullRefreshListView.OnScollStateListener() {		
			@Override
			public void onScollStop() {
				// 滚动停止回调方法,执行notifyDataSetChanged刷新图片
				WaterFallListViewAdapter.this.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * clear memory
	 */
	public void clear(){
		// Empties the caller's list in place, since mList is that same reference; a null list is
		// skipped.
		if (this.mList != null) {
			this.mList.clear();
		}
	}
	
	public final void setCenterVisible(int centerVisible) {
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		setCenterVisible(mListView.getCenterVisible());
		if(convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.water_fall_item, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.water_fall_img);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Resets a recycled cell to the placeholder before loading, so it does not keep showing
		// the previous item's picture while the new one is looked up.
		holder.clearData();
		
		ChannelListNewsEntity entity = mList.get(position);
		if(entity != null){
			// The rewritten URL is stored back on the entity, so later binds of the same item
			// start from it.
			entity.thumbImgUrl = changeUrl(entity.thumbImgUrl);
			int scale = 1;
			// Screens above 240 dpi ask for scale 2: 320 dpi gives 2, while exactly 240 gives 1.
			if (ClientUtil.getScreenDpi(mContext) > 240) {
				scale = 2;
			}
			new DownLoadImageUtil(mContext).seekImgCache(holder.img, entity.thumbImgUrl, null, scale, -1);
		}
		
		return convertView;
	}
	
	public class ViewHolder{
		ImageView img;
		
		public void clearData() {
			img.setImageResource(R.drawable.bglogo_300);
			img.setTag("");
		}
	}
	
	private void setNightMode(ViewHolder holder, View convertView, Activity mContext) {
		LinearLayout itemLayout = (LinearLayout)convertView.findViewById(R.id.card_list);
		if (pref.getBoolean(R.string.pref_key_nightMode, false)) {
			itemLayout.setBackgroundColor(mContext.getResources().getColor(R.color.night_news_list_bg));
		} else {
			itemLayout.setBackgroundColor(mContext.getResources().getColor(R.color.news_list_bg));
		}
	}
	
	/**
	 * Swaps each "/o/" path segment for a size token computed from a 147/300 ratio (about 0.49);
	 * null or empty input yields an empty string.
	 */
	private String changeUrl(String thumbImgUrl) {
		String url = "";
		if (thumbImgUrl != null && thumbImgUrl.length() > 0) {
			String replace = ClientUtil.getMPicSize(AppApplication.getAppContext(), 1.0 * 147 / 300);
			url = thumbImgUrl.replaceAll("/o/", "/" + replace + "/");
		}
		return url;
	}
	
	/**
	 * Replaces the list reference without notifying, so call notifyDataSetChanged afterwards for
	 * the view to re-read it.
	 */
	public void setData(List<ChannelListNewsEntity> newDatas) {
		mList = newDatas;
	}
}
