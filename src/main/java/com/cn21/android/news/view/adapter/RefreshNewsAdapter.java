/*
 * Binds a list of news entities to list rows and keeps an optional bitmap cache for their
 * thumbnails. getView reuses each row through a ViewHolder tag, resets the tag icons, then fills
 * in the thumbnail, title, source, review count and at most one tag icon, and calls setNightMode
 * for colors and dividers. In the image path, seekImgCache checks the memory cache first, then a
 * disk file named by the MD5 of the URL, and otherwise starts a download. The download listener
 * decodes the file, caches it, and when the list is idle posts an update to the ImageView
 * registered in imageViews under that URL. clear empties the list, the cache and the map together.
 */
package com.cn21.android.news.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.cn21.android.news.dao.entity.ChannelListNewsEntity;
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

public class RefreshNewsAdapter extends BaseAdapter {
	private Context mContext;
	private List<ChannelListNewsEntity> mList;
	/**
	 * Recomputed from preferences at the start of every getView call, so a settings change takes
	 * effect on the next bind.
	 */
	private boolean hasImg = true;
	private Preferences pref;
	private XListView mListView;

	/** 存储图片缓存对象 */
    private LinearVisibleObjectCache<String, Bitmap> mLinearVisibleObjectCache;
    /**
     * Maps a URL to the view waiting for it. Keys are held weakly, so an entry can disappear once
     * its URL string is no longer referenced elsewhere. The map is synchronized because the
     * download callback's runnable removes entries that the bind path adds.
     */
    private Map<String, ImageView> imageViews;	//保存异步加载图片的imageview

	/**
	 * Without a list view, mListView stays null and the download callback never posts a UI update;
	 * bitmaps are only cached.
	 */
	public RefreshNewsAdapter(List<ChannelListNewsEntity> list, Context ctx) {
		this.mList = list;
		this.mContext = ctx;
		this.pref = new Preferences(mContext);
		mLinearVisibleObjectCache = new LinearVisibleObjectCache<String, Bitmap>(20, 5);
		imageViews = Collections.synchronizedMap(new WeakHashMap<String, ImageView>());
	}
	
	/**
	 * Keeps the list view so the download callback can check isScrolling() before it touches rows.
	 */
	public RefreshNewsAdapter(List<ChannelListNewsEntity> list, Context ctx, XListView listView) {
		this.mList = list;
		this.mContext = ctx;
		this.pref = new Preferences(mContext);
		mLinearVisibleObjectCache = new LinearVisibleObjectCache<String, Bitmap>(20, 5);
		imageViews = Collections.synchronizedMap(new WeakHashMap<String, ImageView>());
		mListView = listView;
		mListView.setOnScollStateListener(new XListView.OnScollStateListener() {

			@Override
			public void onScollStop() {
				
			}
		});
	}
	
	/**
	 * mList is the same reference given to the constructor or to setData, so this also empties the
	 * caller's list.
	 */
	public void clear() {
		if(mLinearVisibleObjectCache != null) {
			mLinearVisibleObjectCache.clear();
		}
		if(mList != null) {
			mList.clear();
		}
		if(imageViews != null) {
			imageViews.clear();
		}
		
	}

	/**
	 * Passes the currently centered position on to the cache.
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
		// Ids are positions, so an id does not follow an item when the data changes.
		return position;
	}
	
	/**
	 * Only swaps the reference; no change notification is sent from here.
	 */
	public void setData(List<ChannelListNewsEntity> datas) {
		mList = datas;
	}

	public class ViewHolder {
		NetworkImageView newsSimg;
		TextView newsTitle;
		ImageView isHot;//热点
		ImageView isRecommend;//荐
		ImageView isSpecial;//专
		TextView reviewNum;
		TextView sourceName;
		boolean showBigPic = false;

