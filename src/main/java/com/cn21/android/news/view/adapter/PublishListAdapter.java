/*
 * Turns a flat list of publish entries into list rows, one row per run of consecutive entries that
 * share the same version string. handleData builds those groups when the adapter is created and
 * again on setData. getView then fills each row: a lone entry goes into the small first column,
 * while a larger group puts its first entry in the big picture slot and the next three in the
 * columns. Image URLs are rewritten to a size that fits the screen before they are loaded.
 * Clicking a slot opens a browser page, a picture viewer or an article screen, depending on the
 * entry's articleType.
 */
package com.cn21.android.news.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.activity.BaseActivity;
import com.cn21.android.news.activity.BrowserActivity;
import com.cn21.android.news.activity.DisplayMyPic;
import com.cn21.android.news.activity.NewsArticleActivity;
import com.cn21.android.news.activity.PublishListActivity;
import com.cn21.android.news.activity.manage.UIModeManager;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.dao.entity.PublishListEntity;
import com.cn21.android.news.utils.DownLoadImageUtil;
import com.cn21.android.news.utils.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

public class PublishListAdapter extends BaseAdapter {
	private static final String TAG = "PublishListAdapter";
	private Context mContext;
	/**
	 * Each element is one row: the entities in it share a version and keep their order from the
	 * source list.
	 */
	private List<LinkedHashSet<PublishListEntity>> mDataList;
	/**
	 * Held weakly, so rows and clicks can check whether the activity still exists; once it is
	 * gone, getView returns null and clicks do nothing.
	 */
	private WeakReference<BaseActivity> contextRef;
	
	public PublishListAdapter(List<PublishListEntity> list, PublishListActivity context, ListView mListView) {
		mContext = context;
		contextRef = new WeakReference<BaseActivity>(context);
		handleData(list);
	}
	
	/**
	 * Groups only adjacent entries. For example, versions A, A, B, A give three rows: [A, A], [B],
	 * [A]. Within a row, the set drops any entry that equals one already added.
	 */
	private void handleData(List<PublishListEntity> list) {
		mDataList = new ArrayList<LinkedHashSet<PublishListEntity>>();
		
		// A null or empty list leaves zero rows rather than a null list, so getCount returns 0.
		if (list == null || list.size() <= 0) return;
		
		String tempVersion = list.get(0).version;
		LinkedHashSet<PublishListEntity> linkedHashSet = new LinkedHashSet<PublishListEntity>();
		for (PublishListEntity publishListEntity : list) {
			if (publishListEntity.version.equals(tempVersion)) {
				linkedHashSet.add(publishListEntity);
			} else {
				mDataList.add(linkedHashSet);
				tempVersion = publishListEntity.version;
				linkedHashSet = new LinkedHashSet<PublishListEntity>();
				
				linkedHashSet.add(publishListEntity);
			}
		}
		// The loop adds a group only when the version changes, so the last open group has to be
		// added here.
		mDataList.add(linkedHashSet);
	}
	
	public void clear() {
		if(mDataList != null){
			mDataList.clear();
			mDataList = null;
		}
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return  position;
	}
	
	public class ViewHolder {
		TextView timeTv;
		ImageView publish_bigimg;
		TextView publish_big_title;
		ImageView columnImg_1;
		TextView columnText_1;
		ImageView columnImg_2;
		TextView columnText_2;
		ImageView columnImg_3;
		TextView columnText_3;
		LinearLayout publish_bigimg_item;
		LinearLayout publish_list_item;
		ImageView divider_iv1;
		ImageView divider_iv2;
		
		/**
		 * Recycled views still show the previous row's titles and images, so each bind resets them
		 * to blank text and placeholder images first.
		 */
		public void clearData(){
			publish_big_title.setText("");
			columnText_1.setText("");
			columnText_2.setText("");
			columnText_3.setText("");
			
			columnImg_1.setImageResource(R.drawable.bglogo_158);
			// The single-entry path can hide the first image when the entry has no thumbnail, so
			// its visibility is restored here.
			columnImg_1.setVisibility(View.VISIBLE);
			
			columnImg_2.setImageResource(R.drawable.bglogo_158);
			columnImg_3.setImageResource(R.drawable.bglogo_158);
			  
			publish_bigimg.setImageResource(R.drawable.bglogo_428);
		}
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.d(TAG, "getView:" + position);

