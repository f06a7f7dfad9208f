/*
 * Shows complaint entries two per page in a vertical pager, filling each page from one shared
 * entity list. instantiateItem inflates a page, collects both halves' views into a ViewHolder,
 * applies day or night colors, and fills the text. It then passes each non-empty picture URL,
 * together with that holder, to the download agent. When a download finishes, the shared listener
 * decodes the cached file and posts to the activity's handler to set the bitmap in the slot whose
 * URL matches. A touch on either half passes that half's entity to the registered OnItemClicked
 * callback.
 */
package com.cn21.android.news.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.activity.NewsAppActivity2;
import com.cn21.android.news.business.DownLoadImageAgent;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.client.listener.ClientDownloadImageFeedbackListener;
import com.cn21.android.news.dao.entity.ComplanintsEntity;
import com.cn21.android.news.helper.DownloadFiles;
import com.cn21.android.news.utils.FileSystemUtil;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.utils.ScaleImageProcessor;
import com.cn21.android.news.utils.SecurityUtil;
import com.cn21.android.news.view.verticalPageView.VerticalPagerAdapter;
import com.cn21.android.news.view.verticalPageView.VerticalViewPager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class CompPageAdapter extends VerticalPagerAdapter{
	private static final String TAG = CompPageAdapter.class.getSimpleName();
	private List<ComplanintsEntity> entities;
	private Context mContext;
	private OnItemClicked onItemClicked;
	private Preferences pref;
	
	/**
	 * 获取图片的下载图片监听器
	 */
	private ClientDownloadImageFeedbackListener n_listener = new ClientDownloadImageFeedbackListener() {
		
		@Override
		public void onProgressChange(DownloadFiles.DownloadObject obj) {

		}
		
		@Override
		public void onDownloadFinish(final DownloadFiles.DownloadObject obj) {
			System.out.println("图片下载完成");
			// 当某一个图片下载完成会触发此方法，设置图片
			final Bitmap imgBitmap;
			// The cached file is looked up by the MD5 of the download URL; if no such file is in
			// the HTML5 image cache directory, nothing is shown.
			String fileName = SecurityUtil.md5(obj.fileDownUrl);
			
			Context context = AppApplication.getAppContext();
			boolean isExist = FileSystemUtil.fileIsExist(
					ClientUtil.getHTML5CacheImageDir(context).getAbsolutePath(), fileName);
			if(isExist) {
				String imagePath = ClientUtil.getCacheImageUrl(AppApplication.getAppContext(), fileName);
				// 从缓存目录读取文件
    	            InputStream is=null;
					try {
						is = new FileInputStream(imagePath);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}		 
				    // 创建一个用输入流is填充好的bitmap
				    BitmapFactory.Options opts = new BitmapFactory.Options();
				    //获取最小内存
				    opts.inTempStorage = new byte[16*1024];
				    //颜色格式
				    opts.inPreferredConfig = Bitmap.Config.RGB_565;
				    //设置未被采用时允许系统回收
				    opts.inPurgeable = true ;
				    //设置Bitmap可以共享一个InputStream
				    opts.inInputShareable = true ;
				    // A sample size of 2 halves width and height, so the decoded bitmap holds a
				    // quarter of the source pixels before it is scaled to 198 by 146.
				    opts.inSampleSize = 2;
				    Bitmap bitmap = BitmapFactory.decodeStream(is, null, opts);
				    if(is != null) {
				    	try {
				    		is.close();
				    	} catch (IOException e) {
				    		e.printStackTrace();
				    	}
				    }
				    // 定義放大處理工具,傳入圖形長、寬、放大方式
				    ScaleImageProcessor scaleImageProcess = new ScaleImageProcessor(198,146,ImageView.ScaleType.FIT_XY);
				    // 取得放大後圖形
				    imgBitmap = scaleImageProcess.processImage(bitmap);
				    if(imgBitmap != null) {
	 	    			// 使用handler对象更新UI， 设置图片
	 	    			NewsAppActivity2 app = (NewsAppActivity2)mContext;
	 	    			app.getHandler().post(new Runnable() {
		   					
		   					@Override
		   					public void run() {
		   						// The URL decides the slot. A match with pair_1_imgUrl fills the
		   						// first image and a match with pair_2_imgUrl the second. If both
		   						// entries share one URL, both images are set.
		   						if(obj.fileDownUrl.equals(obj.comp_holder.pair_1_imgUrl)) {
		   							if(obj.comp_holder.pair_1_img !=null) {
			   							obj.comp_holder.pair_1_img.setImageBitmap(imgBitmap);
		   							}
		   						}
		   						if(obj.fileDownUrl.equals(obj.comp_holder.pair_2_imgUrl)) {
		   							if(obj.comp_holder.pair_2_img !=null) {
			   							obj.comp_holder.pair_2_img.setImageBitmap(imgBitmap);
		   							}
		   						}
		   					}
		   				});
				    }
    			}
		}
	};

	/**
	 * The list reference is kept, not copied, so later changes to the caller's list change what
	 * the pager shows.
	 */
	public CompPageAdapter(List<ComplanintsEntity> datas, Context context) {
		super();
		entities = datas;
		mContext = context;
		pref = new Preferences(mContext);
	}
	
	public void setData(List<ComplanintsEntity> datas) {
		entities = datas;
	}
	
	/**
	 * instantiateItem returns the inflated page view itself as the key object, so removing that
	 * object removes the page.
	 */
	public void destroyItem(View container, int position, Object object) {
		Log.d("CompPageAdapter", "destroyItem" + position + ";" + object);
		((VerticalViewPager)container).removeView((View)object);
	}

	@Override
	public void finishUpdate(View container) {
		
	}

	@Override
	public int getCount() {	
		// Each page holds two entries, and integer division drops a trailing odd one: 5 entries
		// give 2 pages and the fifth is never shown.
		return entities.size()/2;
	}
	
	@Override
	public Object instantiateItem(View container, final int position) {
		Log.d("CompPageAdapter", "instantiateItem" + position + ";" + getCount());
		// Page p shows entries 2p and 2p+1; the listeners below capture this index to find their
		// entity.
		final int currentPage = position;
		View view = LayoutInflater.from(mContext).inflate(R.layout.complanint_item, null);
		ViewHolder holder = new ViewHolder();
		initHolderViews(holder, view);
		initHolderDatas(holder, position);
		// This runs for every touch event delivered to the half, not only a finished tap, and
		// returning false leaves the event to other handlers.
		view.findViewById(R.id.news_one).setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				Log.d(TAG, "news_one onTouch--" + event.getAction());
				itemClicked(entities.get(currentPage * 2));
				return false;
			}
		});
		view.findViewById(R.id.news_two).setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				Log.d(TAG, "news_two onTouch--" + event.getAction());
				itemClicked(entities.get(currentPage * 2 + 1));
				return false;
			}
		});
		// The tag records which page index this view was built for.
		view.setTag(Integer.valueOf(position));
		((VerticalViewPager)container).addView(view);
		return view;
	}

	private void initHolderViews(ViewHolder holder, View view) {
		holder.pair_1_img = (ImageView)view.findViewById(R.id.news_title_simg_1);
		holder.pair_1_title = (TextView)view.findViewById(R.id.news_title_1);
		holder.pair_1_userName = (TextView)view.findViewById(R.id.comp_user_name_1);
		holder.pair_1_time = (TextView)view.findViewById(R.id.comp_time_1);
		holder.pair_1_reviewNum = (TextView)view.findViewById(R.id.review_num_1);
		holder.pair_1_require = (TextView)view.findViewById(R.id.news_list_review_1);
		
		holder.pair_2_img = (ImageView)view.findViewById(R.id.news_title_simg_2);
		holder.pair_2_title = (TextView)view.findViewById(R.id.news_title_2);
		holder.pair_2_userName = (TextView)view.findViewById(R.id.comp_user_name_2);
		holder.pair_2_time = (TextView)view.findViewById(R.id.comp_time_2);
		holder.pair_2_reviewNum = (TextView)view.findViewById(R.id.review_num_2);
		holder.pair_2_require = (TextView)view.findViewById(R.id.news_list_review_2);
		
		// The colors depend on the views collected above, so this call must come after all of them
		// are set.
		nightMode(holder, view);
	}

	
	/**
	 * The night-mode preference is read each time a page is inflated, so a change only affects
	 * pages built afterwards.
	 */
	private void nightMode(ViewHolder holder, View view) {
		RelativeLayout t1 = (RelativeLayout)view.findViewById(R.id.news_one_t_layout);
		RelativeLayout b1 = (RelativeLayout)view.findViewById(R.id.news_one_b_layout);
		RelativeLayout t2 = (RelativeLayout)view.findViewById(R.id.news_two_t_layout);
		RelativeLayout b2 = (RelativeLayout)view.findViewById(R.id.news_two_b_layout);
		if(pref.getBoolean(R.string.pref_key_nightMode, false)) {
			t1.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.comp_box_01_night));
			b1.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.comp_box_02_night));
			t2.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.comp_box_01_night));
			b2.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.comp_box_02_night));
			
			// Alpha 180 of 255 dims the pictures in night mode; the day branch restores full
			// opacity.
			holder.pair_1_img.setAlpha(180);
			holder.pair_2_img.setAlpha(180);
			
			holder.pair_1_title.setTextColor(mContext.getResources().getColor(R.color.night_news_list_title));
			holder.pair_1_require.setTextColor(mContext.getResources().getColor(R.color.night_news_item_review));
			holder.pair_1_userName.setTextColor(mContext.getResources().getColor(R.color.night_news_list_des));
			holder.pair_1_reviewNum.setTextColor(mContext.getResources().getColor(R.color.night_news_list_des));
			holder.pair_1_time.setTextColor(mContext.getResources().getColor(R.color.night_news_list_des));

			holder.pair_2_title.setTextColor(mContext.getResources().getColor(R.color.night_news_list_title));
			holder.pair_2_require.setTextColor(mContext.getResources().getColor(R.color.night_news_item_review));
			holder.pair_2_userName.setTextColor(mContext.getResources().getColor(R.color.night_news_list_des));
			holder.pair_2_reviewNum.setTextColor(mContext.getResources().getColor(R.color.night_news_list_des));
			holder.pair_2_time.setTextColor(mContext.getResources().getColor(R.color.night_news_list_des));
			
		} else {

			t1.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.comp_box_01));
			b1.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.comp_box_02));
			t2.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.comp_box_01));
			b2.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.comp_box_02));
			
			holder.pair_1_img.setAlpha(255);
			holder.pair_2_img.setAlpha(255);
			
			holder.pair_1_title.setTextColor(mContext.getResources().getColor(R.color.news_item_title));
			holder.pair_1_require.setTextColor(mContext.getResources().getColor(R.color.news_item_desc));
			holder.pair_1_userName.setTextColor(mContext.getResources().getColor(R.color.news_item_desc));
			holder.pair_1_reviewNum.setTextColor(mContext.getResources().getColor(R.color.news_item_desc));
			
			holder.pair_2_title.setTextColor(mContext.getResources().getColor(R.color.news_item_title));
			holder.pair_2_require.setTextColor(mContext.getResources().getColor(R.color.news_item_desc));
			holder.pair_2_userName.setTextColor(mContext.getResources().getColor(R.color.news_item_desc));
			holder.pair_2_reviewNum.setTextColor(mContext.getResources().getColor(R.color.news_item_desc));
		}
	}

	private void initHolderDatas(ViewHolder holder, int currentPage) {
		Log.d("pageAdapter", (currentPage * 2 + 1) + "-->" + entities.size());
		ComplanintsEntity entity1 = entities.get(currentPage * 2);
		ComplanintsEntity entity2 = entities.get(currentPage * 2 + 1);
		
		// Without a picture the image view is hidden and the slot URL stays null, so no finished
		// download can match that slot.
		if(entity1.picture.length() > 0) {
			holder.pair_1_imgUrl = entity1.picture;
			asycLoadImg(entity1, holder);
		} else {
			holder.pair_1_img.setVisibility(View.GONE);
		}
		
		if(entity2.picture.length() > 0) {
			holder.pair_2_imgUrl = entity2.picture;
			asycLoadImg(entity2, holder);
		} else {
			holder.pair_2_img.setVisibility(View.GONE);
		}
		holder.pair_1_title.setText(entity1.title);
		holder.pair_1_reviewNum.setText(entity1.replynum + "评论");
		// The label is wrapped in a font tag so Html.fromHtml renders it in red ahead of the plain
		// demand text.
		holder.pair_1_require.setText(Html.fromHtml("<font color='#bc1d14'>投诉要求：</font>" + entity1.shuqiu));
		holder.pair_1_time.setText(getTime(entity1.ctime));
		holder.pair_1_userName.setText(entity1.username);
		
		holder.pair_2_title.setText(entity2.title);
		holder.pair_2_reviewNum.setText(entity2.replynum + "评论");
		holder.pair_2_require.setText(Html.fromHtml("<font color='#bc1d14'>投诉要求：</font>" + entity2.shuqiu));
		holder.pair_2_time.setText(getTime(entity2.ctime));
		holder.pair_2_userName.setText(entity2.username);
	}
	
	/**
	 * ctime is read as epoch seconds and compared with the current time in seconds; Long.parseLong
	 * throws if it is not numeric.
	 */
	private String getTime(String ctime) {
		long begin = Long.parseLong(ctime);
		long now = System.currentTimeMillis()/1000;

		
		long between=(now-begin);
		
		// For 90000 s elapsed, day is 1 and the result is "1天前". For 150 s, min is 2, which is not
		// above 2, so the result stays "刚刚". A future ctime makes every part negative and also
		// yields "刚刚".
		long day=between/(24*60*60);
		long hour=(between%(24*60*60)/(60*60));
		long min=between%(60*60)/60;
		String result = "刚刚";
		if(day > 0) {
			result = day + "天前";
		} else if(hour > 0){
			result = hour + "小时前";
		} else if(min> 2) {
			result = min + "分钟前";
		}
		return result;
	}

	/**
	 * The holder travels with the download object so the shared listener can tell which page's
	 * views to update; the entity id serves as both the file name and the key.
	 */
	private void asycLoadImg(ComplanintsEntity entity, ViewHolder holder) {
		DownloadFiles.DownloadObject downloadObj = new DownloadFiles.DownloadObject();
		downloadObj.fileDownUrl = entity.picture;
		downloadObj.fileName = entity.id;	// id作为key！
		downloadObj.key = entity.id;
		downloadObj.listener = n_listener;
		downloadObj.comp_holder = holder;
		DownLoadImageAgent.getInstance().doDownload(downloadObj, n_listener);
	}
	
	/**
	 * 查看缓存
	 * @param entity
	 */
	public void seekImgCache(ComplanintsEntity entity, ViewHolder holder) {
		// Despite its name, this does not read the cache itself; it starts the same download path
		// as a freshly built page.
		asycLoadImg(entity, holder);
	}

	private void openArticle(ComplanintsEntity entity) {
		Log.d("pageAdapter", "openArticle" + entity.title);
		NewsAppActivity2 app = (NewsAppActivity2)mContext;
		// The article opens only while the activity reports that items are clickable.
		if(app.getItemClickabe()) {
			app.openComplanintContent(entity);
		}
	}
	
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public void restoreState(Parcelable state, ClassLoader loader) {
		
	}

	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {

		
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE makes the pager treat every existing page as removed on
		// notifyDataSetChanged, so pages are rebuilt from the current list.
		return PagerAdapter.POSITION_NONE;
	}
	
	public void setOnItemClicked(OnItemClicked onItemClicked) {
		this.onItemClicked = onItemClicked;
	}
	
	private void itemClicked(ComplanintsEntity complanintsEntity) {
		// With no listener registered, touches on either half do nothing.
		if(onItemClicked != null) {
			onItemClicked.onViewClicked(complanintsEntity);
		}
	}
	
	/**
	 * One holder per page, covering both halves; the two URL fields are set only for entries that
	 * have a picture and decide which image a finished download fills.
	 */
	public class ViewHolder {
		ImageView pair_1_img;
		TextView pair_1_title;
		TextView pair_1_userName;
		TextView pair_1_reviewNum;
		TextView pair_1_time;
		TextView pair_1_require;
		ImageView pair_2_img;
		TextView pair_2_title;
		TextView pair_2_userName;
		TextView pair_2_reviewNum;
		TextView pair_2_time;
		TextView pair_2_require;
		
		String pair_1_imgUrl;
		String pair_2_imgUrl;
	}
	
	public interface OnItemClicked {
		void onViewClicked(ComplanintsEntity entity);
	}
	
	public void clearData() {
		// This clears the caller's list as well, since the adapter keeps the same reference; the
		// pager still needs notifyDataSetChanged to drop its pages.
		if(entities != null) {
			entities.clear();
		}
	}
}
