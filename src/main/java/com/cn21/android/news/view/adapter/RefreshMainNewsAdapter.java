/*
 * Feeds a list view in which each row shows two news stories side by side, taken from a map under
 * the keys "item1" and "item2". getView binds each row through a cached ViewHolder. It rewrites
 * each thumbnail URL to a size fitted to half the screen width and hands it to Volley's image
 * loader. It then colours the titles by day or night mode and by whether each story was clicked.
 * Tapping a cell opens its story through MainPageActivity. A second image path checks a
 * visible-area bitmap cache, then a disk file, then a download agent, whose callback fills the
 * cache and sets the image on the UI thread.
 */
package com.cn21.android.news.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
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
import com.cn21.android.news.activity.MainPageActivity;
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
import com.cn21.android.news.utils.SecurityUtil;
import com.cn21.android.news.view.pullToRefresh.PullToRefreshListView;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class RefreshMainNewsAdapter extends BaseAdapter{

	protected static final String TAG = RefreshMainNewsAdapter.class.getSimpleName();
	/**
	 * Rows, each a map with a required "item1" story and an optional "item2"; the constructors and
	 * setData keep the caller's list object itself rather than a copy.
	 */
	private List<HashMap<String, ChannelListNewsEntity>> mList;

	private Context mContext;
	private boolean hasImg = true;
	
	/** 可视区域列表缓存对象 */
	private LinearVisibleObjectCache<String, Bitmap> mLinearVisibleObjectCache;

	/**
	 * Holds the views of one inflated row so recycled rows skip findViewById; getView stores it as
	 * the row view's tag.
	 */
	public class ViewHolder {
		NetworkImageView newsImg1;
		NetworkImageView newsImg2;
		
		LinearLayout newsItem1;
		LinearLayout newsItem2;

		TextView newsTitle1;
		TextView newsTitle2;
		
		/**
		 * Puts both cells back to the placeholder image and empty titles.
		 */
		public void clearCache(){
			newsImg1.setImageResource(R.drawable.bglogo_158);
			newsImg2.setImageResource(R.drawable.bglogo_158);
			newsTitle1.setText("");
			newsTitle2.setText("");
		}
	}
	
	private View.OnClickListener mItemClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// getView tags each cell with its story before attaching this listener, so the tag is
			// the entity of the tapped cell.
			ChannelListNewsEntity channelEntity = (ChannelListNewsEntity)v.getTag();
			// The cast requires the adapter's context to be an Activity.
			MainPageActivity.openNewsArticle((Activity)mContext, channelEntity, 0, "read_orginal", "1760r");

		}
		
	};
	
	public RefreshMainNewsAdapter(List<HashMap<String, ChannelListNewsEntity>> list,
			Context context) {
		super();
		this.mList = list;
		this.mContext = context;
		// Bitmap cache keyed by thumbnail URL; both constructors build it the same way.
		mLinearVisibleObjectCache = new LinearVisibleObjectCache<String, Bitmap>(20, 5);
		// Maps a thumbnail URL to the ImageView waiting for it; asycLoadImg fills it and the
		// download callback removes entries, and the weak keys let an entry drop once its URL
		// string is no longer referenced elsewhere.
		imageViews = Collections.synchronizedMap(
                new WeakHashMap<String, ImageView>());
		
	}

	public RefreshMainNewsAdapter(List<HashMap<String, ChannelListNewsEntity>> list,
			Context context,PullToRefreshListView pullListView) {
		super();
		this.mList = list;
		this.mContext = context;
		mLinearVisibleObjectCache = new LinearVisibleObjectCache<String, Bitmap>(20, 5);
		imageViews = Collections.synchronizedMap(
                new WeakHashMap<String, ImageView>());
		this.mPullListView = pullListView;
		mListView = mPullListView.getRefreshableView();
		// Only this constructor follows scrolling: each new centre row is passed to the cache. The
		// download callback needs mPullListView to redraw, so with the first constructor
		// downloaded bitmaps are cached but never set on a view.
		pullListView.setOnScollStateListener(new PullToRefreshListView.OnScollStateListener(){

			@Override
			public void onScollStop() {
				Log.d(TAG, "mainlist ----------------onScollStop() -------------------");
			}

			 /** 
	         * 传递当前视图中间显示item的position位置
	         * @param position
	         */
			@Override
			public void onCurrtCenterPosition(int position) {
				Log.d(TAG,"mainlist --------------- onCurrtCenterPosition -------------------position : "+position);
				setCenterVisible(position);
			}
			
		});
	}

	private PullToRefreshListView mPullListView;
	private ListView mListView;
	private Map<String, ImageView> imageViews;

	/**
	 * 清理RefreshDataAdapter缓存，当RefreshDataAdapter不使用到的时候这次处理
	 */
	public void clear() {
		if (mLinearVisibleObjectCache != null) {
			mLinearVisibleObjectCache.clear();

		}
		// This empties the caller's own list too, since mList is that same object.
		if (mList != null) {
			mList.clear();
		}
		if (imageViews != null) {
			imageViews.clear();
		}
	}

	/**
	 * 设置可视区域，每次可视区域变化则调用此方法，控制可视区域以外的缓存视图的清理，而不能彻底 清除掉所有的缓存，控制在多少个item的范围内
	 * 此方法主要用来设置是否清理缓存的开关
	 * 
	 * @param cur
	 *            当前可视区域的中间item的位置
	 */
	public void setCenterVisible(int cur) {
		mLinearVisibleObjectCache.setCenterVisible(cur);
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

	public void setData(List<HashMap<String, ChannelListNewsEntity>> datas) {
		// Only swaps the reference; the caller must call notifyDataSetChanged for the list to
		// redraw.
		mList = datas;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.news_list_main_item, null);

			viewHolder = new ViewHolder();
			
			viewHolder.newsItem1 = (LinearLayout) convertView.findViewById(R.id.ll_newsItem1);
			viewHolder.newsItem2 = (LinearLayout) convertView.findViewById(R.id.ll_newsItem2);
			
			viewHolder.newsImg1 = (NetworkImageView) convertView
					.findViewById(R.id.iv_newsImg1);
			viewHolder.newsImg2 = (NetworkImageView) convertView
					.findViewById(R.id.iv_newsImg2);
			viewHolder.newsTitle1 = (TextView) convertView
					.findViewById(R.id.tv_newsTitle1);
			viewHolder.newsTitle2 = (TextView) convertView
					.findViewById(R.id.tv_newsTitle2);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		/* 只有第一行设置顶部间隔，其他行不设置间隔 */
		LinearLayout.LayoutParams params1 = (android.widget.LinearLayout.LayoutParams) viewHolder.newsItem1.getLayoutParams();
		LinearLayout.LayoutParams params2 = (android.widget.LinearLayout.LayoutParams) viewHolder.newsItem2.getLayoutParams();
		// Row 0 gets a 6 dp top margin converted to pixels; a recycled view may still carry that
		// margin, so the else branch resets it to 0.
		if (position == 0) {
			params1.topMargin = ClientUtil.dip2px(mContext, 6);
			params2.topMargin = ClientUtil.dip2px(mContext, 6);
			viewHolder.newsItem1.setLayoutParams(params1);
			viewHolder.newsItem2.setLayoutParams(params2);
		} else {
			params1.topMargin = 0;
			params2.topMargin = 0;
			viewHolder.newsItem1.setLayoutParams(params1);
			viewHolder.newsItem2.setLayoutParams(params2);
		}
		HashMap<String, ChannelListNewsEntity> objMap = mList.get(position);
		
		// obj is used without a null check, so every row needs an "item1" entry, while "item2" may
		// be absent.
		ChannelListNewsEntity obj = objMap.get("item1");
		ChannelListNewsEntity obj2 = objMap.get("item2");
		viewHolder.newsItem1.setTag(obj);
		viewHolder.newsItem1.setOnClickListener(mItemClickListener);
		
		
		//将网络图片地址进行转换：转换成和手机端匹配的尺寸
		obj.thumbImgUrl = changeUrl(obj.thumbImgUrl,viewHolder.newsImg1);
		
		// changeUrl has already written the resized URL back into the entity, so a second bind
		// finds no "/o/" left and keeps it unchanged. The same placeholder covers loading and
		// failure.
		viewHolder.newsImg1.setErrorImageResId(R.drawable.bglogo_158);
		viewHolder.newsImg1.setDefaultImageResId(R.drawable.bglogo_158);
		viewHolder.newsImg1.setImageUrl(obj.thumbImgUrl, VolleyTool.getInstance().getmImageLoader());
	
		viewHolder.newsTitle1.setText(obj.title);
		
		if(obj2 != null){
			viewHolder.newsItem2.setVisibility(View.VISIBLE);
			viewHolder.newsItem2.setTag(obj2);
			viewHolder.newsItem2.setOnClickListener(mItemClickListener);
			
			//将网络图片地址进行转换：转换成和手机端匹配的尺寸
			obj2.thumbImgUrl = changeUrl(obj2.thumbImgUrl,viewHolder.newsImg2);
			viewHolder.newsImg2.setErrorImageResId(R.drawable.bglogo_158);
			viewHolder.newsImg2.setDefaultImageResId(R.drawable.bglogo_158);
			viewHolder.newsImg2.setImageUrl(obj2.thumbImgUrl, VolleyTool.getInstance().getmImageLoader());
			
			viewHolder.newsTitle2.setText(obj2.title);
		}else{
			// INVISIBLE rather than GONE keeps the empty cell's space in the row.
			viewHolder.newsItem2.setVisibility(View.INVISIBLE);
		}
		// Only the first story's clicked flag is passed; setNightMode reads the second story back
		// from newsItem2's tag.
		setNightMode(viewHolder,convertView,obj.isClicked);
		return convertView;
	}
	private void setNightMode(ViewHolder viewHolder,View convertView,boolean isClicked){
		ChannelListNewsEntity item2 = (ChannelListNewsEntity) viewHolder.newsItem2.getTag();
		// A null tag counts as not clicked.
		boolean isClicked2 = item2 != null && item2.isClicked;
		// Mode 2 selects the night backgrounds and colours; any other value uses the day set.
		// Clicked titles take the description colour, others the title colour.
		if (UIModeManager.getCurrtMode() == 2) {
				viewHolder.newsItem1.setBackgroundResource(R.drawable.news_main_list_item_bg_night);
				viewHolder.newsItem2.setBackgroundResource(R.drawable.news_main_list_item_bg_night);
				// Each title takes its colour from its own story's clicked state.
				if(isClicked){//点击过后改变字体颜色
					viewHolder.newsTitle1.setTextColor(mContext.getResources().getColor(R.color.night_news_list_des));
				}else{
					viewHolder.newsTitle1.setTextColor(mContext.getResources().getColor(R.color.night_news_list_title));
				}
				viewHolder.newsTitle2.setTextColor(mContext.getResources().getColor(isClicked2 ? R.color.night_news_list_des : R.color.night_news_list_title));
		}else{
			viewHolder.newsItem1.setBackgroundResource(R.drawable.news_main_list_item_bg);
			viewHolder.newsItem2.setBackgroundResource(R.drawable.news_main_list_item_bg);
			if(isClicked){//点击过后改变字体颜色
				viewHolder.newsTitle1.setTextColor(mContext.getResources().getColor(R.color.news_item_desc));
			}else{
				viewHolder.newsTitle1.setTextColor(mContext.getResources().getColor(R.color.news_item_title));
			}
			viewHolder.newsTitle2.setTextColor(mContext.getResources().getColor(isClicked2 ? R.color.news_item_desc : R.color.news_item_title));
		}
	}
	//将网络图片地址进行转换：转换成和手机端匹配的尺寸
	private String changeUrl(String imgUrl,ImageView imageView) {
		//手机端显示封面图的宽度
		int mImgWidth = (ClientUtil.getClientWidth(mContext) / 2)
					- ClientUtil.dip2px(mContext, 9);
		//手机端显示封面图的高度
		int mImgHeight =ClientUtil.dip2px(mContext, 110);
		// Example: on a 1080 px wide screen where dip2px turns 9 dp into 27 px and 110 dp into 330
		// px, the width is 540 - 27 = 513 and picSize is "s513x330".
		String picSize = "s" + mImgWidth + "x" + mImgHeight;
		Log.d(TAG,"picSize : "+picSize);
		// In that example every "/o/" becomes "/s513x330/"; a URL without that segment comes back
		// unchanged, and a null URL throws NullPointerException.
		return imgUrl.replaceAll("/o/", "/" + picSize + "/");
	}
	/**
	 * Registers the view under its URL so the download callback can find it. It then asks the
	 * download agent for the file, named and keyed by article id, with n_listener receiving the
	 * result.
	 */
	private void asycLoadImg(ChannelListNewsEntity obj,ImageView imageView) {
		imageViews.put(obj.thumbImgUrl, imageView);
		DownloadFiles.DownloadObject downloadObj = new DownloadFiles.DownloadObject();
		downloadObj.fileDownUrl = obj.thumbImgUrl;
		downloadObj.fileName = obj.articleId;
		downloadObj.key = obj.articleId;
		downloadObj.listener = n_listener;
		DownLoadImageAgent.getInstance().doDownload(
				downloadObj,
				n_listener);
		
	}
	/**
	 * Tries the in-memory cache first. On a miss, a background task reads the disk file named by
	 * the URL's MD5 in the HTML5 image cache directory, and a download starts only when both miss.
	 */
	private void seekImgCache(final ChannelListNewsEntity obj,final ImageView imageView) {
		//从可视区域找
		Bitmap bm = mLinearVisibleObjectCache.get(obj.thumbImgUrl);
		if(bm!=null){
			imageView.setImageBitmap(bm);
		}else{
			new AsyncTask<Object, Void, Bitmap>(){

				@Override
				protected Bitmap doInBackground(Object... params) {
					Bitmap mBitmap=null;
					String md5FileName = SecurityUtil.md5(obj.thumbImgUrl);
					Context context = AppApplication.getAppContext();
					String cacheImagesDirPath = ClientUtil.getHTML5CacheImageDir(context).getAbsolutePath();

					boolean isFileExist = FileSystemUtil.fileIsExist(cacheImagesDirPath, md5FileName);
					if (isFileExist) {
						// 获取缓存中的URL地址
						String imgUrl = ClientUtil.getCacheImageUrl(AppApplication.getAppContext(), md5FileName);
						// Scaled against the full screen size; a decoded bitmap goes into the
						// cache, and a file that fails to decode is deleted so a later attempt
						// downloads it again.
						mBitmap = ImgUtils.scaleBitmap(
								imgUrl,
								ClientUtil.getClientWidth(AppApplication
										.getAppContext()),
								ClientUtil.getClientHeight(AppApplication
										.getAppContext()), 1);

						if (mBitmap != null) {
							mLinearVisibleObjectCache.put(obj.thumbImgUrl, mBitmap);
						} else {
							FileSystemUtil.delFile(imgUrl);
						}
					}
					return mBitmap;
				}

				@Override
				protected void onPostExecute(Bitmap result) {
					// onPostExecute runs on the UI thread, so the view can be set directly or the
					// download started from here.
					if(result==null){
						asycLoadImg(obj,imageView);
					}else{
						imageView.setImageBitmap(result);
					}
				}
				
			}.execute();
			}
	}
	/**
     * 可用来对图片进行处理的回调方法
     * 客户端下载图片下载
     *
     */
	private ClientDownloadImageFeedbackListener n_listener = new ClientDownloadImageFeedbackListener() {
		@Override
		public void onDownloadFinish(final DownloadFiles.DownloadObject obj) {
			// Looks for the file under the MD5 of the download URL, in the same directory
			// seekImgCache reads.
			String fileName = SecurityUtil.md5(obj.fileDownUrl);
			Context context = AppApplication.getAppContext();
			String cacheImagesDirPath = ClientUtil.getHTML5CacheImageDir(context).getAbsolutePath();
			boolean isFileExist = FileSystemUtil.fileIsExist(cacheImagesDirPath, fileName);
			if (isFileExist) {
				String imgUrl = ClientUtil.getCacheImageUrl(AppApplication.getAppContext(), fileName);
				final Bitmap bitmap = ImgUtils.scaleBitmap(
					imgUrl,ClientUtil.getClientWidth(AppApplication.getAppContext()),
					ClientUtil.getClientHeight(AppApplication.getAppContext()),1);
				
				// A file that fails to decode is deleted in the else branch, as in seekImgCache.
				if (bitmap != null) {
					
					mLinearVisibleObjectCache.put(obj.fileDownUrl, bitmap);
					// While the list scrolls, the bitmap is only cached and the waiting view stays
					// registered in imageViews.
					if (mPullListView != null
							&& mPullListView.isScrolling() == false) {
						Log.d("RefreshDataAdapter", "发消息刷新图片");
						((Activity)mContext).runOnUiThread(new Runnable(){

							@Override
							public void run() {
								final ImageView imageView = imageViews.remove(obj.fileDownUrl);
								// The view is updated only if its tag still equals this URL, which
								// skips views rebound to another story. The tag is then set to ""
								// so a later result for the same URL is not applied to it again.
								if(imageView!=null&&obj.fileDownUrl.equals(imageView.getTag())){
									imageView.setImageBitmap(bitmap);
									imageView.setTag("");
								}
								
							}
							
						});
							
							
					}
				}else{
					FileSystemUtil.delFile(imgUrl);
				}
			}
		}

		// Progress updates are ignored; only the finished download is handled.
		@Override
		public void onProgressChange(final DownloadFiles.DownloadObject downloadObject) {

		}

	};
	
	
}
