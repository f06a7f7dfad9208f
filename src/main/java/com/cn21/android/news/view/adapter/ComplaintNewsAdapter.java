/*
 * Binds a list of ComplanintsEntity rows to news_list_item views, showing title, poster name,
 * reply count and, when the image preference allows it, a thumbnail whose URL is rewritten to a
 * screen-sized variant and loaded through Volley's NetworkImageView. setNightMode then recolours
 * each row from the night-mode preference. A second image path shares mLinearVisibleObjectCache
 * and imageViews with the download listener n_listener. seekImgCache tries the memory cache, then
 * the on-disk file, and only then asycLoadImg. When a download finishes, n_listener decodes the
 * file, caches it and, on the UI thread, puts the bitmap into the view still waiting for that URL.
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
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.base.content.LinearVisibleObjectCache;
import com.cn21.android.news.business.DownLoadImageAgent;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.client.listener.ClientDownloadImageFeedbackListener;
import com.cn21.android.news.dao.entity.ComplanintsEntity;
import com.cn21.android.news.helper.DownloadFiles;
import com.cn21.android.news.net.volley.VolleyTool;
import com.cn21.android.news.utils.FileSystemUtil;
import com.cn21.android.news.utils.ImgUtils;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.utils.SecurityUtil;
import com.cn21.android.news.view.XListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ComplaintNewsAdapter extends BaseAdapter {
	private Context mContext;
	private List<ComplanintsEntity> mList;
	private Preferences pref = null;
	/**
	 * Recomputed from the preference on every getView call, so a change to the setting applies to
	 * the next rows drawn without rebuilding the adapter.
	 */
	private boolean hasImg = true;
	
	/**
	 * Description: 底层图片缓存处理
	 */
	private LinearVisibleObjectCache<String, Bitmap> mLinearVisibleObjectCache;
	/**
	 * Maps an image URL to the view waiting for it. asycLoadImg writes to it and the UI-thread
	 * runnable in n_listener removes from it, so it is wrapped as a synchronized map. Weak keys
	 * let entries go once their URL string is no longer referenced.
	 */
	private Map<String, ImageView> imageViews;

	/**
	 * Null when the two-argument constructor is used; n_listener then still caches the bitmap but
	 * never pushes it into a view.
	 */
	private XListView mListView;
	
	/**
	 * Description: 主线程通知消息
	 */
	private ClientDownloadImageFeedbackListener n_listener = new ClientDownloadImageFeedbackListener() {

		public void onProgressChange(DownloadFiles.DownloadObject obj) {
		}

		// The downloaded file is looked up by the MD5 of its URL in the HTML5 image cache
		// directory, decoded scaled to the client width and height, and cached under the URL.
		public void onDownloadFinish( final DownloadFiles.DownloadObject obj) {
			String fileName = SecurityUtil.md5(obj.fileDownUrl);
			Context context = AppApplication.getAppContext();
			if(FileSystemUtil.fileIsExist(ClientUtil.getHTML5CacheImageDir(context).getAbsolutePath(), fileName)){
				final String imagePath = ClientUtil.getCacheImageUrl(AppApplication.getAppContext(), fileName);
				final Bitmap bitmap = ImgUtils.scaleBitmap(imagePath, ClientUtil.getClientWidth(AppApplication.getAppContext()), ClientUtil.getClientHeight(AppApplication.getAppContext()), 1);

				if (bitmap != null) {
					// 缓存图片
					mLinearVisibleObjectCache.put(obj.fileDownUrl, bitmap);

					if (mListView != null) {
						// 当表格为非滚动状态，推送刷新消息
						if (!mListView.isScrolling()) {
							// While the list is scrolling no refresh is posted, so the bitmap
							// waits in the cache and the view stays registered in imageViews.
							Log.d("RefreshDataAdapter", "发消息刷新图片");
							((Activity) mContext).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Removing the entry means each URL updates its view at most
									// once. The tag comparison skips a recycled view that now
									// shows another URL, and clearing the tag to "" marks it done.
									ImageView imageView = imageViews
											.remove(obj.fileDownUrl);

									if (imageView != null && obj.fileDownUrl.equals(imageView.getTag())) {
										imageView.setImageBitmap(bitmap);
										imageView.setTag("");
									}
								}
							});
						}
					}
				}else {
					// A file that fails to decode is deleted, so a later seekImgCache finds no
					// file and downloads it again instead of failing on the same file.
					FileSystemUtil.delFile(imagePath);
				}
			}
		}

	};

	/**
	 * The constructor without a list view passes 25 and 5 to the cache, against 60 and 10 in the
	 * three-argument form.
	 */
	public ComplaintNewsAdapter(List<ComplanintsEntity> list, Context mContext) {
		this.mList = list;
		this.mContext = mContext;
		pref = new Preferences(mContext);
		mLinearVisibleObjectCache = new LinearVisibleObjectCache<String, Bitmap>(25, 5);
		imageViews = Collections
				.synchronizedMap(new WeakHashMap<String, ImageView>());

	}
	
	public ComplaintNewsAdapter(List<ComplanintsEntity> list, Context mContext,
			XListView listView) {
		this.mList = list;
		this.mContext = mContext;
		pref = new Preferences(mContext);
		mLinearVisibleObjectCache = new LinearVisibleObjectCache<String, Bitmap>(
				60, 10);
		imageViews = Collections
				.synchronizedMap(new WeakHashMap<String, ImageView>());
		this.mListView = listView;
		// The scroll-stop callback is empty, so nothing refreshes images that n_listener skipped
		// while the list was scrolling.
		this.mListView.setOnScollStateListener(new XListView.OnScollStateListener() {

			public void onScollStop() {
			}

		});
	}
	
	/**
	 * mList is the same reference passed to the constructor or setData, so this also empties the
	 * caller's list.
	 */
	public void clear(){
		if(mLinearVisibleObjectCache != null){
			mLinearVisibleObjectCache.clear();
		}
		if(mList != null){
			mList.clear();
		}
		if(imageViews != null){
			imageViews.clear();
		}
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
	public long getItemId(int id) {
		return id;
	}

	/**
	 * Only swaps the reference; the list redraws after notifyDataSetChanged is called.
	 */
	public void setData(List<ComplanintsEntity> datas) {
		this.mList = datas;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Thumbnails show only when the stored value is "1"; any other value, including an unset
		// default that differs, hides them.
		if (!pref.getString(R.string.pref_key_no_loadImg, mContext.getString(R.string.pref_defValue_allow_loadImage)).equals("1")) {
			hasImg = false;
		} else {
			hasImg = true;
		}

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.news_list_item, null);

			holder = new ViewHolder();
			holder.newsSimg = (NetworkImageView) convertView.findViewById(R.id.news_title_simg);
			holder.newsTitle = (TextView) convertView.findViewById(R.id.news_title);
			holder.isHot = (ImageView) convertView.findViewById(R.id.is_hot);
			holder.isRecommend = (ImageView) convertView.findViewById(R.id.is_recommend);
			holder.isSpecial = (ImageView) convertView.findViewById(R.id.is_special);
			holder.reviewNum = (TextView) convertView.findViewById(R.id.review_num);
			holder.sourceName = (TextView) convertView.findViewById(R.id.news_source_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Recycled rows may carry badge state from another entity, so each badge is reset to its
		// default drawable and hidden.
		holder.clearCache();
		ComplanintsEntity entity = mList.get(position);
		
		if (hasImg) {
			// A picture string shorter than 2 characters, for example "" or "x", counts as having
			// no image.
			if (entity.picture.length() < 2) {
				holder.newsSimg.setVisibility(View.GONE);
			} else {
				holder.newsSimg.setVisibility(View.VISIBLE);
				// The rewritten URL is stored back on the entity. Once "/o/" has been replaced it
				// no longer matches, so later calls for the same row leave it as it is.
				entity.picture = changeUrl(entity.picture);
				
				holder.newsSimg.setImageUrl(entity.picture, VolleyTool.getInstance().getmImageLoader());
				holder.newsSimg.setDefaultImageResId(R.drawable.bglogo_158);
				holder.newsSimg.setErrorImageResId(R.drawable.bglogo_158);
			}
		} else {
			holder.newsSimg.setVisibility(View.GONE);
		}
		holder.newsTitle.setText(entity.title);
		
		// Names of 0 or 1 characters clear the text but leave visibility as the recycled view had
		// it.
		if (entity.username.length() > 1) {
			holder.sourceName.setText(entity.username);
			holder.sourceName.setVisibility(View.VISIBLE);
		} else {
			holder.sourceName.setText("");
		}
		// Reply count followed by the word for "comments".
		holder.reviewNum.setText(entity.replynum+"评论");
		setNightMode(holder, convertView, entity.isClicked, position);

		return convertView;
	}
	
	/**
	 * Hides both dividers on the first row with INVISIBLE, which keeps their space. It then picks
	 * day or night colours from the preference, and within each palette a dimmer title colour for
	 * rows already clicked. The thumbnail alpha is lowered to 180 at night and restored to 255 by
	 * day, because views are recycled across mode changes.
	 */
	private void setNightMode(ViewHolder holder, View convertView, boolean isClicked, int position){
		LinearLayout itemLayout = (LinearLayout) convertView.findViewById(R.id.news_list_item);
    	ImageView divider1 = (ImageView) convertView.findViewById(R.id.divider1);
    	ImageView divider2 = (ImageView) convertView.findViewById(R.id.divider2);
    	
    	if (position == 0){
    		divider1.setVisibility(View.INVISIBLE);
    		divider2.setVisibility(View.INVISIBLE);
    	} else {
    		divider1.setVisibility(View.VISIBLE);
    		divider2.setVisibility(View.VISIBLE);
    	}
    			
    	
    	Boolean nightMode = pref.getBoolean(R.string.pref_key_nightMode, false);
    	if(nightMode){
    		divider1.setBackgroundColor(mContext.getResources().getColor(R.color.night_news_item_divider));
    		divider2.setBackgroundColor(mContext.getResources().getColor(R.color.night_news_list_bg));
    		itemLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.night_news_item_style));
    		if(isClicked){
    			holder.newsTitle.setTextColor(mContext.getResources().getColor(R.color.night_news_list_des));
    		} else {
    			holder.newsTitle.setTextColor(mContext.getResources().getColor(R.color.night_news_list_title));
    		}
    		holder.reviewNum.setTextColor(mContext.getResources().getColor(R.color.night_news_list_des));
    		holder.sourceName.setTextColor(mContext.getResources().getColor(R.color.night_news_list_des));
    		holder.newsSimg.setAlpha(180);
    	} else {
    		divider1.setBackgroundColor(mContext.getResources().getColor(R.color.news_list_divider));
    		divider2.setBackgroundColor(mContext.getResources().getColor(R.color.white));
    		itemLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.news_list_item_bg));
    		if(isClicked){
    			holder.newsTitle.setTextColor(mContext.getResources().getColor(R.color.news_item_desc));
    		} else {
    			holder.newsTitle.setTextColor(mContext.getResources().getColor(R.color.news_item_title));
    		}
    		holder.reviewNum.setTextColor(mContext.getResources().getColor(R.color.news_item_desc));
    		holder.sourceName.setTextColor(mContext.getResources().getColor(R.color.news_item_desc));
    		holder.newsSimg.setAlpha(255);
    		
    	}
		
	}

	/**
	 * Holds the row's child views so recycled rows skip findViewById; it is attached to the row
	 * view as its tag.
	 */
	public class ViewHolder {
		NetworkImageView newsSimg;
		TextView newsTitle;
		ImageView isHot;
		ImageView isRecommend;
		ImageView isSpecial;
		TextView reviewNum;
		TextView sourceName;
		boolean showBigPic = false;

		public void clearCache() {
			isHot.setImageResource(R.drawable.tag_02);
			isSpecial.setImageResource(R.drawable.tag_01);
			isRecommend.setImageResource(R.drawable.tag_03);
			isHot.setVisibility(View.GONE);
			isRecommend.setVisibility(View.GONE);
			isSpecial.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" and turns elapsed seconds into the largest non-zero unit. For
	 * example 90,000 s gives day 1 ("1天前"), 4,000 s gives hour 1, 200 s gives minute 3, and 150 s
	 * gives minute 2, which falls to "刚刚" because minutes must exceed 2. A parse failure returns
	 * "".
	 */
	private String getTime(String publishTime){
		String timeStr = "";
		
		SimpleDateFormat dfStart = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    
        try {    
                Date olderDate = dfStart.parse(publishTime);    
                long beginTime = olderDate.getTime();    
                long nowTime = System.currentTimeMillis();    
                long s= (nowTime - beginTime) / 1000;    
                long day = s / (24 * 60 * 60),hour = (s % (24 * 60 * 60)) / (60 * 60), minute = (s % (60 * 60)) / 60 ; 
                if (day > 0) {
                	timeStr = day + "天前";
				} else if(hour > 0) {
					timeStr = hour + "小时前";
				} else if(minute > 2) {
					timeStr = minute + "分钟前";
				} else {
					timeStr = "刚刚";
				}
        } catch (ParseException e) {    
                e.printStackTrace();    
        }
		
		
		return timeStr;
	}


	/**
	 * The size segment comes from ClientUtil.getPicSize with a scale read from a string resource,
	 * and replaces every "/o/" path segment in the URL.
	 */
	private String changeUrl(String imgUrl) {
		String picSize = ClientUtil.getPicSize(mContext, Double.parseDouble(mContext.getString(R.string.list_PicSize_Scale)));
		return imgUrl.replaceAll("/o/", "/" + picSize + "/");
	}
	
	
	/**
	 * 加载网路图片
	 * @param entity
	 */
	private void asycLoadImg(ComplanintsEntity entity, ViewHolder holder){

		// 更新视图
		imageViews.put(entity.picture, holder.newsSimg);
		// 下载文件信息
		DownloadFiles.DownloadObject downloadObj = new DownloadFiles.DownloadObject();
		// The view is registered under the URL before the download starts, so n_listener can find
		// it when the download finishes. Both the file name and the key are the entity id, and the
		// same listener goes in the object and as the argument.
		downloadObj.fileDownUrl = entity.picture;
		downloadObj.fileName = entity.id;
		downloadObj.key = entity.id; // 这里取文件名作为key
		downloadObj.listener = n_listener;
		DownLoadImageAgent.getInstance().doDownload(downloadObj, n_listener);
		
	}
	
	/**
	 * 找到缓存图片，直接显示
	 * @param entity
	 */
	private void seekImgCache(ComplanintsEntity entity, ViewHolder holder){
		// Lookup order is the memory cache, then the disk file named by the MD5 of the URL, then a
		// network download. A disk hit is decoded at screen size and put in the memory cache. A
		// file that fails to decode is deleted and downloaded again.
		Bitmap bitmap = mLinearVisibleObjectCache.get(entity.picture);
		
		if (bitmap != null) {
			holder.newsSimg.setImageBitmap(bitmap);
		} else {

			String fileName = SecurityUtil.md5(entity.picture);
			Context context = AppApplication.getAppContext();
			if (FileSystemUtil.fileIsExist(ClientUtil.getHTML5CacheImageDir(context).getAbsolutePath(), fileName)) {
				final String imagePath = ClientUtil.getCacheImageUrl(AppApplication.getAppContext(), fileName);
				bitmap = ImgUtils.scaleBitmap(imagePath, ClientUtil.getClientWidth(AppApplication.getAppContext()), ClientUtil.getClientHeight(AppApplication.getAppContext()), 1);

				if (bitmap != null) {
					holder.newsSimg.setImageBitmap(bitmap);

					mLinearVisibleObjectCache.put(entity.picture, bitmap);
				}else {
					FileSystemUtil.delFile(imagePath);
					asycLoadImg(entity, holder);
				}

			}else {
				asycLoadImg(entity, holder);
			}
		}
	}
	
}
