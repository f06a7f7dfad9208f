/*
 * Binds a list of news entities to list rows in two layouts: rows whose displayType is 1 use a
 * single-thumbnail layout, and all others use a three-thumbnail layout. getView reuses a recycled
 * row only when the type stored in its tag matches. It then fills the text, badge and image views
 * and applies day or night colors through setNightMode or setThreePicNightMode. Thumbnails are
 * loaded by Volley's NetworkImageView after changeUrl rewrites the size segment of each URL. A
 * second path, seekImgCache with asycLoadImg and the n_listener callback, looks for a bitmap in a
 * memory cache, then in a file cache named by the URL's MD5, then downloads it;
 * mLinearVisibleObjectCache and the imageViews map are shared between that path and the download
 * callback.
 */
package com.cn21.android.news.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.activity.manage.UIModeManager;
import com.cn21.android.news.base.content.LinearVisibleObjectCache;
import com.cn21.android.news.business.DownLoadImageAgent;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.client.listener.ClientDownloadImageFeedbackListener;
import com.cn21.android.news.dao.entity.ChannelListNewsEntity;
import com.cn21.android.news.helper.DownloadFiles;
import com.cn21.android.news.net.volley.VolleyTool;
import com.cn21.android.news.utils.FileSystemUtil;
import com.cn21.android.news.utils.ImgUtils;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.utils.SecurityUtil;
import com.cn21.android.news.view.pullToRefresh.PullToRefreshListView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Holds the caller's list by reference, not as a copy, so changes to that list show up on the next
 * getView, and clear() empties it in place.
 */
public class RefreshNewsAdapter2 extends BaseAdapter{
	private Preferences pref;
	private List<ChannelListNewsEntity> mList;
	protected static final String TAG = RefreshNewsAdapter2.class.getSimpleName(); 
	private Context mContext;
	/**
	 * Recomputed from the image-loading preference at the start of every getView call, so a change
	 * to the setting applies to each row bound after it.
	 */
	private boolean hasImg  = true;
	/**
	 * Bitmaps keyed by thumbnail URL. seekImgCache and the download callback fill it, and
	 * seekImgCache reads it before it checks the file cache.
	 */
	private  LinearVisibleObjectCache<String, Bitmap> mLinearVisibleObjectCache;
	/**
	 * Maps a thumbnail URL to the image view waiting for it. asycLoadImg writes to it, and the
	 * download callback removes entries inside a Runnable posted to the UI thread, so access goes
	 * through a synchronized map. The weak keys let an entry drop once nothing else references its
	 * URL string.
	 */
	private  Map<String,ImageView> imageViews;  
	/**
	 * Set only by the second constructor. When it is null, the download callback still caches
	 * bitmaps but never updates a view.
	 */
	private PullToRefreshListView mPullListView;
	private  ListView mListView;
	/**
	 * Values returned by getItemViewType and stored in each row's tag under R.id.divider2: 1 for
	 * single-thumbnail rows and 2 for three-thumbnail rows.
	 */
	private static final int   TYPE_1 = 1;
	private static final int   TYPE_2 = 2;
	/**
	 * Without a pull-to-refresh list, downloaded images reach views only through the memory cache
	 * on a later lookup.
	 */
	public RefreshNewsAdapter2(List<ChannelListNewsEntity> list , Context context){
		this.mList = list;
		this.mContext =context;
		pref = new Preferences(mContext);
		//设置图片缓存大小
		mLinearVisibleObjectCache = new LinearVisibleObjectCache(20,5);
		imageViews = Collections.synchronizedMap(new WeakHashMap<String, ImageView>()); 
	}
	
	/**
	 * mPullListView must not be null, because its refreshable view is read and a scroll listener
	 * is registered on it straight away.
	 */
	public RefreshNewsAdapter2(List<ChannelListNewsEntity> list , Context context, PullToRefreshListView mPullListView){
		this.mList = list;
		this.mContext =context;
		pref = new Preferences(mContext);
		//设置图片缓存大小
		mLinearVisibleObjectCache = new LinearVisibleObjectCache(20,5);
		imageViews = Collections.synchronizedMap(new WeakHashMap<String, ImageView>()); 
		
		this.mPullListView = mPullListView;
		mListView = mPullListView.getRefreshableView();
		 mPullListView.setOnScollStateListener(new PullToRefreshListView.OnScollStateListener(){

			@Override
			public void onScollStop() {
				 
			}

			@Override
			public void onCurrtCenterPosition(int currtCenterPosition) {
				
			}
		 });
	}
	
