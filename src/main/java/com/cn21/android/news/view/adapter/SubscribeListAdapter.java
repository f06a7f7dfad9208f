/*
 * Lists subscription columns with a title, thumbnail and checkbox, coloured for night or day mode.
 * The activity is held through a WeakReference: getView fetches it on each call and returns null
 * once it is gone. clearData both empties the list and drops the reference, after which rows can
 * no longer be built. Thumbnails load through a DownLoadImageUtil created for each bind.
 */
package com.cn21.android.news.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.activity.BaseActivity;
import com.cn21.android.news.dao.entity.NavColumnEntity;
import com.cn21.android.news.utils.DownLoadImageUtil;
import com.cn21.android.news.utils.Preferences;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 订阅号或订阅频道列表适配器
 * 
 * 
 */
public class SubscribeListAdapter extends BaseAdapter {
	/**
	 * Weak so the adapter does not keep the activity alive.
	 */
	private WeakReference<BaseActivity> contextRef;  
	private List<NavColumnEntity> mList;
	private Preferences pref;
	
	public SubscribeListAdapter(List<NavColumnEntity> list, BaseActivity context) {
		mList = list;
		contextRef = new WeakReference<BaseActivity>(context);
		Context mContext = contextRef.get();
		// pref is created only if the activity was reachable at construction.
		if(mContext != null){
			pref = new Preferences(mContext);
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseActivity mContext = contextRef.get();  
        if(mContext==null)  
            return null;  
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.sub_list_item, null);
			holder = new ViewHolder();
			holder.subText = (TextView) convertView
					.findViewById(R.id.column_txt);
			holder.subImg = (ImageView) convertView.findViewById(R.id.column_icon);
			holder.subCheck = (CheckBox) convertView.findViewById(R.id.sub_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Divider and background are looked up on every bind rather than kept in the holder.
		ImageView divider = (ImageView) convertView
				.findViewById(R.id.divider);
		RelativeLayout itemLayout = (RelativeLayout)convertView.findViewById(R.id.sub_item_layout);
		if (pref.getBoolean(R.string.pref_key_nightMode, false)) {
			divider.setBackgroundColor(mContext.getResources().getColor(
					R.color.nav_divider));
			itemLayout.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.nav_column_style));
			holder.subText.setTextColor(mContext.getResources().getColor(
					R.color.night_news_list_title));
		}else{
			divider.setBackgroundColor(mContext.getResources().getColor(
					R.color.news_list_divider));
			itemLayout.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.sub_item_style));
			holder.subText.setTextColor(mContext.getResources().getColor(
					R.color.setting_item_title));
		}
		NavColumnEntity entity = mList.get(position);
		holder.subText.setText(entity.title);
		// The checkbox follows entity.ischecked on every bind, so a recycled row does not carry
		// over the previous item's state.
		holder.subCheck.setChecked(entity.ischecked);
		seekImgCache(entity,holder,position);
		return convertView;
	}

	
	/**
	 * Starts loading the thumbnail into the row's image view, using the activity the weak
	 * reference holds at call time.
	 */
	public void seekImgCache(NavColumnEntity entity,ViewHolder holder, int position) {
		//开启线程下载图片到本地
        DownLoadImageUtil imgUtil = new DownLoadImageUtil(contextRef.get());
        imgUtil.seekImgCache(holder.subImg, entity.thumbImgUrl);
	}
	
	/**
	 * 清除数据适配器订阅列表数据
	 */
	public void clearData(){
		// mList is the list passed to the constructor, so clearing it also empties the caller's
		// list.
		mList.clear();
		contextRef.clear(); 
	}

	public class ViewHolder {
		TextView subText;
		ImageView subImg;
		CheckBox subCheck;
	}


}