		/**
		 * A recycled row may still show the previous item's tag. This puts back the default
		 * drawables and hides all three icons before each bind.
		 */
		public void clearCache() {
			isHot.setImageResource(R.drawable.tag_02);
			isSpecial.setImageResource(R.drawable.tag_01);
			isRecommend.setImageResource(R.drawable.tag_03);
			
			isHot.setVisibility(View.GONE);
			isRecommend.setVisibility(View.GONE);
			isSpecial.setVisibility(View.GONE);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The stored value "1" means images are allowed. The default value comes from a string
		// resource.
		if (pref.getString(R.string.pref_key_no_loadImg,
				mContext.getString(R.string.pref_defValue_allow_loadImage)).equals("1")) {
			hasImg = true;
		}else {
			hasImg = false;
		}
		ViewHolder viewHolder;

		// A new row is inflated only when there is no view to recycle; otherwise the holder is
		// read back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.news_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.newsSimg = (NetworkImageView) convertView.findViewById(R.id.news_title_simg);
			viewHolder.newsTitle = (TextView) convertView.findViewById(R.id.news_title);
			viewHolder.isHot = (ImageView) convertView.findViewById(R.id.is_hot);
			viewHolder.isRecommend = (ImageView) convertView.findViewById(R.id.is_recommend);
			viewHolder.isSpecial = (ImageView) convertView.findViewById(R.id.is_special);
			viewHolder.reviewNum = (TextView) convertView.findViewById(R.id.review_num);
			
			viewHolder.sourceName = (TextView) convertView.findViewById(R.id.news_source_name);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.clearCache();

		ChannelListNewsEntity item = mList.get(position);

		// 如果图片链接地址为空，则隐藏。否则，则加载。
		if (hasImg && item.thumbImgUrl.length() >=2) {
			viewHolder.newsSimg.setVisibility(View.VISIBLE);
			// The rewritten URL is written back into the entity. After the first rewrite no "/o/"
			// segment is left, so binding the row again leaves the URL as it is.
			item.thumbImgUrl = changeUrl(item.thumbImgUrl);
			viewHolder.newsSimg.setImageUrl(item.thumbImgUrl,VolleyTool.getInstance().getmImageLoader());
			viewHolder.newsSimg.setDefaultImageResId(R.drawable.bglogo_158);
			viewHolder.newsSimg.setErrorImageResId(R.drawable.bglogo_158);
		} else {
			viewHolder.newsSimg.setVisibility(View.GONE);
		}
		viewHolder.newsTitle.setText(item.title);
		
		// A source name of 0 or 1 character is hidden.
		if(item.sourceName.length()> 1) {
			viewHolder.sourceName.setText(item.sourceName);
			viewHolder.sourceName.setVisibility(View.VISIBLE);
		} else {
			viewHolder.sourceName.setVisibility(View.GONE);
		}
		
		viewHolder.reviewNum.setText(item.reviewNum+"围观");
		// Hot takes precedence over recommend, which takes precedence over special, so at most one
		// tag icon becomes visible.
		if(item.isHot.equals("1")) {
			viewHolder.isRecommend.setBackgroundDrawable(null);
			viewHolder.isSpecial.setBackgroundDrawable(null);
			viewHolder.isHot.setVisibility(View.VISIBLE);
		} else if (item.isRecommend.equals("1")){
			viewHolder.isSpecial.setBackgroundDrawable(null);
			viewHolder.isHot.setBackgroundDrawable(null);
			viewHolder.isRecommend.setVisibility(View.VISIBLE);
		} else if (item.isSpecial.equals("1")) {
			viewHolder.isHot.setBackgroundDrawable(null);
			viewHolder.isRecommend.setBackgroundDrawable(null);
			viewHolder.isSpecial.setVisibility(View.VISIBLE);
		} else {
			viewHolder.isHot.setBackgroundDrawable(null);
			viewHolder.isRecommend.setBackgroundDrawable(null);
			viewHolder.isSpecial.setBackgroundDrawable(null);
			viewHolder.isHot.setVisibility(View.GONE);
			viewHolder.isRecommend.setVisibility(View.GONE);
			viewHolder.isSpecial.setVisibility(View.GONE);
		}

		setNightMode(viewHolder, convertView,item.isClicked, position);
		return convertView;
	}
	
