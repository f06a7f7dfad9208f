/*
 * Supplies pages to a vertical pager, where page p shows the two news entries at list indexes 2p
 * and 2p+1. instantiateItem inflates a two-item layout, collects its views into a ViewHolder,
 * styles them for night or day from preferences, binds text and weight progress, and starts a
 * thumbnail download for each item that has a URL. A single shared download listener receives
 * completions, loads the cached image file, and posts the bitmap to the activity's handler, using
 * the URLs stored in the holder to pick the image slot. Touching either item sends that entry to
 * an optional OnItemClicked callback. The context is cast to NewsAppActivity2 when an image
 * arrives, so it must be that activity.
 */
package com.cn21.android.news.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.activity.NewsAppActivity2;
import com.cn21.android.news.business.DownLoadImageAgent;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.client.listener.ClientDownloadImageFeedbackListener;
import com.cn21.android.news.dao.entity.ChannelListNewsEntity;
import com.cn21.android.news.helper.DownloadFiles;
import com.cn21.android.news.utils.FileSystemUtil;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.utils.SecurityUtil;
import com.cn21.android.news.view.verticalPageView.VerticalPagerAdapter;
import com.cn21.android.news.view.verticalPageView.VerticalViewPager;

import java.io.File;
import java.util.List;

/**
 * Pager适配器
 * 
 *
 */
public class PageAdapter extends VerticalPagerAdapter {

	private static final String TAG = PageAdapter.class.getSimpleName();
	/**
	 * The caller's list is held by reference, so clearData empties the caller's own list and any
	 * outside change shows up the next time a page is built.
	 */
	private List<ChannelListNewsEntity> entities;
	private Context mContext;
    private Preferences pref;
	public PageAdapter(List<ChannelListNewsEntity> datas,Context context) {
		entities=datas;
		mContext=context;
		pref = new Preferences(mContext);
	}
	
	/**
	 * Only the reference is swapped here. Existing pages keep their old content until the pager
	 * rebuilds them, and each rebuild reads from whatever list is current.
	 */
	public void setData(List<ChannelListNewsEntity> datas){
		this.entities=datas;
	}
	
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		Log.d("pageAdapter","destroyItem"+position+";"+object);
		((VerticalViewPager) container).removeView((View) object);
		
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		// Integer division drops an odd last entry. For example, 7 entries give 3 pages and the
		// entry at index 6 is never shown, while an empty list gives 0 pages.
		return entities.size()/2;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		Log.d("pageAdapter","instantiateItem"+position+";"+getCount());
		// The page index is copied into a final local so the touch listeners below can capture it.
		final int currentPage=position;
		View view = LayoutInflater.from(mContext).inflate(R.layout.two_news_pair, null);
        ViewHolder holder=new ViewHolder();
        initHolderViews(holder, view);
        initHolderDatas(holder, position);