	/**
	 * Empties the memory cache, the URL-to-view map and the data list itself, which is the same
	 * object the caller passed in or set through setData. It does not notify the list view, so the
	 * caller must call notifyDataSetChanged for the rows to redraw.
	 */
	public void clear(){
		
		if (mLinearVisibleObjectCache != null){
			mLinearVisibleObjectCache.clear();
		}
		if (mList != null){
			mList.clear();
		}
		if(imageViews != null){
			imageViews.clear();
		}
				
	}
	
	/**
	 * Forwards the position now at the centre of the list to the memory cache.
	 */
	public void setCenterVisible(int curr){
		mLinearVisibleObjectCache.setCenterVisible(curr);
	}

	@Override
	public int getCount() {
		// The list must be non-null, because neither the constructors nor setData check it.
		return  mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// Row ids are plain positions, so an id does not follow its item when items are inserted
		// or removed.
		return position;
	}
	
	 /**
	  * Swaps the list reference without copying it or notifying the view; call
	  * notifyDataSetChanged afterwards.
	  */
	 public void setData(List<ChannelListNewsEntity> datas){
		 this.mList = datas;
		 
	 }
	
	@Override
	public int getItemViewType(int position) {
		 
		// Any displayType other than 1, including 0 or an unknown value, maps to the
		// three-thumbnail type 2.
		int displayType = mList.get(position).displayType;
		return displayType==TYPE_1 ?TYPE_1:TYPE_2;

	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		//1代表打开图片显示 ， 0 代表不显示
		if(!pref.getString(R.string.pref_key_no_loadImg, mContext
				.getString(R.string.pref_defValue_allow_loadImage)).equals("1")){
			 // Any stored value other than "1" turns thumbnails off for the row being bound.
			 hasImg  = false;
		}else {
			 hasImg  = true;
		}
		
		int type = getItemViewType(position);
		ViewHolder mViewHolder = null;
		ThreePicViewHolder  threePicViewHolder = null;
		LayoutInflater mLayoutInflater =  LayoutInflater.from(mContext);
		// A recycled row is reused only when the type stored under R.id.divider2 equals this row's
		// type; otherwise a fresh row of the right layout is inflated. Its holder is kept under
		// the key R.id.divider1.
		if(convertView != null && ((Integer)convertView.getTag(R.id.divider2)) == type){
			
			switch (type) {
				case TYPE_1:
						mViewHolder = (ViewHolder) convertView.getTag(R.id.divider1);
						break;
				case TYPE_2: 
						threePicViewHolder = (ThreePicViewHolder) convertView.getTag(R.id.divider1);
						break;
			}
			
		}else{
			
			if(type==TYPE_1){//单图动态
				// Inflated with attachToRoot false, so the ListView attaches the row itself while
				// the parent's layout params still apply.
				convertView = mLayoutInflater.inflate(R.layout.news_list_item, parent, false);
				mViewHolder =  new ViewHolder();
				mViewHolder.newsSimg = (NetworkImageView)convertView.findViewById(R.id.news_title_simg);
				mViewHolder.newsTitle =(TextView)convertView.findViewById(R.id.news_title);
				mViewHolder.isHot =(ImageView)convertView.findViewById(R.id.is_hot);
				mViewHolder.isRecommend= (ImageView)convertView.findViewById(R.id.is_recommend);
				mViewHolder.isSpecial =(ImageView)convertView.findViewById(R.id.is_special);
				mViewHolder.reviewNum =(TextView)convertView.findViewById(R.id.review_num);
				mViewHolder.sourceName =(TextView)convertView.findViewById(R.id.news_source_name);
				// Storing the holder here, together with the type tag set below, lets later binds
				// of this row skip the findViewById lookups.
				convertView.setTag(R.id.divider1, mViewHolder);
				 
			}else { //三图动态
				
				convertView = mLayoutInflater.inflate(R.layout.news_list_item_three_pic, parent, false);
				threePicViewHolder =  new ThreePicViewHolder();
				threePicViewHolder.newsSimg1 = (NetworkImageView)convertView.findViewById(R.id.news_title_simg1);
				threePicViewHolder.newsSimg2 = (NetworkImageView)convertView.findViewById(R.id.news_title_simg2);
				threePicViewHolder.newsSimg3 = (NetworkImageView)convertView.findViewById(R.id.news_title_simg3);
				threePicViewHolder.newsTitle =(TextView)convertView.findViewById(R.id.news_title);
				threePicViewHolder.isHot =(ImageView)convertView.findViewById(R.id.is_hot);
				threePicViewHolder.isRecommend= (ImageView)convertView.findViewById(R.id.is_recommend);
				threePicViewHolder.isSpecial =(ImageView)convertView.findViewById(R.id.is_special);
				threePicViewHolder.reviewNum =(TextView)convertView.findViewById(R.id.review_num);
				threePicViewHolder.sourceName =(TextView)convertView.findViewById(R.id.news_source_name);
				convertView.setTag(R.id.divider1, threePicViewHolder);
				
			}
			 // Set for both layouts, so every row this method creates can be matched by type when
			 // it is recycled.
			 convertView.setTag(R.id.divider2, type);
		}
		
		ChannelListNewsEntity mChannelListNewsEntity = mList.get(position);
			//加载图标
	
			switch (type) {
				case TYPE_1://单图动态
							
							if(hasImg){
								 
								// A URL shorter than two characters counts as missing. The
								// thumbnail is reset to the logo and hidden with GONE, so it takes
								// no space in the row.
								if (mChannelListNewsEntity.thumbImgUrl.length()<2) {
									Log.i(TAG,position+" . thumbImgUrl is null");
									 
									mViewHolder.newsSimg.setImageResource(R.drawable.bglogo_158);
									mViewHolder.newsSimg.setVisibility(View.GONE);
									
								}else{
									// The rewritten URL is stored back into the entity, so later
									// binds, and any cache keyed by thumbImgUrl, see the resized
									// URL.
									mChannelListNewsEntity.thumbImgUrl = changeUrl(mChannelListNewsEntity.thumbImgUrl);
									Log.d(TAG,position+". title : " + mChannelListNewsEntity.title+" . thumbImgUrl > "+ mChannelListNewsEntity.thumbImgUrl);
									mViewHolder.newsSimg.setVisibility(View.VISIBLE);
									// The error and default images are set before setImageUrl, so
									// they apply to this load: the default shows while loading and
									// the error image on failure.
									mViewHolder.newsSimg.setErrorImageResId(R.drawable.bglogo_158);
									mViewHolder.newsSimg.setDefaultImageResId(R.drawable.bglogo_158);
									mViewHolder.newsSimg.setImageUrl(mChannelListNewsEntity.thumbImgUrl, VolleyTool.getInstance().getmImageLoader());
								}
							}else {
								// With images off, the view is reset to the logo and hidden, so a
								// recycled row keeps no earlier thumbnail.
								mViewHolder.newsSimg.setImageResource(R.drawable.bglogo_158);
								mViewHolder.newsSimg.setVisibility(View.GONE);
							}
					
							mViewHolder.newsTitle.setText(mChannelListNewsEntity.title);
							// A source name of 0 or 1 characters clears the text and leaves the
							// visibility as the reused view had it.
							if(mChannelListNewsEntity.sourceName.length()>1){
								mViewHolder.sourceName.setText(mChannelListNewsEntity.sourceName);
								mViewHolder.sourceName.setVisibility(View.VISIBLE);
							}else {
								mViewHolder.sourceName.setText("");
							}
							// The review count is shown followed by a fixed suffix.
							mViewHolder.reviewNum.setText(mChannelListNewsEntity.reviewNum+"围观");
							// Badges follow a priority of hot, then recommend, then special. At
							// most one is visible, and the others are hidden with their
							// backgrounds cleared, so a recycled row never shows a stale badge.
							// Example: isHot "0", isRecommend "1" and isSpecial "1" show only the
							// recommend badge.
							if (mChannelListNewsEntity.isHot.equals("1")) {
								mViewHolder.isRecommend.setBackgroundDrawable(null);
								mViewHolder.isSpecial.setBackgroundDrawable(null);
								mViewHolder.isRecommend.setVisibility(View.GONE);
								mViewHolder.isSpecial.setVisibility(View.GONE);
								mViewHolder.isHot.setVisibility(View.VISIBLE);
							}else if (mChannelListNewsEntity.isRecommend.equals("1")) {
								mViewHolder.isSpecial.setBackgroundDrawable(null);
								mViewHolder.isHot.setBackgroundDrawable(null);
								mViewHolder.isSpecial.setVisibility(View.GONE);
								mViewHolder.isHot.setVisibility(View.GONE);
								mViewHolder.isRecommend.setVisibility(View.VISIBLE);
								
							}else if (mChannelListNewsEntity.isSpecial.equals("1")){
								mViewHolder.isHot.setBackgroundDrawable(null);
								mViewHolder.isRecommend.setBackgroundDrawable(null);
								mViewHolder.isHot.setVisibility(View.GONE);
								mViewHolder.isRecommend.setVisibility(View.GONE);
								mViewHolder.isSpecial.setVisibility(View.VISIBLE);
								
							}else {
								mViewHolder.isHot.setBackgroundDrawable(null);
								mViewHolder.isRecommend.setBackgroundDrawable(null);
								mViewHolder.isSpecial.setBackgroundDrawable(null);
								
								mViewHolder.isHot.setVisibility(View.GONE);
								mViewHolder.isRecommend.setVisibility(View.GONE);
								mViewHolder.isSpecial.setVisibility(View.GONE);
							}
							
							
							//夜间模式
							setNightMode(mViewHolder,convertView,mChannelListNewsEntity.isClicked,position);
					
					 break;
				case TYPE_2: //三图动态
 						 
						if(hasImg){
								
								// Here a short URL only switches all three images to the default
								// logo; unlike the single-thumbnail row, the views stay visible.
								if (mChannelListNewsEntity.thumbImgUrl.length()<2) {
								
									showDefaultImage(threePicViewHolder.newsSimg1);
									showDefaultImage(threePicViewHolder.newsSimg2);
									showDefaultImage(threePicViewHolder.newsSimg3);
								}else{
									
									// Reads the item through mList rather than through the local
									// entity; both refer to the same object.
									List<String > thumbImgUrlList =  mList.get(position).thumbImgUrlList;
									// At least three URLs are needed and any beyond the third are
									// ignored. With fewer than three, the image views show the
									// default image.
									if(thumbImgUrlList!=null && thumbImgUrlList.size()>2){
											Log.d(TAG,"thumbImgUrlList: " +thumbImgUrlList.size());
											// Unlike thumbImgUrl, these three URLs are rewritten
											// by changeUrl only for loading and are not stored
											// back into the entity.
											String imgUrl1  = thumbImgUrlList.get(0).toString();
											String imgUrl2  = thumbImgUrlList.get(1).toString();
											String imgUrl3  = thumbImgUrlList.get(2).toString();
											
											  
											threePicViewHolder.newsSimg1.setImageUrl(changeUrl(imgUrl1), VolleyTool.getInstance().getmImageLoader());
											threePicViewHolder.newsSimg1.setErrorImageResId(R.drawable.bglogo_158);
											threePicViewHolder.newsSimg1.setDefaultImageResId(R.drawable.bglogo_158);
											
											threePicViewHolder.newsSimg2.setImageUrl(changeUrl(imgUrl2), VolleyTool.getInstance().getmImageLoader());
											threePicViewHolder.newsSimg2.setErrorImageResId(R.drawable.bglogo_158);
											threePicViewHolder.newsSimg2.setDefaultImageResId(R.drawable.bglogo_158);
											
											threePicViewHolder.newsSimg3.setImageUrl(changeUrl(imgUrl3), VolleyTool.getInstance().getmImageLoader());
											threePicViewHolder.newsSimg3.setErrorImageResId(R.drawable.bglogo_158);
											threePicViewHolder.newsSimg3.setDefaultImageResId(R.drawable.bglogo_158);
									}else {
										showDefaultImage(threePicViewHolder.newsSimg1);
										showDefaultImage(threePicViewHolder.newsSimg2);
										showDefaultImage(threePicViewHolder.newsSimg3);
									}
								}
						}else {
							 
							showDefaultImage(threePicViewHolder.newsSimg1);
							showDefaultImage(threePicViewHolder.newsSimg2);
							showDefaultImage(threePicViewHolder.newsSimg3);
						}
				
						threePicViewHolder.newsTitle.setText(mChannelListNewsEntity.title);
						if(mChannelListNewsEntity.sourceName.length()>1){
							threePicViewHolder.sourceName.setText(mChannelListNewsEntity.sourceName);
							threePicViewHolder.sourceName.setVisibility(View.VISIBLE);
					 
						}else {
							threePicViewHolder.sourceName.setText("");
						}
						threePicViewHolder.reviewNum.setText(mChannelListNewsEntity.reviewNum+"围观");
						// Same badge priority and clearing as in the single-thumbnail row.
						if (mChannelListNewsEntity.isHot.equals("1")) {
							threePicViewHolder.isRecommend.setBackgroundDrawable(null);
							threePicViewHolder.isSpecial.setBackgroundDrawable(null);
							threePicViewHolder.isRecommend.setVisibility(View.GONE);
							threePicViewHolder.isSpecial.setVisibility(View.GONE);
							threePicViewHolder.isHot.setVisibility(View.VISIBLE);
						}else if (mChannelListNewsEntity.isRecommend.equals("1")) {
							threePicViewHolder.isSpecial.setBackgroundDrawable(null);
							threePicViewHolder.isHot.setBackgroundDrawable(null);
							threePicViewHolder.isSpecial.setVisibility(View.GONE);
							threePicViewHolder.isHot.setVisibility(View.GONE);
							threePicViewHolder.isRecommend.setVisibility(View.VISIBLE);
							
						}else if (mChannelListNewsEntity.isSpecial.equals("1")){
							threePicViewHolder.isHot.setBackgroundDrawable(null);
							threePicViewHolder.isRecommend.setBackgroundDrawable(null);
							threePicViewHolder.isHot.setVisibility(View.GONE);
							threePicViewHolder.isRecommend.setVisibility(View.GONE);
							threePicViewHolder.isSpecial.setVisibility(View.VISIBLE);
							
						}else {
							threePicViewHolder.isHot.setBackgroundDrawable(null);
							threePicViewHolder.isRecommend.setBackgroundDrawable(null);
							threePicViewHolder.isSpecial.setBackgroundDrawable(null);
							
							threePicViewHolder.isHot.setVisibility(View.GONE);
							threePicViewHolder.isRecommend.setVisibility(View.GONE);
							threePicViewHolder.isSpecial.setVisibility(View.GONE);
						}
						
				
                         // Colors depend on the UI mode and on whether the item was clicked;
                         // dividers depend on the position.
                         setThreePicNightMode(threePicViewHolder , convertView,mChannelListNewsEntity.isClicked,position);
						break;

			}
	 
	
		return convertView;
		
	}
	
