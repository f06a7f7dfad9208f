/*
 * Shows search results as rows of a title plus an optional thumbnail. getView resets each recycled
 * row, fills in the title, rewrites the picture URL to a size derived from screen width and hands
 * the loading to DownLoadImageUtil. It also colours the divider and title from the night-mode
 * preference. The entity list comes from the constructor or is replaced through setDates.
 */
package com.cn21.android.news.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.entity.SearchNewsListItemEntity;
import com.cn21.android.news.utils.DownLoadImageUtil;
import com.cn21.android.news.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页面适配器
 * 
 * 
 */
public class SearchNewsListAdapter extends BaseAdapter {
	private static final String TAG = SearchNewsListAdapter.class
			.getSimpleName();
	private Activity mContext;
	private List<SearchNewsListItemEntity> entities;

	public SearchNewsListAdapter(Activity context,
			List<SearchNewsListItemEntity> lists) {
		this.entities = lists;
		this.mContext = context;
		// Without a passed list entities starts empty; rows then appear only after setDates.
		if (entities == null) {
			entities = new ArrayList<SearchNewsListItemEntity>();
		}
	}

	@Override
	public int getCount() {
		return entities.size();
	}

	@Override
	public SearchNewsListItemEntity getItem(int position) {
		return entities.get(position);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		HolderView holderView = null;
		if (view == null) {
			holderView = new HolderView();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.search_news_list_item, null);
			holderView.title = (TextView) view
					.findViewById(R.id.hotwords_news_title);
			holderView.img = (ImageView) view
					.findViewById(R.id.hotwords_news_img);
			view.setTag(holderView);
		} else {
			holderView = (HolderView) view.getTag();
		}
		// Blanking the title and setting the placeholder logo first keeps a recycled row from
		// showing the previous result's text or picture while the new image loads.
		holderView.clearDatas();
		SearchNewsListItemEntity en = entities.get(i);
		// A null entity leaves the row blank with the placeholder logo.
		if (en != null) {
			holderView.title.setText(en.title);
			if (en.firstPicUrl != null && en.firstPicUrl.length() > 0) {
				holderView.img.setVisibility(View.VISIBLE);
				// The rewritten URL is stored back on the entity; since it no longer contains /o/,
				// later binds leave it unchanged.
				en.firstPicUrl = changeImgUrl(en.firstPicUrl);
				DownLoadImageUtil imgUtil = new DownLoadImageUtil(mContext);
				imgUtil.seekImgCache(holderView.img, en.firstPicUrl);
			} else {
				holderView.img.setVisibility(View.GONE);
			}
		}
		// 文章列表分隔线
		ImageView divider = (ImageView) view.findViewById(R.id.divider);
		// Night mode is checked on every bind, so rows drawn after a mode switch pick up the new
		// colours.
		if (PreferencesUtil.getBoolean("nightMode")) {
			divider.setBackgroundResource(R.color.night_news_divider);
			holderView.title.setTextColor(mContext.getResources().getColor(
					R.color.night_news_list_title));
		} else {
			divider.setBackgroundResource(R.color.news_list_divider);
			holderView.title.setTextColor(mContext.getResources().getColor(
					R.color.news_item_title));
		}
		return view;
	}

	/**
	 * Swaps the list reference without notifying; the new rows appear once notifyDataSetChanged is
	 * called.
	 */
	public void setDates(List<SearchNewsListItemEntity> mEntities) {
		this.entities = mEntities;
	}

	private class HolderView {
		public TextView title;
		public ImageView img;

		public void clearDatas() {
			title.setText("");
			img.setImageResource(R.drawable.bglogo_158);
		}
	}

	// 根据屏幕宽度设置图片宽度大小
	private String changeImgUrl(String imgUrl) {
		// The thumbnail side is 16% of the client width, truncated: a 1080 px width gives 172
		// (from 172.8), so "/o/" in the URL becomes "/s172x172/".
		int pxWidth = (int) (ClientUtil.getClientWidth(mContext) * 0.16);
		String picSize = "s" + pxWidth + "x" + pxWidth;
		String newImgUrl = imgUrl.replaceAll("/o/", "/" + picSize + "/");
		return newImgUrl;
	}

}
