/*
 * Binds news entities to list rows and loads each row's thumbnail in three tiers: the in-memory
 * bitmap cache, then a file in the image cache directory named by the MD5 of the URL, then an
 * asynchronous download. The download callback decodes the saved file, caches the bitmap and, only
 * if a list view was given and it is not scrolling, posts to the activity's handler to set it on
 * the ImageView registered for that URL. Bitmaps that arrive during a scroll reach the rows
 * through the scroll-stop listener, which rebinds every visible row from the cache. Preferences
 * are re-read on every getView, so image-loading and night-mode changes apply on the next bind.
 */
package com.cn21.android.news.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.activity.NewsAppActivity2;
import com.cn21.android.news.base.content.LinearVisibleObjectCache;
import com.cn21.android.news.business.DownLoadImageAgent;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.client.listener.ClientDownloadImageFeedbackListener;
import com.cn21.android.news.dao.entity.ChannelListNewsEntity;
import com.cn21.android.news.helper.DownloadFiles;
import com.cn21.android.news.utils.FileSystemUtil;
import com.cn21.android.news.utils.ImgUtils;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.utils.SecurityUtil;
import com.cn21.android.news.view.MyListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class RefreshDataAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<ChannelListNewsEntity> mList;
	private LinearVisibleObjectCache<String, Bitmap> mLinearVisibleObjectCache;
	private MyListView mListView;
	/**
	 * Maps a thumbnail URL to the ImageView waiting for its download; it is synchronized because
	 * both getView and the download callback use it.
	 */
	private Map<String, ImageView> imageViews;
	private Preferences pref;
	/**
	 * Recomputed at the start of every getView from the image-loading preference.
	 */
	private boolean hasImg = true;
	
	public RefreshDataAdapter(List<ChannelListNewsEntity> list, Context act){
		mList = list;
		mContext = act;
		pref = new Preferences(mContext);
		// This constructor keeps mListView null, so the callback never posts to the UI and
		// downloaded images appear only when a row is bound again.
		mLinearVisibleObjectCache = new LinearVisibleObjectCache<String, Bitmap>(25, 5); 
		imageViews = Collections.synchronizedMap(new WeakHashMap<String, ImageView>());
	}
	
	public RefreshDataAdapter(List<ChannelListNewsEntity> list, Context act, MyListView listView){
		mList = list;
		mContext = act;
		pref = new Preferences(mContext);
		mLinearVisibleObjectCache = new LinearVisibleObjectCache<String, Bitmap>(60, 10); 
		imageViews = Collections.synchronizedMap(new WeakHashMap<String, ImageView>());
		mListView = listView;
		// When scrolling stops, notifyDataSetChanged re-runs getView for the visible rows, which
		// then pick up bitmaps cached while the callback was skipping UI updates.
		mListView.setOnScollStateListener(new MyListView.OnScollStateListener() {
			
			@Override
			public void onScollStop() {
				int firstposition = mListView.getFirstVisiblePosition();
				int lastposition = mListView.getLastVisiblePosition();
			    Log.d("RefreshDataAdapter", "列表滑动停止回调"+ firstposition + ";" +lastposition);
				notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * mList is the caller's list object, not a copy, so clearing it also empties the list the
	 * caller holds.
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
	public long getItemId(int position) {
		return position;
	}
	
	private ClientDownloadImageFeedbackListener n_listener = new ClientDownloadImageFeedbackListener(){
		
		@Override
		public void onDownloadFinish(final DownloadFiles.DownloadObject obj) {
			// Uses the same MD5-of-URL file name as seekImgCache, so both look for the same cached
			// file.
			String fileName = SecurityUtil.md5(obj.fileDownUrl);
			Context context = AppApplication.getAppContext();
			if (FileSystemUtil.fileIsExist(ClientUtil.getHTML5CacheImageDir(context).getAbsolutePath(),fileName)) {
				String imagePath = ClientUtil.getCacheImageUrl(AppApplication.getAppContext(),fileName);
				final Bitmap bitmap = ImgUtils.scaleBitmap(imagePath, ClientUtil.getClientWidth(AppApplication.getAppContext()), ClientUtil.getClientHeight(AppApplication.getAppContext()), 1);
				if(bitmap == null){
					// An undecodable file is deleted so the next bind of that row downloads it
					// again instead of failing each time.
					FileSystemUtil.delFile(imagePath);
				}
				else{
					mLinearVisibleObjectCache.put(obj.fileDownUrl, bitmap);

					// While the list scrolls, the bitmap stays only in the cache; the scroll-stop
					// rebind displays it.
					if(mListView != null && !mListView.isScrolling()){
						// Needs mContext to be a NewsAppActivity2, or the cast throws
						// ClassCastException.
						NewsAppActivity2 act = (NewsAppActivity2)mContext;
						act.getHandler().post(new Runnable() {
							
							@Override
							public void run() {
								// Removing the entry means each registered view is updated at most
								// once per download.
								ImageView imageView=imageViews.remove(obj.fileDownUrl);
								// Only apply the bitmap if the view still shows this image URL
								if(imageView != null && obj.fileDownUrl.equals(imageView.getTag())){
									imageView.setImageBitmap(bitmap);
									// Clearing the tag leaves the view matching no URL until
									// getView tags it again.
									imageView.setTag("");
								}
							}
						});		
					}
				}
			}
		}
		
		@Override
		public void onProgressChange(DownloadFiles.DownloadObject obj) {
			
		}
	};
	
	public void setData(List<ChannelListNewsEntity> datas){
		mList = datas;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Thumbnails are shown only when the stored value is exactly "1"; any other value hides
		// them.
		String noLoadImg = pref.getString(R.string.pref_key_no_loadImg, mContext.getString(R.string.pref_defValue_allow_loadImage));
		if(!noLoadImg.equals("1")){
			hasImg = false;
		}
		else{
			hasImg = true;
		}
		ViewHolder holder = null;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.news_list_item, null);
			holder = new ViewHolder();
			holder.newsSimg = (ImageView)convertView.findViewById(R.id.news_title_simg);
			holder.newsTitle = (TextView)convertView.findViewById(R.id.news_title);
			holder.isHot = (ImageView)convertView.findViewById(R.id.is_hot);
			holder.isRecommend = (ImageView)convertView.findViewById(R.id.is_recommend);
			holder.isSpecial = (ImageView)convertView.findViewById(R.id.is_special);
			holder.reviewNum = (TextView)convertView.findViewById(R.id.review_num);
			holder.sourceName = (TextView)convertView.findViewById(R.id.news_source_name);
			convertView.setTag(holder);
		} 
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled row still shows the previous item's image and badges, so it is reset to the
		// placeholder with badges hidden before binding.
		holder.clearCache();
		
		
		ChannelListNewsEntity entity = mList.get(position);
		
		if(hasImg){
			// A URL shorter than two characters counts as no thumbnail and the image view is
			// collapsed.
			if(entity.thumbImgUrl.length() < 2){
				holder.newsSimg.setImageBitmap(null);
				holder.newsSimg.setVisibility(View.GONE);
			}
			else{
				holder.newsSimg.setVisibility(View.VISIBLE);
				// The rewritten URL is stored back into the entity, so it also serves as the cache
				// key, the tag and the download URL.
				entity.thumbImgUrl = changeUrl(entity.thumbImgUrl);
				// The tag lets the download callback check that this recycled view still wants
				// this URL.
				holder.newsSimg.setTag(entity.thumbImgUrl);
				seekImgCache(entity, holder);
			}
		}
		else{
			holder.newsSimg.setImageBitmap(null);
			holder.newsSimg.setVisibility(View.GONE);
		}
		
		
		holder.newsTitle.setText(entity.title);
		
		if(entity.sourceName.length() > 1){
			holder.sourceName.setText(entity.sourceName);
			holder.sourceName.setVisibility(View.VISIBLE);
		}
		else{
			holder.sourceName.setText("");
			holder.sourceName.setVisibility(View.GONE);
		}
		
		// Shows the count followed by the word for comments, for example 12 becomes "12评论".
		holder.reviewNum.setText(entity.reviewNum + "评论");
		
		// At most one badge is shown, with hot before recommend before special; an item with isHot
		// and isRecommend both "1" shows only the hot badge. The other badges are already GONE
		// from clearCache.
		if(entity.isHot.equals("1")){
			holder.isRecommend.setBackgroundDrawable(null);
			holder.isSpecial.setBackgroundDrawable(null);
			holder.isHot.setVisibility(View.VISIBLE);
		} else if(entity.isRecommend.equals("1")){
			holder.isSpecial.setBackgroundDrawable(null);
			holder.isHot.setBackgroundDrawable(null);
			holder.isRecommend.setVisibility(View.VISIBLE);
		} else if(entity.isSpecial.equals("1")){
			holder.isHot.setBackgroundDrawable(null);
			holder.isRecommend.setBackgroundDrawable(null);
			holder.isSpecial.setVisibility(View.VISIBLE);
		}
		else{
			holder.isHot.setBackgroundDrawable(null);
			holder.isRecommend.setBackgroundDrawable(null);
			holder.isSpecial.setBackgroundDrawable(null);
			holder.isHot.setVisibility(View.GONE);
		    holder.isRecommend.setVisibility(View.GONE);
		    holder.isSpecial.setVisibility(View.GONE);
		}
		setNightMode( holder , convertView );
		return convertView;
	}
	
	/**
	 * Re-reads the night-mode preference for every row; night mode also dims the thumbnail to
	 * alpha 180 out of 255.
	 */
	private void setNightMode( ViewHolder holder , View convertView ){
		LinearLayout mNewsListItem = ( LinearLayout ) convertView.findViewById( R.id.news_list_item );
		ImageView mDivider1 = ( ImageView ) convertView.findViewById( R.id.divider1 );
		ImageView mDivider2 = ( ImageView ) convertView.findViewById( R.id.divider2 );
		if( pref.getBoolean(R.string.pref_key_nightMode, false) ){
			mDivider1.setBackgroundColor( mContext.getResources().getColor( R.color.night_news_item_divider ) );
			mDivider2.setBackgroundColor( mContext.getResources().getColor( R.color.night_news_list_bg ) );
			mNewsListItem.setBackgroundDrawable( mContext.getResources().getDrawable( R.drawable.night_news_item_style ) );
			holder.newsTitle.setTextColor( mContext.getResources().getColor(R.color.night_news_list_title) );
			holder.reviewNum.setTextColor( mContext.getResources().getColor(R.color.night_news_list_des) );
			holder.sourceName.setTextColor( mContext.getResources().getColor(R.color.night_news_list_des) );
			holder.newsSimg.setAlpha( 180 );
		} else {
			mDivider1.setBackgroundColor( mContext.getResources().getColor( R.color.news_list_divider ) );
			mDivider2.setBackgroundColor( mContext.getResources().getColor( R.color.white ) );
			mNewsListItem.setBackgroundDrawable( mContext.getResources().getDrawable( R.drawable.news_list_item_bg ) );
			holder.newsTitle.setTextColor( mContext.getResources().getColor(R.color.news_item_title) );
			holder.reviewNum.setTextColor( mContext.getResources().getColor(R.color.news_item_desc) );
			holder.sourceName.setTextColor( mContext.getResources().getColor(R.color.news_item_desc) );
			holder.newsSimg.setAlpha( 255 );
		}
	}
	
	/**
	 * Stored as the row view's tag so recycled rows skip the findViewById lookups.
	 */
	public class ViewHolder {
		ImageView newsSimg;//封皮图片;
		TextView newsTitle;//新闻标题;
		ImageView isHot;//是否是热点新闻;
		ImageView isRecommend;//是否是推荐新闻;
		ImageView isSpecial;//是否是专题新闻;
		TextView reviewNum;//评论数;
		TextView sourceName;//内容来源;
		boolean showBigPic = false;
		
		/**
		 * Restores the placeholder thumbnail and the default badge images, then hides all three
		 * badges.
		 */
		public void clearCache(){
			newsSimg.setImageResource(R.drawable.bglogo_158);
			isHot.setImageResource(R.drawable.tag_02);
			isSpecial.setImageResource(R.drawable.tag_01);
			isRecommend.setImageResource(R.drawable.tag_03);
			isHot.setVisibility(View.GONE);
			isRecommend.setVisibility(View.GONE);
		    isSpecial.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Turns a "yyyy-MM-dd HH:mm:ss" time into a relative label, using the largest whole unit. A
	 * gap of 90000 s gives day 1 and "1天前"; 7300 s gives h 2 and "2小时前"; 150 s gives minu 2, which
	 * is not above 2, so the result is "刚刚". If parsing fails, it returns an empty string.
	 */
	private String getTime(String publishTime){
		String timeString = "";
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  

		try {
			Date olderDate = df.parse(publishTime);
			long old = olderDate.getTime();
			long now = System.currentTimeMillis();
			long diff = (now - old) / 1000;
			long day = diff / ( 24 * 60 *60) ;
			long h = ( diff % (24 * 60 * 60) ) / (60 * 60);
			long minu = (diff % (60 * 60) ) / (60) ;
			
			if(day > 0){
				timeString = day + "天前";
			}
			else if(h > 0){
				timeString = h + "小时前";
			}
			else if(minu > 2){
				timeString = minu + "分钟前";
			}
			else{
				timeString = "刚刚";
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timeString;
	}

	// Replaces the original-size path segment with the list thumbnail size
	private String changeUrl(String imgUrl){
		
		// The size segment comes from ClientUtil using a scale read from a string resource;
		// Double.parseDouble throws if that resource is not a number.
		String picSize = ClientUtil.getPicSize(mContext, Double.parseDouble(mContext.getString(R.string.list_PicSize_Scale)));
		
		// For example, ".../o/a.jpg" becomes ".../" + picSize + "/a.jpg"; replaceAll treats "/o/"
		// as a regex, but it has no special characters.
		return imgUrl.replaceAll("/o/", "/" + picSize + "/");
	}
	
	/**
	 * The view is registered before the download starts so the callback can find it by URL; the
	 * article ID serves as both file name and key.
	 */
	private void asycLoadImg( ChannelListNewsEntity entity, ViewHolder holder ){
		imageViews.put(entity.thumbImgUrl, holder.newsSimg);
		DownloadFiles.DownloadObject downloadObj = new DownloadFiles.DownloadObject();
		downloadObj.fileDownUrl = entity.thumbImgUrl;
		downloadObj.fileName = entity.articleId;
		downloadObj.key = entity.articleId;
		downloadObj.listener = n_listener;
		DownLoadImageAgent.getInstance().doDownload( downloadObj, n_listener);
	}
	
	/**
	 * Checks the memory cache first, then the cached file, and downloads only if neither yields a
	 * bitmap.
	 */
	private void seekImgCache(ChannelListNewsEntity entity, ViewHolder holder){
		Bitmap bitmap = null;
		bitmap = mLinearVisibleObjectCache.get(entity.thumbImgUrl);
		if(bitmap != null){
			holder.newsSimg.setImageBitmap(bitmap);
		}
		else{
			String fileName = SecurityUtil.md5(entity.thumbImgUrl);
			Context context = AppApplication.getAppContext();
			if (FileSystemUtil.fileIsExist(ClientUtil.getHTML5CacheImageDir(context).getAbsolutePath(),fileName)) {
				String imagePath = ClientUtil.getCacheImageUrl(AppApplication.getAppContext(),fileName);
				bitmap = ImgUtils.scaleBitmap(imagePath, ClientUtil.getClientWidth(AppApplication.getAppContext()), ClientUtil.getClientHeight(AppApplication.getAppContext()), 1);
				if(bitmap == null){
					// A file that will not decode is deleted and fetched again.
					FileSystemUtil.delFile(imagePath);
					asycLoadImg(entity, holder);
				} else{
					holder.newsSimg.setImageBitmap(bitmap);
					// The decoded file is cached so later binds of this URL skip the disk read and
					// scaling.
					mLinearVisibleObjectCache.put(entity.thumbImgUrl, bitmap);
				}
			}
			else{
				asycLoadImg(entity, holder);
			}
		}
	}

}
