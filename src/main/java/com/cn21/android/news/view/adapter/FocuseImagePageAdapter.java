/*
 * Builds one ViewPager page per focus entity by inflating focus_pic_item and loading its
 * thumbnail, resized to screen width by header height, through DownLoadImageUtil. Holders are kept
 * by position and have their view tags cleared when a page is destroyed. setPrimaryItem records
 * the page currently shown for getCurrrentView.
 */
package com.cn21.android.news.view.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.entity.FocusListEntity;
import com.cn21.android.news.utils.DownLoadImageUtil;
import com.cn21.android.news.utils.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class FocuseImagePageAdapter extends PagerAdapter {

	private static final String TAG = FocuseImagePageAdapter.class
			.getSimpleName();

	/**
	 * Held weakly so the adapter does not keep the activity alive. Once it is collected,
	 * instantiateItem returns null without adding a page and loadThunb returns early.
	 */
	private WeakReference<Activity> contextRef = null;
	private List<FocusListEntity> mImageFiles = null;
	private HashMap<Integer, ViewHolder> holderMap;

	private View mCurrentView;

	public FocuseImagePageAdapter(Activity context,
			List<FocusListEntity> imageFiles) {
		super();
		contextRef = new WeakReference<Activity>(context);
		mImageFiles = imageFiles;
		holderMap = new HashMap<Integer, ViewHolder>();
	}

	/**
	 * Only swaps the list. Because getItemPosition returns POSITION_NONE, a following
	 * notifyDataSetChanged rebuilds every page.
	 */
	public void setDate(List<FocusListEntity> fl) {
		mImageFiles = fl;
	}

	@Override
	public int getCount() {
		return mImageFiles.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(View view, int position, Object object) {
		Log.d(TAG, "destroyItem" + position);
		View v = (View) object;
		((ViewPager) view).removeView(v);
		if (holderMap != null) {
			// Clearing the tags of the destroyed page's views happens here, as the page leaves the
			// pager.
			ViewHolder holder = holderMap.remove(Integer.valueOf(position));
			if (holder != null) {
				holder.clearTag();
			}
		}
		System.gc();
	}

	@Override
	public Object instantiateItem(View view, int position) {
		FocusListEntity fl = mImageFiles.get(position);
		Log.d(TAG, "instantiateItem" + position + "--" + fl.title);
		View layout = null;
		Activity context = contextRef.get();
		if (context != null) {
			layout = context.getLayoutInflater().inflate(
					R.layout.focus_pic_item, null);
			ImageView photoView = (ImageView) layout
					.findViewById(R.id.photo_view);
			ViewHolder holder = new ViewHolder();
			holder.pic = photoView;
			holder.progresstv = (TextView) layout
					.findViewById(R.id.progress_text);
			// Keyed by position, so re-instantiating a position replaces the earlier holder.
			holderMap.put(position, holder);
			loadThunb(holder, fl);
			((ViewGroup) view).addView(layout);
		}
		return layout;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position,
			Object object) {
		// Updated on every call for the page the pager treats as primary.
		mCurrentView = (View) object;
	}

	public View getCurrrentView() {
		return mCurrentView;
	}

	/**
	 * 加载网络缩略图
	 * 
	 * @param fl
	 */
	private void loadThunb(ViewHolder holder, FocusListEntity fl) {
		Activity parent = contextRef.get();
		if (parent == null || fl == null || (fl.thumbImgUrl == null))
			return;
		// For example, a client width of 720 and a header height of 300 give "s720x300", turning
		// ".../o/a.jpg" into ".../s720x300/a.jpg". replace swaps every literal "/o/".
		String picSize = "s"
				+ ClientUtil.getClientWidth(AppApplication.getAppContext())
				+ "x"
				+ (int) parent.getResources().getDimension(
						R.dimen.header_focus_pic_h);
		String picUrl = fl.thumbImgUrl.replace("/o/", "/" + picSize + "/");
		Log.d(TAG, "loadThunb-->" + picUrl);
		DownLoadImageUtil dLoadImageUtil = new DownLoadImageUtil(parent);
		// Loads the image into the page's ImageView, with the progress text view passed along.
		dLoadImageUtil.seekImgCache(holder.pic, picUrl, holder.progresstv);
	}

	@Override
	public void finishUpdate(View arg0) {

	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {

	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View arg0) {

	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	public class ViewHolder {

		ImageView pic;
		TextView progresstv;

		public void clearTag() {
			if (pic != null) {
				pic.setTag("");
			}
			if (progresstv != null) {
				progresstv.setTag("");
			}
		}
	}
}