		final BaseActivity mContext = contextRef.get();
		// If the activity has been collected, no view is built at all.
		if (mContext == null) return null;
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.publish_list_item, null);
			holder = new ViewHolder();
			holder.timeTv = (TextView) convertView.findViewById(R.id.publish_time);
			holder.publish_bigimg = (ImageView) convertView.findViewById(R.id.publish_bigimg);
			holder.publish_big_title = (TextView) convertView.findViewById(R.id.publish_big_title);
			holder.columnImg_1 = (ImageView) convertView.findViewById(R.id.publish_item_img_1);
			holder.columnText_1 = (TextView) convertView.findViewById(R.id.publish_item_title_1);
			holder.columnImg_2 = (ImageView) convertView.findViewById(R.id.publish_item_img_2);
			holder.columnText_2 = (TextView) convertView.findViewById(R.id.publish_item_title_2);
			holder.columnImg_3 = (ImageView) convertView.findViewById(R.id.publish_item_img_3);
			holder.columnText_3 = (TextView) convertView.findViewById(R.id.publish_item_title_3);
			holder.publish_bigimg_item = (LinearLayout) convertView.findViewById(R.id.publish_bigimg_item);
			holder.publish_list_item = (LinearLayout) convertView.findViewById(R.id.publish_list_item);
			holder.divider_iv1 = (ImageView) convertView.findViewById(R.id.divider_iv1);
			holder.divider_iv2 = (ImageView) convertView.findViewById(R.id.divider_iv2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Applies night-mode colours on every bind, because the holder may come from a recycled
		// view.
		changeColor(holder);
		//取出来的数据
		LinkedHashSet<PublishListEntity> entities = mDataList.get(position);
		// An empty group keeps the recycled content as it was, because the return comes before
		// clearData.
		if (entities == null || entities.size() <=0) {
			return convertView;
		}
		
		holder.clearData();
		
		RelativeLayout bigItem = (RelativeLayout) convertView.findViewById(R.id.publis_big_column);
		RelativeLayout column1 = (RelativeLayout) convertView.findViewById(R.id.column_1);
		RelativeLayout column2 = (RelativeLayout) convertView.findViewById(R.id.column_2);
		RelativeLayout column3 = (RelativeLayout) convertView.findViewById(R.id.column_3);
		
		// All four slots start hidden; only the slots this group fills are shown again below.
		bigItem.setVisibility(View.GONE);
		column1.setVisibility(View.GONE);
		column2.setVisibility(View.GONE);
		column3.setVisibility(View.GONE);
		
		Iterator<PublishListEntity>iterator = entities.iterator();
		// A one-entry row uses the small first column, not the big slot, and hides the image when
		// there is no thumbnail URL.
		if (entities.size() == 1) {
			PublishListEntity entity = iterator.next();
			column1.setVisibility(View.VISIBLE);
			holder.timeTv.setText(getTime(entity));
			itemOnclick(column1, entity);
			
			holder.columnText_1.setText(entity.title + "");

			if (entity.thumbImgUrl != null && entity.thumbImgUrl.length() > 0) {
				entity.thumbImgUrl = changeUrl(entity.thumbImgUrl);
				seekImgCache(entity, holder.columnImg_1);
			} else {
				holder.columnImg_1.setVisibility(View.GONE);
			}
			
		} else {
			// The position in the group picks the slot: 0 is the big picture, 1 to 3 are columns
			// one to three, and the default case skips any entries after the fourth.
			int index = 0;
			while (iterator.hasNext()) {
				PublishListEntity entity = iterator.next();
				index++;
				switch (index - 1) {
				case 0:
					bigItem.setVisibility(View.VISIBLE);
					itemOnclick(bigItem, entity);
					holder.timeTv.setText(getTime(entity));
					holder.publish_big_title.setText(entity.title + "");
					
					// This overwrites the entity's own URL. A later bind finds no "/o/" left in
					// it, so running the rewrite again leaves it unchanged.
					entity.thumbImgUrl = changeBigImgUrl(entity.thumbImgUrl);
					Log.d(TAG, "大图链接：" + entity.thumbImgUrl);
					seekImgCache(entity, holder.publish_bigimg);
					continue;
				case 1:
					column1.setVisibility(View.VISIBLE);
					itemOnclick(column1, entity);
					holder.columnText_1.setText(entity.title + "");
					entity.thumbImgUrl = changeUrl(entity.thumbImgUrl);
					seekImgCache(entity, holder.columnImg_1);
					continue;
				case 2:
					column2.setVisibility(View.VISIBLE);
					itemOnclick(column2, entity);
					holder.columnText_2.setText(entity.title + "");
					
					entity.thumbImgUrl = changeUrl(entity.thumbImgUrl);
					seekImgCache(entity, holder.columnImg_2);
					continue;
				case 3:
					column3.setVisibility(View.VISIBLE);
					itemOnclick(column3, entity);
					holder.columnText_3.setText(entity.title + "");
					entity.thumbImgUrl = changeUrl(entity.thumbImgUrl);
					seekImgCache(entity, holder.columnImg_3);
					continue;
				default:
					continue;
				}
			}
		}
		return convertView;
	}
	
