/*
 * Pages a caller-built list of GridViews: instantiateItem adds the list's view at that index to
 * the pager and returns the view itself as the page key, so isViewFromObject is a plain identity
 * check and destroyItem detaches the same view.
 */
package com.cn21.android.news.view.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.GridView;

import java.util.List;

public class EmotionPageAdapter extends PagerAdapter {

	private static final String TAG = EmotionPageAdapter.class.getSimpleName();
	/**
	 * The same GridView instances are re-added each time a page comes back, so destroyItem must
	 * detach them first, because a view can have only one parent.
	 */
	private List<GridView> gViews;

	public EmotionPageAdapter(Context context, List<GridView> gviews) {
		gViews = gviews;
	}

	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {
		Log.d(TAG, "destroyItem" + arg1 + ";" + arg2);
		((ViewPager) arg0).removeView((GridView) arg2);
	}

	@Override
	public void finishUpdate(View arg0) {

	}

	@Override
	public int getCount() {
		return gViews.size();
	}

	@Override
	public GridView instantiateItem(View arg0, int arg1) {
		Log.d(TAG, "instantiateItem" + arg1 + ";" + getCount());
		((ViewPager) arg0).addView(gViews.get(arg1));
		return gViews.get(arg1);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {

	}

	@Override
	public Parcelable saveState() {
		// No pager state is saved or restored.
		return null;
	}

	@Override
	public void startUpdate(View arg0) {

	}

}
