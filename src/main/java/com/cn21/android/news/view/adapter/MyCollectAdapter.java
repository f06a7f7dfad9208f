/*
 * Binds CollectEntity records to list rows that show a title, an optional source name and a
 * thumbnail. getView rereads the image-loading preference for each row. When images are allowed
 * and the URL has at least two characters, it rewrites the URL to a sized variant and lets
 * Volley's NetworkImageView fetch it; otherwise a placeholder is shown. A second loading path
 * shares mLinearVisibleObjectCache and the imageViews map: seekImgCache tries memory, then a disk
 * file named by the URL's md5, then starts a download whose listener decodes the file, caches it
 * and posts it to the waiting view. setNightMode restyles each row from UIModeManager's current
 * mode.
 */
package com.cn21.android.news.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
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
import com.cn21.android.news.entity.CollectEntity;
import com.cn21.android.news.helper.DownloadFiles;
import com.cn21.android.news.net.volley.VolleyTool;
import com.cn21.android.news.utils.FileSystemUtil;
import com.cn21.android.news.utils.ImgUtils;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.utils.SecurityUtil;
import com.cn21.android.news.view.pullToRefresh.PullToRefreshListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class MyCollectAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<CollectEntity> mList;
	private boolean hasImg = true;
	/**
	 * Decoded bitmaps keyed by thumbnail URL, shared by seekImgCache and the download listener.
	 */
	private LinearVisibleObjectCache<String, Bitmap> mLinearVisibleObjectCache;
	/**
	 * Maps a thumbnail URL to the view waiting for it; synchronized so the download callback and
	 * the Runnable posted to the UI thread can both reach it.
	 */
	private Map<String, ImageView> imageViews;	
	private PullToRefreshListView mPullListView;
	private ListView mListView;
	private Preferences pref;
	
	public MyCollectAdapter(List<CollectEntity> list, Context mContext) {
		this.mList = list;
		this.mContext = mContext;
		pref = new Preferences(mContext);
		mLinearVisibleObjectCache = new LinearVisibleObjectCache<String, Bitmap>(20, 5);
		imageViews = Collections.synchronizedMap(new WeakHashMap<String, ImageView>());
	}
	
	/**
	 * mListView must be non-null, since getRefreshableView is called on it at once; only this
	 * constructor sets mPullListView, which the download listener needs before it updates a view.
	 */
	public MyCollectAdapter(List<CollectEntity> list, Context mContext, PullToRefreshListView mListView) {
		this.mList = list;
		this.mContext = mContext;
		pref = new Preferences(mContext);
		mLinearVisibleObjectCache = new LinearVisibleObjectCache<String, Bitmap>(20, 5);
		imageViews = Collections.synchronizedMap(new WeakHashMap<String, ImageView>());
		this.mPullListView = mListView;
		this.mListView = mPullListView.getRefreshableView();
		mPullListView.setOnScollStateListener(new PullToRefreshListView.OnScollStateListener() {
			
			@Override
			public void onScollStop() {
			}

			@Override
			public void onCurrtCenterPosition(int currtVisible) {
			}
			
		});
	}
	
	/**
	 * Drops cached bitmaps, pending URL-to-view entries and the caller's list itself, which the
	 * adapter shares by reference.
	 */
	public void clear() {
		 if (mLinearVisibleObjectCache != null) {
			 mLinearVisibleObjectCache.clear();
		 }
		 if (mList != null) {
			 mList.clear();;
		 }
		 if (imageViews != null) {
			 imageViews.clear();
		 }
	}
	
	public void setCenterVisible(int currtVisible) {
		mLinearVisibleObjectCache.setCenterVisible(currtVisible);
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
	
	
	public void clearData() {
		 mList.clear();
	 }
	
	/**
	 * Appends to the current list in place; datas must be non-null, and the rows only show after
	 * notifyDataSetChanged.
	 */
	public void addData(List<CollectEntity> datas) {
		 mList.addAll(datas);
	 }
	
	 
	/**
	 * Replaces the list reference, unlike clearData and addData, which change the shared list.
	 */
	public void setData(List<CollectEntity> datas) {
		this.mList = datas;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only the stored value "1" enables thumbnails; any other value, including a default
		// resource that differs, turns them off for this row.
		if (pref.getString(R.string.pref_key_no_loadImg, mContext.getString(R.string.pref_defValue_allow_loadImage)).equals("1")) {
			hasImg = true;
		} else {
			hasImg = false;
		}
		
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mycollect_list_item, null);
			holder = new ViewHolder();
			holder.newsSimg = (NetworkImageView) convertView.findViewById(R.id.news_title_simg);
			holder.newsTitle = (TextView) convertView.findViewById(R.id.news_title);
			holder.sourceName = (TextView) convertView.findViewById(R.id.news_source_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		CollectEntity entity = mList.get(position);
		if (hasImg) {
    		// A null URL or one shorter than 2 characters gets the placeholder; setImageUrl(null)
    		// first drops any request a recycled row still has, so a late response cannot replace
    		// it.
    		if (entity.thumbImgUrl != null) {
    			if (entity.thumbImgUrl.length() < 2) {
    				holder.newsSimg.setImageUrl(null, VolleyTool.getInstance().getmImageLoader());
    				holder.newsSimg.setImageResource(R.drawable.bglogo_158);
    			} else {
    				holder.newsSimg.setVisibility(View.VISIBLE);
    				// The rewritten URL is stored back on the entity; since "/o/" is then gone,
    				// binding the same row again leaves it unchanged.
    				entity.thumbImgUrl = changeUrl(entity.thumbImgUrl);
    				holder.newsSimg.setDefaultImageResId(R.drawable.bglogo_158);
    				holder.newsSimg.setErrorImageResId(R.drawable.bglogo_158);
    				holder.newsSimg.setImageUrl(entity.thumbImgUrl, VolleyTool.getInstance().getmImageLoader());
    			}
    		} else {
    			holder.newsSimg.setImageUrl(null, VolleyTool.getInstance().getmImageLoader());
    			holder.newsSimg.setImageResource(R.drawable.bglogo_158);
    		}
		} else {
			holder.newsSimg.setImageUrl(null, VolleyTool.getInstance().getmImageLoader());
			holder.newsSimg.setImageResource(R.drawable.bglogo_158);
		}
		
		if (!TextUtils.isEmpty(entity.title)) {
			holder.newsTitle.setText(entity.title);
		}
		// Source names of 0 or 1 characters are hidden with GONE, so the row gives up that space.
		if (entity.sourceName != null && entity.sourceName.length() > 1) {
			holder.sourceName.setText(entity.sourceName);
			holder.sourceName.setVisibility(View.VISIBLE);
		} else {
			holder.sourceName.setVisibility(View.GONE);
		}

		
			// clicked is always false here, and setNightMode uses fixed colors per mode, so every
			// collect row looks alike within a mode.
			setNightMode(holder,convertView,false);
		
		return convertView;
	}
	
	public class ViewHolder {
        TextView newsTitle;
        TextView sourceName;
        NetworkImageView newsSimg;
        boolean showBigPic = false;
    }
	
	private void setNightMode(ViewHolder holder,View convertView,boolean clicked) {
		LinearLayout mlayout = (LinearLayout) convertView.findViewById(R.id.news_list_item);
		ImageView view = (ImageView) convertView.findViewById(R.id.divider1);
        // Mode 2 is treated as night; every other value gets the day colors and full alpha, which
        // also undoes night styling on a recycled row.
        if (UIModeManager.getCurrtMode() == 2) {
        	mlayout.setBackgroundColor(mContext.getResources().getColor(R.color.collect_item_bg_night));
        	holder.newsTitle.setTextColor(mContext.getResources().getColor(R.color.collect_item_title_night));
        	holder.sourceName.setTextColor(mContext.getResources().getColor(R.color.collect_item_source_night));
            holder.newsSimg.setAlpha(180);
        } else {
        	mlayout.setBackgroundColor(mContext.getResources().getColor(R.color.collect_item_bg));
        	holder.newsTitle.setTextColor(mContext.getResources().getColor(R.color.collect_item_title));
        	holder.sourceName.setTextColor(mContext.getResources().getColor(R.color.collect_item_source));
        	holder.newsSimg.setAlpha(255);
        }
	}
	
	/**
     * 按照规则将时间转化
     */
    private String getTime(String publishTime) {
        String str = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date olderDate = format.parse(publishTime);
            long old = olderDate.getTime();
            long current = System.currentTimeMillis();
            // Whole seconds since publishTime; a day or more wins over hours, hours over minutes,
            // and under 3 minutes or a future time gives 刚刚.
            long shortLong = (current - old) / 1000;
            long day = shortLong / (60 * 60 * 24);
            long hour = (shortLong % (60 * 60 * 24)) / (60 * 60);
            long minute = (shortLong % 3600) / 60;

            if (day > 0) {
                str = day + "天前";
            } else if(hour > 0) {
                str = hour + "小时前";
            } else if(minute > 2) {
                str = minute + "分钟前";
            } else {
                str = "刚刚";
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }
    
    // 单独替换一种大小的图片
    private String changeUrl(String url) {
    	// The size segment comes from ClientUtil.getPicSize with a scale parsed from a string
    	// resource, which must hold a valid double or parseDouble throws.
    	String WIDTH_HEIGHT = ClientUtil.getPicSize(mContext, Double.parseDouble(mContext.getString(
				R.string.list_PicSize_Scale)));
        // Every "/o/" segment is replaced, e.g. a/o/b.jpg becomes a/<size>/b.jpg; URLs without it
        // pass through unchanged.
        return url.replaceAll("/o/", "/" + WIDTH_HEIGHT + "/");
    }
    
    private void asycLoadImg(CollectEntity entity, ViewHolder holder) {
    	// Registers the view under the URL before downloading, so the listener can find it when
    	// the file arrives.
    	imageViews.put(entity.thumbImgUrl, holder.newsSimg);
		DownloadFiles.DownloadObject downloadObj = new DownloadFiles.DownloadObject();
		downloadObj.fileDownUrl = entity.thumbImgUrl;
		// The article id serves as both file name and download key.
		downloadObj.fileName = entity.articleId;
		downloadObj.key = entity.articleId;
		downloadObj.listener = n_listener;
		DownLoadImageAgent.getInstance().doDownload(downloadObj, n_listener);
    }
    
    private void seekImgCache(CollectEntity entity, ViewHolder holder) {
    	 // 查缓存，没有就异步下载
		Bitmap bitmap = mLinearVisibleObjectCache.get(entity.thumbImgUrl);
		if (bitmap != null) {
			holder.newsSimg.setImageBitmap(bitmap);
		} else {
			// Disk files are named by the md5 of the URL, the same name the listener checks after
			// a download.
			String bgName = SecurityUtil.md5(entity.thumbImgUrl);
			Context context = AppApplication.getAppContext();
			if (FileSystemUtil.fileIsExist(ClientUtil.getHTML5CacheImageDir(context).getAbsolutePath(),
					bgName)) {
				String imageUrl = ClientUtil.getCacheImageUrl(AppApplication.getAppContext(), bgName);
				// Decoded and scaled against the screen's width and height.
				bitmap = ImgUtils.scaleBitmap(imageUrl, ClientUtil.getClientWidth(AppApplication.getAppContext()),
						ClientUtil.getClientHeight(AppApplication.getAppContext()), 1);
				if (bitmap != null) {
					holder.newsSimg.setImageBitmap(bitmap);
					mLinearVisibleObjectCache.put(entity.thumbImgUrl, bitmap);
				} else {
                    // 删除已经下载好的图片
                    FileSystemUtil.delFile(imageUrl);
					asycLoadImg(entity, holder);
				}
			} else {
				asycLoadImg(entity, holder);
			}
		}
    }
    
    private ClientDownloadImageFeedbackListener n_listener = new ClientDownloadImageFeedbackListener() {
		@Override
		public void onProgressChange(DownloadFiles.DownloadObject obj) {
		}

		@Override
		public void onDownloadFinish(final DownloadFiles.DownloadObject obj) {
			// fileName := bgName := md5(fileDownUrl)
			String bgName = SecurityUtil.md5(obj.fileDownUrl);
			Context context = AppApplication.getAppContext();
			// If no file with that name exists, nothing is cached or shown.
			if (FileSystemUtil.fileIsExist(ClientUtil.getHTML5CacheImageDir(context).getAbsolutePath(), bgName)) {
				final Bitmap bitmap;
				final String imageUrl = ClientUtil.getCacheImageUrl(AppApplication.getAppContext(), bgName);
				bitmap = ImgUtils.scaleBitmap(imageUrl, ClientUtil.getClientWidth(AppApplication.getAppContext()),
						ClientUtil.getClientHeight(AppApplication.getAppContext()), 1);
				if (bitmap != null) {
					mLinearVisibleObjectCache.put(obj.fileDownUrl, bitmap);
					// The view is updated only when mPullListView was given and the list is not
					// scrolling; otherwise the bitmap just waits in the cache.
					if (mPullListView != null && !mPullListView.isScrolling()) {
						Log.d("RefreshDataAdapter", "发消息刷新图片");
						((Activity) mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ImageView imageView = imageViews.remove(obj.fileDownUrl);
								// The entry is removed either way, but the view gets the bitmap
								// only if its tag still equals this URL; the tag is then cleared
								// so a second callback for the same URL cannot set it again.
								if (imageView != null && obj.fileDownUrl.equals(imageView.getTag())) {
									imageView.setImageBitmap(bitmap);
									imageView.setTag("");
								}
							}
						});
					}
				} else {
					// A file that fails to decode is deleted, so a later lookup downloads it anew.
					FileSystemUtil.delFile(imageUrl);
				}
			}
		}
	};
}