        // onTouch runs for every touch action (down, move, up), so the callback gets the entry
        // once per event rather than once per tap. Returning false leaves the event unconsumed.
        view.findViewById(R.id.news_one).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d(TAG, "news_one onTouch--"+event.getAction());
				// The top item of page p is the entry at index 2p, matching entity_1 in
				// initHolderDatas.
				itemClicked(entities.get(currentPage*2));
				return false;
			}
		});
        view.findViewById(R.id.news_two).setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						Log.d(TAG, "news_two onTouch--"+event.getAction());
						itemClicked(entities.get(currentPage*2+1));
						return false;
					}
		});
        view.setTag(position);
        ((VerticalViewPager) container).addView(view);
        return view;
	}


	/**
	 * The holder fields must be filled before nightMode runs, because nightMode styles the views
	 * through the holder.
	 */
	private void initHolderViews(ViewHolder holder, View view) {
		holder.pair_1_img=(ImageView) view.findViewById(R.id.news_title_simg_1);
        holder.pair_1_title=(TextView) view.findViewById(R.id.news_title_1);
        holder.pair_1_zhi=(TextView) view.findViewById(R.id.news_source_name_1);
        holder.pair_1_bar=(ProgressBar) view.findViewById(R.id.progressbar_1);
        holder.pair_1_reviewNum=(TextView) view.findViewById(R.id.review_num_1);
        holder.pair_1_editerReview=(TextView)view.findViewById(R.id.news_list_review_1);
        
        holder.pair_2_img=(ImageView) view.findViewById(R.id.news_title_simg_2);
        holder.pair_2_title=(TextView) view.findViewById(R.id.news_title_2);
        holder.pair_2_zhi=(TextView) view.findViewById(R.id.news_source_name_2);
        holder.pair_2_bar=(ProgressBar) view.findViewById(R.id.progressbar_2);
        holder.pair_2_reviewNum=(TextView) view.findViewById(R.id.review_num_2);
        holder.pair_2_editerReview=(TextView)view.findViewById(R.id.news_list_review_2);
        
        nightMode(holder,view);
	}

	/**
	 * 绑定夜间模式
	 * @param holder
	 * @param view
	 */
	private void nightMode(ViewHolder holder, View view) {
		// The four background layouts are looked up straight from the page view and are not kept
		// in the holder.
		RelativeLayout t1=(RelativeLayout) view.findViewById(R.id.news_one_t_layout);
		RelativeLayout b1=(RelativeLayout) view.findViewById(R.id.news_one_b_layout);
		RelativeLayout t2=(RelativeLayout) view.findViewById(R.id.news_two_t_layout);
		RelativeLayout b2=(RelativeLayout) view.findViewById(R.id.news_two_b_layout);
        // The night-mode preference defaults to false, so day styling applies until the user turns
        // night mode on.
        if (pref.getBoolean(R.string.pref_key_nightMode,false)){
        	
        	t1.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.comp_box_01_night));
        	b1.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.comp_box_02_night));
        	t2.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.comp_box_01_night));
        	b2.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.comp_box_02_night));
        	
        	// In night mode an alpha of 180 out of 255 dims the thumbnails; day mode restores full
        	// opacity at 255.
        	holder.pair_1_img.setAlpha(180);
        	holder.pair_2_img.setAlpha(180);
        	holder.pair_1_title.setTextColor(mContext.getResources().getColor(R.color.night_news_list_title));
     	    holder.pair_1_editerReview.setTextColor(mContext.getResources().getColor(R.color.night_news_item_review));
     	   holder.pair_1_zhi.setTextColor(mContext.getResources().getColor(R.color.night_news_list_des));
     	  holder.pair_1_reviewNum.setTextColor(mContext.getResources().getColor(R.color.night_news_list_des));
     	  holder.pair_2_title.setTextColor(mContext.getResources().getColor(R.color.night_news_list_title));
   	    holder.pair_2_editerReview.setTextColor(mContext.getResources().getColor(R.color.night_news_item_review));
 	   holder.pair_2_zhi.setTextColor(mContext.getResources().getColor(R.color.night_news_list_des));
 	  holder.pair_2_reviewNum.setTextColor(mContext.getResources().getColor(R.color.night_news_list_des));
 	  holder.pair_1_bar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.night_progressbar));
 	 holder.pair_2_bar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.night_progressbar));
        }else{
        	t1.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.comp_box_01));
        	b1.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.comp_box_02));
        	t2.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.comp_box_01));
        	b2.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.comp_box_02));
        	holder.pair_1_img.setAlpha(255);
        	holder.pair_2_img.setAlpha(255);
           	holder.pair_1_title.setTextColor(mContext.getResources().getColor(R.color.news_item_title));
        	holder.pair_1_editerReview.setTextColor(mContext.getResources().getColor(R.color.news_item_desc));
        	holder.pair_1_zhi.setTextColor(mContext.getResources().getColor(R.color.news_item_desc));
        	holder.pair_1_reviewNum.setTextColor(mContext.getResources().getColor(R.color.news_item_desc));
        	holder.pair_2_title.setTextColor(mContext.getResources().getColor(R.color.news_item_title));
        	holder.pair_2_editerReview.setTextColor(mContext.getResources().getColor(R.color.news_item_desc));
        	holder.pair_2_zhi.setTextColor(mContext.getResources().getColor(R.color.news_item_desc));
        	holder.pair_2_reviewNum.setTextColor(mContext.getResources().getColor(R.color.news_item_desc));
        	holder.pair_1_bar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progressbar));
        	holder.pair_2_bar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progressbar));
        }
	}

	
	/**
	 * 初始化数据
	 * @param holder
	 * @param currentPage
	 */
	private void initHolderDatas(ViewHolder holder, int currentPage) {
		Log.d("pageAdapter",(currentPage*2+1)+"-->"+entities.size());
		// For any page below getCount, index 2p+1 is still inside the list. For example, with 6
		// entries, page 2 reads indexes 4 and 5.
		ChannelListNewsEntity entity_1 = entities.get(currentPage*2);
		ChannelListNewsEntity entity_2 = entities.get(currentPage*2+1);
		
		
		 // An empty URL hides the image view and skips the download. A null URL would throw here.
		 if(entity_1.thumbImgUrl.length()>0)
         {
			 // The rewritten URL is written back into the entity, so the entity, the holder and
			 // the download request all carry the same string that the callback compares.
			 entity_1.thumbImgUrl = changeUrl(entity_1.thumbImgUrl);
			 holder.pair_1_imgUrl = entity_1.thumbImgUrl;
			 asycLoadImg(entity_1,holder);         
         }
         else
         {
        	 holder.pair_1_img.setVisibility(View.GONE);
         }
         if(entity_2.thumbImgUrl.length()>0)
         {
        	 entity_2.thumbImgUrl = changeUrl(entity_2.thumbImgUrl);
        	 holder.pair_2_imgUrl = entity_2.thumbImgUrl;
 			 asycLoadImg(entity_2,holder);          
         }
         else
         {
        	 holder.pair_2_img.setVisibility(View.GONE);
         }
         
         
        
         holder.pair_1_title.setText(entity_1.title);
		// The comment count is shown with the suffix "评论" added directly after the number.
		holder.pair_1_reviewNum.setText(entity_1.reviewNum+"评论");
		holder.pair_1_editerReview.setText(entity_1.summary);
		holder.pair_2_title.setText(entity_2.title);
		holder.pair_2_reviewNum.setText(entity_2.reviewNum+"评论");
		holder.pair_2_editerReview.setText(entity_2.summary);
		// A non-numeric weight throws NumberFormatException. Each item's progress is set
		// independently.
		try {
			holder.pair_1_bar.setProgress( Integer.parseInt(entity_1.weight) );
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			holder.pair_2_bar.setProgress( Integer.parseInt(entity_2.weight));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	

    /** 根据屏幕尺寸绘制不同大小的图片 */
    private String changeUrl(String imgUrl)
    {
    	// The scale factor comes from a string resource parsed as a double, so a non-numeric
    	// resource throws NumberFormatException. ClientUtil.getPicSize then turns it into a size
    	// segment.
    	String wp = ClientUtil.getPicSize(mContext, Double.parseDouble(mContext.getString(R.string.list_PicSize_Scale)));
    	
    	String str = "/"+wp+"/";
		// Every "/o/" segment is replaced with the size segment. For example, "a/o/b.jpg" becomes
		// "a/<wp>/b.jpg", and a URL with no "/o/" is returned unchanged.
		String url = imgUrl.replaceAll("/o/", str);		
    	return url;     	
    }  
    
    /**
	 * 从缓存中读取,文件,然后设置图片
	 */
	private ClientDownloadImageFeedbackListener n_listener = new ClientDownloadImageFeedbackListener() {
		@Override
		public void onProgressChange(DownloadFiles.DownloadObject obj) {

		}

		@Override
		public void onDownloadFinish(final DownloadFiles.DownloadObject obj) {

			System.out.println("图片下载完成");

			// A download object that has no page holder gets no further handling in this listener.
			if (obj.page_holder != null)
			{
				// Cached images are stored under the MD5 of the download URL in the HTML5 image
				// cache directory. If no such file exists, nothing is shown.
				String s = SecurityUtil.md5(obj.fileDownUrl);
				
		        Context context = AppApplication.getAppContext();
		        File imgCacheDir = ClientUtil.getHTML5CacheImageDir(context);
				if (FileSystemUtil.fileIsExist(imgCacheDir.getAbsolutePath(),s)) {
					String imagePath = ClientUtil.getCacheImageUrl(AppApplication.getAppContext(), s);

					final Drawable drawable = Drawable.createFromPath(imagePath);

					if (drawable != null) {
						// The image is decoded on the callback's thread, and only setting the
						// bitmap is handed to the handler.
						final BitmapDrawable bd = (BitmapDrawable) drawable;
						final Bitmap imgBitmap = bd.getBitmap();
						// Posting to the activity's handler moves the view update off the download
						// callback thread and onto the thread that handler belongs to.
						NewsAppActivity2 app = (NewsAppActivity2) mContext;
						app.getHandler().post(new Runnable() {
							@Override
							public void run() {
								// A URL matching the top item fills image 1, and a URL matching
								// the bottom item fills image 2. If both items share one URL,
								// both images are set.
								if (obj.fileDownUrl
										.equals(obj.page_holder.pair_1_imgUrl)) {

									// The slot is filled only if its view was found in the layout.
									if (obj.page_holder.pair_1_img != null) {
										obj.page_holder.pair_1_img
												.setImageBitmap(imgBitmap);
									}

								}
								if (obj.fileDownUrl
										.equals(obj.page_holder.pair_2_imgUrl)) {
									if (obj.page_holder.pair_2_img != null) {
										obj.page_holder.pair_2_img
												.setImageBitmap(imgBitmap);
									}
								}
							}
						});

					}
				}


			}
		}
	};
    
	/**
	 * Each request carries the holder and the rewritten URL, which lets the shared listener route
	 * the result to the right slot. The article id is used as both the file name and the key.
	 */
	private void asycLoadImg(ChannelListNewsEntity entity, ViewHolder holder) {
		
		DownloadFiles.DownloadObject downloadObj = new DownloadFiles.DownloadObject();
		downloadObj.fileDownUrl = entity.thumbImgUrl;
		downloadObj.fileName = entity.articleId;
		downloadObj.key = entity.articleId;
		downloadObj.listener = n_listener;
		downloadObj.page_holder = holder;
		DownLoadImageAgent.getInstance().doDownload(downloadObj, n_listener);
	}
	
    /**
	 * 缓存中寻找图片
	 */
	public void seekImgCache(ChannelListNewsEntity entity,ViewHolder holder){
		asycLoadImg(entity,holder);
	}

	/**
	 * One holder is made per page. It is not stored on the view; it stays reachable only through
	 * pending download objects and is used to place images.
	 */
	public class ViewHolder{
       
		ImageView pair_1_img;
		TextView pair_1_title;
		TextView pair_1_zhi;
		ProgressBar pair_1_bar;
		TextView pair_1_reviewNum;
		TextView pair_1_editerReview;
		
		ImageView pair_2_img;
		TextView pair_2_title;
		TextView pair_2_zhi;
		ProgressBar pair_2_bar;
		TextView pair_2_reviewNum;
		TextView pair_2_editerReview;
		
		/**
		 * These hold the rewritten thumbnail URLs, which are compared with each completed
		 * download's URL to choose image 1 or image 2. They stay null for an item that has no URL.
		 */
		String pair_1_imgUrl;
		 String pair_2_imgUrl;
		
	}
	
	
	
	private View.OnClickListener clickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			}
		}
	};
	
	
	private void openArticle(ChannelListNewsEntity entity){
		Log.d("pageAdapter","openArticle"+entity.title);
		final NewsAppActivity2 app =(NewsAppActivity2)mContext;
		// The article opens only when the activity reports items as clickable; otherwise the call
		// does nothing.
		if(app.getItemClickabe()){
			app.openNewsArticle(entity);
		}
	}

	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because instantiateItem returns the page view as its key
		// object.
		return view==object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		
	}

	@Override
	public Parcelable saveState() {
		// No pager state is saved, and restoreState ignores whatever it receives, so pages are
		// always rebuilt from the current list.
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE: pages are always recreated
		return -2;
	}
	
    /**
     * Implemented by whoever sets the callback; it receives the tapped entry from the touch
     * listeners in instantiateItem.
     */
    public interface OnItemClicked{
		public void onViewClicked(ChannelListNewsEntity entity);
	}
    
    private OnItemClicked onItemClicked;

	public void setOnItemClicked(OnItemClicked onItemClicked) {
		this.onItemClicked = onItemClicked;
	}

	private void itemClicked(ChannelListNewsEntity channelListNewsEntity) {
		// With no callback set, touches are only logged and have no other effect.
		if (onItemClicked != null) {
			onItemClicked.onViewClicked(channelListNewsEntity);
		}
	}
	
	 /**
	  * A null list is left as it is. After clearing, getCount returns 0.
	  */
	 public void clearData(){
		 if(entities!=null){
			 entities.clear();
		 }
	 }

}