	/**
	 * Hides both divider views on the first row (INVISIBLE keeps their space) and shows them on
	 * every other row. UI mode 2 selects the night_ colors and item drawable and dims the
	 * thumbnail to alpha 180 of 255. Any other mode restores the day resources and full alpha. In
	 * either mode a clicked item's title takes the description color instead of the title color.
	 */
	private  void setNightMode(ViewHolder mViewHolder, View convertView, boolean isClicked,int position){
		LinearLayout listItem = (LinearLayout)convertView.findViewById(R.id.news_list_item);
		ImageView divider1 = (ImageView) convertView.findViewById(R.id.divider1);
		ImageView divider2 = (ImageView) convertView.findViewById(R.id.divider2);
		//第一个item divider1隐藏 ，否则显示
		if(position==0){
			divider1.setVisibility(View.INVISIBLE);
			divider2.setVisibility(View.INVISIBLE);
		}else{
			divider1.setVisibility(View.VISIBLE);
			divider2.setVisibility(View.VISIBLE);
		}
	
		if (UIModeManager.getCurrtMode() == 2) {
			divider1.setBackgroundColor(mContext.getResources().getColor(R.color.night_news_item_divider));
			divider2.setBackgroundColor(mContext.getResources().getColor(R.color.night_news_list_bg));
		    listItem.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.night_news_item_style));
		    if(isClicked){
		    	mViewHolder.newsTitle.setTextColor(mContext.getResources().getColor(R.color.night_news_list_des));
		    }else {
		    	mViewHolder.newsTitle.setTextColor(mContext.getResources().getColor(R.color.night_news_list_title));
		    }
			