	/**
	 * Takes characters 4 to 11 of version and formats them in pairs. For example, a version whose
	 * characters 4 to 11 are "56789012" gives "56-78 90:12". A version shorter than 12 characters
	 * throws.
	 */
	private String getTime(PublishListEntity entity) {
		String time = entity.version.substring(4, 12);
		return String.format("%s-%s %s:%s",
				time.substring(0, 2),
				time.subSequence(2, 4),
				time.substring(4, 6),
				time.substring(6, 8));
	}

	/**
	 * The listener holds on to the entity for this bind and opens it only while the activity is
	 * still alive.
	 */
	private void itemOnclick(RelativeLayout item, final PublishListEntity entity) {
		item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final BaseActivity mContext = contextRef.get();
				if (mContext != null)
					openArticle(entity);
			}
		});
	}

	/**
	 * 文章的打开
	 */
	public void openArticle(PublishListEntity entity){
		// An articleType of "1" or "13" opens the browser screen, "12" opens the picture viewer,
		// and any other value, including null, opens the article screen.
		Log.d(TAG, "entity.articleType --> " + entity.articleType);
		//1为专题，12为美女图，13为视频，其他皆为文章转跳
		if (entity.articleType != null && entity.articleType.equals("1")) {//专题
			String url = entity.articleUrl;
			startBrowserActivity(url, "专题");
		} else if ("12".equals(entity.articleType)) {//美女图
			openDisplayPic(entity, null);
			
		} else if ("13".equals(entity.articleType)) {//视频
			startBrowserActivity(entity.articleUrl, "视频", entity.articleType);
		} else {
			// The article screen reads its extras from a nested bundle stored under the key
			// "bundle", with the URL already resized.
			Intent intent = new Intent(mContext, NewsArticleActivity.class);
			Bundle bundle = new Bundle();
	    	String url = changeUrl(entity.articleUrl);
	    	bundle.putString("articleUrl", url);
	    	bundle.putString("title", entity.title);
	    	bundle.putString("actionCode", "read_push");
	    	intent.putExtra("bundle", bundle);
	    	mContext.startActivity(intent);
	    	((Activity)mContext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
	
	public void openDisplayPic(PublishListEntity entity,String meinv){
		Log.d(TAG, "openDisplayPic-->" + entity.title);
		// The viewer reads the extras stored under "SHARE_BUNDLE". The first key holds whatever
		// meinv is passed in, which openArticle sets to null.
		Intent intent=new Intent(mContext, DisplayMyPic.class);
		Bundle bundle=new Bundle();
		bundle.putString("美女", meinv);
		bundle.putString("articleId", entity.articleId);
		bundle.putString("articleUrl", changeUrl(entity.articleUrl));
		intent.putExtra("SHARE_BUNDLE",bundle);
		mContext.startActivity(intent);
		((Activity)mContext).overridePendingTransition(R.anim.slide_in_right, R.anim.activity_notmove);
	}
	
	public void startBrowserActivity(String url,String title){
		// Passes an empty articleType, so only the video path sends a real type.
		startBrowserActivity(url, title, "");
	}
	
	public void startBrowserActivity(String url,String title, String articleType){
		// The title goes under the "type" key, and the URL goes through the same thumbnail resize
		// as list images.
		Bundle bundle=new Bundle();
		bundle.putString("url", changeUrl(url));
		bundle.putString("type", title);
		bundle.putString("articleType", articleType);
		Intent intent=new Intent();
		intent.putExtras(bundle);
		intent.setClass(mContext, BrowserActivity.class);
		mContext.startActivity(intent);
		((Activity)mContext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	private String changeUrl(String imgUrl) {
		if (imgUrl == null || imgUrl.length() <= 0)
			return "";
		// The square size is 23% of the client width. For example, a width of 1080 gives (int)
		// 248.4 = 248, and every "/o/" becomes "/s248x248/". Null or empty input gives "".
		int width = (int) (0.23 * ClientUtil.getClientWidth(AppApplication.getAppContext()));
		String picSize = "s" + width + "x" + width;

		imgUrl = imgUrl.replaceAll("/o/", "/" + picSize + "/");
		return imgUrl;
	}
	
	private String changeBigImgUrl(String thumbImgUrl) {
		if (thumbImgUrl == null || thumbImgUrl.length() <= 0) {
			return "";
		}
		// The big image is 80% of the width by 150 dp converted to pixels. For example, a width of
		// 1080 gives a width part of 864.
		int width = (int) (0.8 * ClientUtil.getClientWidth(AppApplication.getAppContext()));
		int height = ClientUtil.dip2px(AppApplication.getAppContext(), 150);
		String picSize = "s" + width + "x" + height;

		thumbImgUrl = thumbImgUrl.replaceAll("/o/", "/" + picSize + "/");
		return thumbImgUrl;
	}
	
	public void seekImgCache(PublishListEntity entity, ImageView img) {
		// A new loader is made on each call, using whatever the weak reference holds at that
		// moment.
		DownLoadImageUtil loadImageUtil = new DownLoadImageUtil(contextRef.get());
		loadImageUtil.seekImgCache(img, entity.thumbImgUrl);
	}
	/**
	 * 更新数据
	 * @param newDatas
	 */
	public void setData(List<PublishListEntity> newDatas) {
		// This rebuilds the groups but does not call notifyDataSetChanged, so the caller has to
		// refresh the list.
		handleData(newDatas);
	}
	
	/**
	 * init view color
	 */
	public void changeColor(ViewHolder holder) {
		// Only night mode (value 2) changes colours, margins and backgrounds here; in other modes
		// the holder's views are left as they are.
		if (UIModeManager.getCurrtMode() == 2) {// 2是夜间模式
			holder.timeTv.setTextColor(Color.parseColor("#616871"));
			holder.timeTv.setBackgroundResource(R.drawable.publish_bg_night);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
			lp.bottomMargin = ClientUtil.dip2px(mContext, 11);
			lp.topMargin = ClientUtil.dip2px(mContext, 26);
			lp.gravity = Gravity.CENTER;
			holder.timeTv.setLayoutParams(lp);
			
			holder.publish_bigimg_item.setBackgroundResource(R.drawable.publish_bg_night);
			holder.publish_big_title.setTextColor(Color.parseColor("#bacee5"));
			holder.columnText_1.setTextColor(Color.parseColor("#616871"));
			holder.columnText_2.setTextColor(Color.parseColor("#616871"));
			holder.columnText_3.setTextColor(Color.parseColor("#616871"));
			holder.publish_big_title.setBackgroundColor(Color.parseColor("#D60e2234"));
			holder.publish_list_item.setBackgroundColor(Color.parseColor("#091520"));
			holder.divider_iv1.setBackgroundColor(Color.parseColor("#132d44"));
			holder.divider_iv2.setBackgroundColor(Color.parseColor("#132d44"));
		}
	}
}
