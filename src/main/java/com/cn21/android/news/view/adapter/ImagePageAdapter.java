/*
 * Feeds a ViewPager with zoomable image pages built from a list of DisplayPicEntity objects.
 * instantiateItem inflates a page, stores its PhotoView and progress text in a ViewHolder keyed by
 * position, and hands both to loadThunb. loadThunb rewrites the picture URL to a size chosen for
 * the device and asks DownLoadImageUtil to fill the view. destroyItem detaches the page, drops its
 * holder and blanks the view tags. Taps on any page go to the ImagePageObserver, which has to be
 * set before the first tap, and setPrimaryItem records the page on screen for getCurrrentView.
 */
package com.cn21.android.news.view.adapter;

import android.annotation.SuppressLint;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.commonView.photoView.PhotoView;
import com.cn21.android.commonView.photoView.PhotoViewAttacher;
import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.activity.BaseActivity;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.entity.DisplayPicEntity;
import com.cn21.android.news.utils.DownLoadImageUtil;
import com.cn21.android.news.utils.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class ImagePageAdapter extends PagerAdapter {

	private static final String TAG = ImagePageAdapter.class.getSimpleName();
	/**
	 * Held weakly so the adapter does not keep the activity alive; instantiateItem and loadThunb
	 * both check get() for null and skip their work when the activity is gone.
	 */
	private WeakReference<BaseActivity> contextRef = null;
	/**
	 * The adapter's own copy: the constructor and setData copy entries in, so later changes to the
	 * caller's list are not seen. setData does not notify the pager, so callers have to do that
	 * themselves.
	 */
	private List<DisplayPicEntity> mImageFiles = new ArrayList<DisplayPicEntity>();	
	// contain viewHolders
	private HashMap<Integer, ViewHolder> holderMap; 	
	private ImagePageObserver mImagePageObserver = null;
	
	private View mCurrentView;

	public ImagePageAdapter(BaseActivity context,List<DisplayPicEntity> list) {
		contextRef = new WeakReference<BaseActivity>(context);
		mImageFiles.addAll(list);
		holderMap = new HashMap<Integer, ViewHolder>();
	}
	
	public void setData(List<DisplayPicEntity> list){
		mImageFiles.clear();
		mImageFiles.addAll(list);
	}
	
	@Override
	public int getCount() {
		return mImageFiles.size();
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		View view = (View) object;
		((ViewPager) container).removeView(view);
		
		// The holder is looked up under the same position key that instantiateItem used when it
		// stored it.
		ViewHolder holder = holderMap.remove(position);
		holder.clearTag();
		
		System.gc();
	}
	
	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}
	
	@Override
	public Object instantiateItem(View container, int position) {
		
		View view = null;		
		// get(position) throws for a position outside the list, so the count the pager was given
		// must still match mImageFiles.
		DisplayPicEntity pic = mImageFiles.get(position);
		BaseActivity context = contextRef.get();
		// When the activity has been collected no page is built and null is returned to the pager.
		if(context !=null){
			view = context.getLayoutInflater().inflate(R.layout.photoview_item, null); 
			
			PhotoView photoView = (PhotoView) view.findViewById(R.id.photo_view);
			photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			ViewHolder holder = new ViewHolder();
			holder.pic = photoView;
			holder.progresstv = (TextView)view.findViewById(R.id.progress_text);
			// A later instantiateItem for the same position replaces the earlier holder in the
			// map.
			holderMap.put(position, holder);
			loadThunb(holder, pic);
			photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				@Override
				public void onViewTap(View view, float x, float y) {
					mImagePageObserver.onViewTaped();	
				}
			});
			((ViewGroup) container).addView(view);
		}
		
		return view;
	}
	
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// The pager passes the object instantiateItem returned, which is the page view itself, so
		// this is the view on screen; it stays null until the first call.
		mCurrentView = (View) object;
	}
	
	public View getCurrrentView(){
		return mCurrentView;
	}
	
	@Override
	public void finishUpdate(View container) {
		
	}
	
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		
	}
	
	@Override
	public Parcelable saveState() {
		return null;
	}
	
	@Override
	public void startUpdate(View container) {
		
	}
	
	public class ViewHolder{
		ImageView pic;
		TextView progresstv;
		
		public void clearTag(){
			// Each view that exists gets the empty string as its tag rather than null.
			if(pic != null){
				pic.setTag("");
			}
			if(progresstv!= null){
				progresstv.setTag("");
			}
		}
	}
	
	/**
	 * 添加查看大图页面的监听
	 * @param imagePageObserver
	 */
	public void setImagePageObserver(ImagePageObserver imagePageObserver){
		mImagePageObserver = imagePageObserver;
	}
	
	/**
	 * 监听是否点击图片
	 * @class ImagePageObserver
	 *
	 */
	public interface ImagePageObserver{
		void onViewTaped();
	}

	private void loadThunb(final ViewHolder holder, DisplayPicEntity pic){
		final BaseActivity activity = contextRef.get();
		if(activity != null && pic != null && pic.pictureUrl != null){
			// Every "/o/" segment becomes a size segment from ClientUtil.getMPicSize with factor
			// 1.0, e.g. ".../o/a.jpg" becomes ".../<size>/a.jpg"; a URL without "/o/" passes
			// through unchanged.
			String url = pic.pictureUrl.replace("/o/", ("/" + ClientUtil.getMPicSize(AppApplication.getAppContext(), 1.0) + "/"));
			
			// ration is 2 on screens whose dpi is above 240 and 1 otherwise, and is passed on to
			// seekImgCache.
			int ration = 1;
			if (ClientUtil.getScreenDpi(activity) > 240){
				ration = 2;
			}
			Log.d(TAG, "loadThunb-->ration:" + ration + " url"+url);
			new DownLoadImageUtil(activity).seekImgCache(holder.pic, url, holder.progresstv, ration, -1);
		}
	}
}