		    mViewHolder.reviewNum.setTextColor(mContext.getResources().getColor(R.color.night_news_list_des));
		    mViewHolder.sourceName.setTextColor(mContext.getResources().getColor(R.color.night_news_list_des));
		
		    mViewHolder.newsSimg.setAlpha(180);
			
		}else{
			divider1.setBackgroundColor(mContext.getResources().getColor(R.color.news_list_divider));
			divider2.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		    listItem.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.news_list_item_bg));
			if(isClicked){
		    	mViewHolder.newsTitle.setTextColor(mContext.getResources().getColor(R.color.news_item_desc));
		    }else {
		    	mViewHolder.newsTitle.setTextColor(mContext.getResources().getColor(R.color.news_item_title));
		    }
			mViewHolder.reviewNum.setTextColor(mContext.getResources().getColor(R.color.news_item_desc));
		    mViewHolder.sourceName.setTextColor(mContext.getResources().getColor(R.color.news_item_desc));
		    
		    mViewHolder.newsSimg.setAlpha(255);
		    
		}
	}
	/**
	 * Applies the same rules as setNightMode to the three-thumbnail layout, whose root view has
	 * its own id and whose three images are dimmed or restored together.
	 */
	private  void setThreePicNightMode(ThreePicViewHolder mViewHolder, View convertView, boolean isClicked,int position){
		LinearLayout listItem = (LinearLayout)convertView.findViewById(R.id.news_list_item_three_pic);
		ImageView divider1 = (ImageView) convertView.findViewById(R.id.divider1);
		ImageView divider2 = (ImageView) convertView.findViewById(R.id.divider2);
		//第一个item divider1隐藏 ，否则显示
		if(position==0){
			divider1.setVisibility(View.INVISIBLE);
			divider2.setVisibility(View.INVISIBLE);
		}else{
			divider1.setVisibility(View.VISIBLE);
			divider2.setVisibility(View.VISIBLE);
		}
	
		if (UIModeManager.getCurrtMode() == 2) {
			divider1.setBackgroundColor(mContext.getResources().getColor(R.color.night_news_item_divider));
			divider2.setBackgroundColor(mContext.getResources().getColor(R.color.night_news_list_bg));
		    listItem.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.night_news_item_style));
		    if(isClicked){
		    	mViewHolder.newsTitle.setTextColor(mContext.getResources().getColor(R.color.night_news_list_des));
		    }else {
		    	mViewHolder.newsTitle.setTextColor(mContext.getResources().getColor(R.color.night_news_list_title));
		    }
			
		    mViewHolder.reviewNum.setTextColor(mContext.getResources().getColor(R.color.night_news_list_des));
		    mViewHolder.sourceName.setTextColor(mContext.getResources().getColor(R.color.night_news_list_des));
		    mViewHolder.newsSimg1.setAlpha(180);
			mViewHolder.newsSimg2.setAlpha(180);
			mViewHolder.newsSimg3.setAlpha(180);
			
		}else{
			
			divider1.setBackgroundColor(mContext.getResources().getColor(R.color.news_list_divider));
			divider2.setBackgroundColor(mContext.getResources().getColor(R.color.white));

		    listItem.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.news_list_item_bg));
			if(isClicked){
		    	mViewHolder.newsTitle.setTextColor(mContext.getResources().getColor(R.color.news_item_desc));
		    }else {
		    	mViewHolder.newsTitle.setTextColor(mContext.getResources().getColor(R.color.news_item_title));
		    }
			mViewHolder.reviewNum.setTextColor(mContext.getResources().getColor(R.color.news_item_desc));
		    mViewHolder.sourceName.setTextColor(mContext.getResources().getColor(R.color.news_item_desc));
		    mViewHolder.newsSimg1.setAlpha(255);
			mViewHolder.newsSimg2.setAlpha(255);
			mViewHolder.newsSimg3.setAlpha(255);
		
		}
	}
	/**
	 * Caches the single-thumbnail row's views so that getView finds them without findViewById.
	 * clearCache puts each badge back to its drawable and hides it.
	 */
	public class ViewHolder {
		
		 boolean showBigPic = false;
		 NetworkImageView   newsSimg;
		 TextView newsTitle;
		 ImageView isHot;
		 ImageView isRecommend;
		 ImageView isSpecial;
		 TextView reviewNum;
		 TextView  sourceName;
		public void clearCache(){
				isHot.setImageResource(R.drawable.tag_02);
				isSpecial.setImageResource(R.drawable.tag_01);
				isRecommend.setImageResource(R.drawable.tag_03);
				isHot.setVisibility(View.GONE);
				isRecommend.setVisibility(View.GONE);
				isSpecial.setVisibility(View.GONE);
		 }
	 }
	
	/**
	 * The three-thumbnail counterpart of ViewHolder; its clearCache resets and hides the same
	 * three badges.
	 */
	public class ThreePicViewHolder {
		
		 boolean showBigPic = false;
		 NetworkImageView newsSimg1;    
		 NetworkImageView newsSimg2;
		 NetworkImageView newsSimg3;
		 TextView newsTitle;
		 ImageView isHot;
		 ImageView isRecommend;
		 ImageView isSpecial;
		 TextView reviewNum;
		 TextView  sourceName;
		public void clearCache(){
				isHot.setImageResource(R.drawable.tag_02);
				isSpecial.setImageResource(R.drawable.tag_01);
				isRecommend.setImageResource(R.drawable.tag_03);
				isHot.setVisibility(View.GONE);
				isRecommend.setVisibility(View.GONE);
				isSpecial.setVisibility(View.GONE);
		 }
	 }
	
	/**
	 * Turns a publish time in yyyy-MM-dd HH:mm:ss, read in the device's default time zone, into a
	 * relative label. The label uses whole days if there is at least one, otherwise whole hours,
	 * otherwise minutes when there are more than two, otherwise a fixed label. Example: 9000
	 * seconds ago gives day1 0 and hour1 2, so the hour label with 2. 150 seconds ago gives
	 * minute1 2, which is not above 2, so the fixed label. A string that cannot be parsed returns
	 * an empty string.
	 */
	private String getTime(String publishTime){
		String time = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
	      Date olderDate ;
		try {
			olderDate = sdf.parse(publishTime);
			 long  begin = olderDate.getTime();
			 
		     long  now =  System.currentTimeMillis();
		     // A publish time in the future makes between negative, so no unit is above its
		     // threshold and the fixed label is returned.
		     long between = (now-begin)/1000;//除以1000是为了转换成秒 
		     long day1=between/(24*3600);
		     long hour1=between%(24*3600)/3600;
			 long minute1=between%3600/60;
		     if(day1>0){
		    	 time = day1+"天前";
		     }else if (hour1>0) {
		    	 time = hour1+"小时前";
			}else if (minute1>2) {
				time = minute1+"分钟前";
			}else {
				time = "刚刚";
			}
			
		} catch (ParseException e) {
			
			e.printStackTrace();
		}
	      
		return time;
	}
	
	/**
	 * Replaces every "/o/" segment with the size string that ClientUtil.getPicSize derives from
	 * the list_PicSize_Scale resource, which must parse as a double. Example: with size string s,
	 * a/o/b.jpg becomes a/s/b.jpg, and a URL without "/o/" comes back unchanged. The pattern holds
	 * no regex metacharacters, so replaceAll matches it literally.
	 */
	private String changeUrl(String urlStr){
		String picType = ClientUtil.getPicSize(mContext,Double.parseDouble(mContext.getString(R.string.list_PicSize_Scale)));
		return  urlStr.replaceAll("/o/", "/"+picType+"/");
		
	}

	/**
	 * Resets a thumbnail to the logo. setImageUrl(null) makes NetworkImageView cancel any request
	 * for an earlier URL and show its default, so a recycled row cannot later receive an old
	 * image. The direct setImageResource then shows the logo at once.
	 */
	private void showDefaultImage(NetworkImageView imageView){
		imageView.setDefaultImageResId(R.drawable.bglogo_158);
		imageView.setImageUrl(null, VolleyTool.getInstance().getmImageLoader());
		imageView.setImageResource(R.drawable.bglogo_158);
	}

	/*异步加载图片
	 * */
	private  void asycLoadImg(ChannelListNewsEntity mChannelListNewsEntity,ViewHolder mViewHolder){
		// Registers the view under the thumbnail URL before the download starts, so the callback
		// can find it. The download object's file name and key are the articleId, and n_listener
		// is both set on the object and passed to doDownload.
		imageViews.put(mChannelListNewsEntity.thumbImgUrl, mViewHolder.newsSimg); 
		
		DownloadFiles.DownloadObject downloadObj = new DownloadFiles.DownloadObject();
		downloadObj.fileDownUrl = mChannelListNewsEntity.thumbImgUrl;
		downloadObj.fileName =  mChannelListNewsEntity.articleId;
		downloadObj.key = mChannelListNewsEntity.articleId;
		downloadObj.listener = n_listener;
		DownLoadImageAgent.getInstance().doDownload(downloadObj, n_listener);
		
	 }
	
	/**
	 * Callback for downloads started by asycLoadImg. Only onDownloadFinish acts.
	 */
	private ClientDownloadImageFeedbackListener n_listener = new ClientDownloadImageFeedbackListener() {
		
		@Override
		public void onProgressChange(DownloadFiles.DownloadObject file) {

		}
		
		@Override
		public void onDownloadFinish(final DownloadFiles.DownloadObject file) {
			
			// Looks for the finished file under the MD5 of its URL in the HTML5 image cache
			// directory, the same naming that seekImgCache uses.
			String longUrl = file.fileDownUrl;
			String fileName = SecurityUtil.md5(longUrl);
			final Context context = AppApplication.getAppContext();
			File dir = ClientUtil.getHTML5CacheImageDir(context);
			if(FileSystemUtil.fileIsExist(dir.getAbsolutePath(),
					fileName)) {
				//1.转化为bit持有内存
				String imgUrl = ClientUtil.getCacheImageUrl(AppApplication.getAppContext(), fileName);
				// Decodes the file scaled to the screen size. A null result means the file cannot
				// be used, so it is deleted and the next lookup downloads it again.
				final Bitmap bitmap = ImgUtils.scaleBitmap(imgUrl, ClientUtil.getClientWidth(AppApplication.getAppContext()),
						ClientUtil.getClientHeight(AppApplication.getAppContext()), 1);
				 if(bitmap != null){ 
					 
					 // The bitmap is cached even when no view is updated, so a later seekImgCache
					 // call finds it in memory.
					 mLinearVisibleObjectCache.put(longUrl, bitmap);
					//如果允许刷新图片
					 if(mPullListView!=null && !mPullListView.isScrolling()){
						Log.d("RefreshDataAdapter", "发消息刷新图片");
					  
							((Activity)mContext).runOnUiThread(new Runnable() {
								 @Override
								 public void run() {
	     							   // Removing the entry means a registered view is updated at
	     							   // most once. The bitmap is applied only if the view's tag
	     							   // still equals the URL, which skips a view reused for
	     							   // another item; the tag is then cleared.
	     							   ImageView imageView =  imageViews.remove(file.fileDownUrl);
										if (imageView != null && file.fileDownUrl.equals(imageView.getTag())) {
										    imageView.setImageBitmap(bitmap);
											imageView.setTag("");
	     							    }
	    								 
	     						}
	    						});
						
					 }
					
					 
					 
	                }else {
	                	FileSystemUtil.delFile(imgUrl);
	                }
			}
			
				
			}
		};
	/*查找图片缓存, 如果存在使用，不存在直接异步下载，然后 再异步线程中 缓存起来
	 * */
	private void seekImgCache(  ChannelListNewsEntity mChannelListNewsEntity,ViewHolder mViewHolder){
		// Lookup order is memory cache, then the file cache under the MD5 of the URL, then a
		// download. All keys use thumbImgUrl as it stands, which getView may already have
		// rewritten with changeUrl.
		Bitmap bitmap = mLinearVisibleObjectCache.get(mChannelListNewsEntity.thumbImgUrl);
		if (bitmap != null) { // 持有强引用
			
			mViewHolder.newsSimg.setImageBitmap(bitmap);
			 
		} else {
			
	 		//1.查找是否有文件缓存，
			String longUrl = mChannelListNewsEntity.thumbImgUrl;
			String fileName = SecurityUtil.md5(longUrl);
			final Context context = AppApplication.getAppContext();
			File dir = ClientUtil.getHTML5CacheImageDir(context);
			if(FileSystemUtil.fileIsExist(dir.getAbsolutePath(),
					fileName)) {
				//如果文件缓存存在
				//1.转化为bit持有内存
				String imgUrl = ClientUtil.getCacheImageUrl(AppApplication.getAppContext(), fileName);
			 	  bitmap = ImgUtils.scaleBitmap(imgUrl, ClientUtil.getClientWidth(AppApplication.getAppContext()),
						  ClientUtil.getClientHeight(AppApplication.getAppContext()), 1);
				// A decoded file is shown at once and put into the memory cache, so the next bind
				// skips the disk.
				if(bitmap != null){ 
					 mViewHolder.newsSimg.setImageBitmap(bitmap); 
					 mLinearVisibleObjectCache.put(longUrl, bitmap);
	                }else {
	                	FileSystemUtil.delFile(imgUrl); //如果获取到 null 直接删除该文件
	                	asycLoadImg(mChannelListNewsEntity,mViewHolder);
	                }
				 
			}else{
				// With no file cached, the image is downloaded, and the callback fills the view
				// once the list is not scrolling.
				asycLoadImg(mChannelListNewsEntity,mViewHolder);
			}
		   
		}
	}
}
