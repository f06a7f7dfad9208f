/*
 * Pages news articles as fragments, one per channel list entity, copying each entity's fields into
 * the new fragment's argument bundle; a null list counts as zero pages.
 */
package com.cn21.android.news.view.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cn21.android.news.activity.fragment.NewsArticleFragment;
import com.cn21.android.news.dao.entity.ChannelListNewsEntity;

import java.util.List;

public class NewsArticlePageAdapter extends FragmentPagerAdapter {
	private List<ChannelListNewsEntity> datas;

	public NewsArticlePageAdapter(FragmentManager fm, List<ChannelListNewsEntity> entities) {
		super(fm);
		datas = entities;
	}

	@Override
	public int getCount() {
		return datas == null ? 0:datas.size();
	}
	
	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when no fragment for the position is already held
		// by the manager.
		Fragment fragment = new NewsArticleFragment();
		ChannelListNewsEntity entity = datas.get(position);
		Bundle b = new Bundle();
		b.putString("articleId", entity.articleId);
		b.putString("articleUrl", entity.articleUrl);
		b.putString("title", entity.title);
		b.putString("publishTime", entity.publishTime);
		b.putString("regionId", entity.regionId);
		b.putString("reviewNum", entity.reviewNum);
		b.putString("sourceName", entity.sourceName);
		b.putString("thumbImgUrl", entity.thumbImgUrl);
		fragment.setArguments(b);
		return fragment;
	}
	@Override
	public int getItemPosition(Object object) {
		// Every page is treated as changed on notifyDataSetChanged, so the pager re-instantiates
		// each page.
		return POSITION_NONE;
	}
}