	private void setNightMode(ViewHolder viewHolder, View convertView, boolean hasClicked, int position) {
		// The divider and parent views are looked up on every call rather than kept in the holder.
		LinearLayout itemParent = (LinearLayout) convertView.findViewById(R.id.news_list_item);
		ImageView divider1 = (ImageView) convertView.findViewById(R.id.divider1);
		ImageView divider2 = (ImageView) convertView.findViewById(R.id.divider2);
		// The first row uses INVISIBLE rather than GONE, so it keeps the same layout height as the
		// other rows.
		if(position == 0) {
			divider1.setVisibility(View.INVISIBLE);
			divider2.setVisibility(View.INVISIBLE);
		}else {
			divider1.setVisibility(View.VISIBLE);
			divider2.setVisibility(View.VISIBLE);
		}
		
		if(pref.getBoolean(R.string.pref_key_nightMode, false)) {
			divider1.setBackgroundColor(mContext.getResources().getColor(R.color.night_news_item_divider));
			divider2.setBackgroundColor(mContext.getResources().getColor(R.color.night_news_list_bg));
			itemParent.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.night_news_item_style));
			// Rows the user has already clicked get a different title color from unread ones, in
			// both color schemes.
			if(hasClicked) {
				viewHolder.newsTitle.setTextColor(mContext.getResources().getColor(R.color.night_news_list_des));
			}else {
				viewHolder.newsTitle.setTextColor(Color.parseColor("#616871"));
			}
			
			viewHolder.reviewNum.setTextColor(Color.parseColor("#3e4248"));
			
