/*
 * Shows a fixed set of full-page pictures in a ViewPager, one page per raw resource id in
 * pageResources. Each page is inflated from the guide_item0 layout, its image decoded from the raw
 * resource stream, and the page added to the pager. destroyItem detaches the page and requests a
 * garbage collection. No page state is saved or restored.
 */
package com.cn21.android.news.view.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.activity.BaseActivity;
import com.cn21.android.news.utils.Log;

import java.io.IOException;
import java.io.InputStream;

public class IntroducePagerAdapter extends PagerAdapter {
	private int[] pageResources;
	private static final String TAG = "IntroducePagerAdapter";

	/**
	 * The activity argument is not kept; instantiateItem takes its inflater from the pager's own
	 * context.
	 */
	public IntroducePagerAdapter(int[] pageResources,BaseActivity context) {
		this.pageResources = pageResources;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
		System.gc();
		Log.d(TAG, "destroyItem() = " + position);
	}

	@Override
	public void startUpdate(View container) {
		Log.d(TAG, "startUpdate()");
	}

	@Override
	public void finishUpdate(View container) {
		Log.d(TAG, "finishUpdate()");
	}

	@Override
	public int getCount() {
		// Position n shows the resource pageResources[n], so the page count is the array length.
		return pageResources.length;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		LayoutInflater inflater = LayoutInflater.from(((ViewPager) container) .getContext());
		View contentHolder = inflater.inflate(R.layout.guide_item0, null);
		ImageView iv = (ImageView)contentHolder.findViewById(R.id.content);
		InputStream is = null;
		try{
			is = AppApplication.getAppContext().getResources().openRawResource(pageResources[position]);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			iv.setImageBitmap(bitmap);
		}catch(OutOfMemoryError outfMemoryError){
			outfMemoryError.printStackTrace();
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			// The stream is closed whether or not decoding succeeded; a failure to close is only
			// printed.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		((ViewPager) container).addView(contentHolder);
		Log.d(TAG, "instantiateItem() = " + position);
		return contentHolder;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		Log.d(TAG, "isViewFromObject() = " + (view == object));
		// instantiateItem returns the page view itself, so identity comparison matches a view to
		// its key.
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}
}