			viewHolder.sourceName.setTextColor(Color.parseColor("#3e4248"));
			// Alpha runs from 0 to 255; 180 dims the thumbnail to about 71% opacity in night mode.
			viewHolder.newsSimg.setAlpha(180);
		} else {
			divider1.setBackgroundColor(mContext.getResources().getColor(R.color.news_list_divider));
			divider2.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			itemParent.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.news_list_item_bg));
			if(hasClicked) {
				viewHolder.newsTitle.setTextColor(mContext.getResources().getColor(R.color.news_item_desc));
			}else{
				viewHolder.newsTitle.setTextColor(Color.parseColor("#000000"));
			}
			
			viewHolder.reviewNum.setTextColor(Color.parseColor("#8c8c8c"));
			
			viewHolder.sourceName.setTextColor(Color.parseColor("#8c8c8c"));
			viewHolder.newsSimg.setAlpha(255);
		}
	}

	/**
	 * 获取新闻发布时间
	 */
	private String getTime(String str) {
		// A string that fails to parse leaves the result empty.
		String res = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date tempDate;
		try {
			tempDate = sdf.parse(str);

			long ns = 1000;
			long diff;
			long day;
			long hour;
			long min;
			long lstr = tempDate.getTime();
			long cstr = System.currentTimeMillis();

			// Converts milliseconds to whole seconds. Examples: 90000 s gives day 1, so "1天前".
			// 7500 s gives hour 2, so "2小时前". 200 s gives min 3, so "3分钟前". 150 s gives min 2,
			// which is not above 2, so "刚刚". A future time makes every part negative, which also
			// yields "刚刚".
			diff = (cstr - lstr) / ns;
			day = diff / (24 * 60 * 60);
			hour = (diff % (24 * 60 * 60)) / (60 * 60);
			min = diff % (60 * 60) / 60;
			if (day > 0) {
				res = day + "天前";
			} else if (hour > 0) {
				res = hour + "小时前";
			} else if (min > 2) {
				res = min + "分钟前";
			} else {
				res = "刚刚";
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * 将原图地址替换为列表所需尺寸的图片地址
	 */
	private String changeUrl(String url) {
		// The scale comes from a string resource and must parse as a double, or parseDouble
		// throws. Every "/o/" segment is replaced: with size P, "/img/o/a.jpg" becomes
		// "/img/P/a.jpg".
		String picSize = ClientUtil.getPicSize(mContext, Double.parseDouble(mContext.getString(R.string.list_PicSize_Scale)));
		return url.replaceAll("/o/", "/"+picSize+"/");
	}
	
	/**
	 * 异步加载图片
	 */
	private void asycLoadImg(ChannelListNewsEntity item, ViewHolder viewHolder) {
		// Registers the view under its URL so the download callback can find it. A later
		// registration for the same URL replaces the earlier view.
		imageViews.put(item.thumbImgUrl, viewHolder.newsSimg);
        DownloadFiles.DownloadObject d = new DownloadFiles.DownloadObject();
        d.fileDownUrl = item.thumbImgUrl;
        // The article id is used as both the download file name and its key.
        d.fileName = item.articleId;
        d.key = item.articleId;
        d.listener = n_listener;
        DownLoadImageAgent.getInstance().doDownload(d, n_listener);
	}
	
	private ClientDownloadImageFeedbackListener n_listener = new ClientDownloadImageFeedbackListener() {

        @Override
        public void onProgressChange(final DownloadFiles.DownloadObject obj) {
            //暂时不处理异步加载进度
        }

        @Override
        public void onDownloadFinish(final DownloadFiles.DownloadObject obj) {
            // The disk file name is the MD5 of the URL, the same naming seekImgCache uses, so both
            // paths share cached files.
            String fileName = SecurityUtil.md5(obj.fileDownUrl);
            boolean exist = FileSystemUtil.fileIsExist(ClientUtil.getHTML5CacheImageDir(AppApplication.getAppContext()).getAbsolutePath(), fileName);

            if (exist) {
                String path = ClientUtil.getCacheImageUrl(AppApplication.getAppContext(), fileName);
                final Bitmap bitmap = ImgUtils.scaleBitmap(path, ClientUtil.getClientWidth(AppApplication.getAppContext()),
                        ClientUtil.getClientHeight(AppApplication.getAppContext()), 1);
                if (bitmap != null) {
                    // The bitmap is cached even while the list scrolls; only the immediate view
                    // update is skipped, and the map entry stays in place.
                    mLinearVisibleObjectCache.put(obj.fileDownUrl, bitmap);
                    if(mListView != null && !mListView.isScrolling()) {
                    	Log.d("RefreshDataAdapter", "发消息刷新图片");
                    	((Activity)mContext).runOnUiThread(new Runnable() {
                    		@Override
                    		public void run() {
                    			// Removing the entry means each registration is used at most once.
                    			// The tag comparison makes sure the view still expects this URL,
                    			// and the tag is reset afterwards.
                    			ImageView imageView = imageViews.remove(obj.fileDownUrl);
                    			if(imageView != null && obj.fileDownUrl.equals(imageView.getTag())) {
                    				imageView.setImageBitmap(bitmap);
                    				imageView.setTag("");
                    			}
                    		}
                    	});
                    }
                    
                } else {
                    // A file that cannot be decoded is deleted; this callback does not retry the
                    // download.
                    FileSystemUtil.delFile(path);
                }
            }    
        }
	};
	
	/**
	 * 从文件缓存中提取图片
	 */
	private void seekImgCache(ChannelListNewsEntity item, ViewHolder viewHolder) {
		// Lookup order is memory cache, then disk file, then download. A disk file that fails to
		// decode is deleted and downloaded again.
		Bitmap btm = mLinearVisibleObjectCache.get(item.thumbImgUrl);
		 if (btm != null) {
			 viewHolder.newsSimg.setImageBitmap(btm);
	        } else {
	            String fileName = SecurityUtil.md5(item.thumbImgUrl);
	            boolean exist = FileSystemUtil.fileIsExist(ClientUtil.getHTML5CacheImageDir(AppApplication.getAppContext()).getAbsolutePath(), fileName);

	            if (exist) {
	                String path = ClientUtil.getCacheImageUrl(AppApplication.getAppContext(), fileName);
	                btm = ImgUtils.scaleBitmap(path, ClientUtil.getClientWidth(AppApplication.getAppContext()),
	                        ClientUtil.getClientHeight(AppApplication.getAppContext()), 1);

	                if (btm != null) {
	                	viewHolder.newsSimg.setImageBitmap(btm);
	                    mLinearVisibleObjectCache.put(item.thumbImgUrl, btm);
	                } else {
	                    FileSystemUtil.delFile(path);
	                    asycLoadImg(item, viewHolder);
	                }
	            }else {
	            	asycLoadImg(item, viewHolder);
	            }
	        }
	}
}
