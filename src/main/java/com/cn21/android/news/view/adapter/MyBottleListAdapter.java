/*
 * Binds a list of MyBottleEntity records to list rows, each showing a title, a station label built
 * from position and totalNum, a bottle image and a red-dot marker. getView reuses row views
 * through a ViewHolder kept in the view tag and fills in the read or unread state. It then hands
 * the row to setNightMode, which reads the night-mode preference on every call and recolors the
 * row.
 */
package com.cn21.android.news.view.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.entity.MyBottleEntity;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.view.XListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyBottleListAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<MyBottleEntity> mList;
	private XListView mListView;
	private Preferences pref;

	public MyBottleListAdapter(List<MyBottleEntity> list,Context mContext) {
		this.mList = list;
		this.mContext = mContext;
		// Built once and read per row, so a night-mode switch shows up on the next getView without
		// a new adapter.
		this.pref = new Preferences(mContext);
	}
	
	/**
	 * Empties the caller's own list in place, because the adapter keeps the reference it was
	 * given; rows only redraw after notifyDataSetChanged.
	 */
	public void clear() {
		 if (mList != null) {
			 mList.clear();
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
	
	/**
	 * Swaps the backing list without notifying, so call notifyDataSetChanged afterwards.
	 */
	public void setData(List<MyBottleEntity> datas) {
		this.mList = datas;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.my_bottle_list_item, null);
			holder = new ViewHolder();
			holder.bottleImg = (ImageView) convertView.findViewById(R.id.bottle_img);
			holder.bottleTitle = (TextView) convertView.findViewById(R.id.bottle_title);
			holder.position = (TextView) convertView.findViewById(R.id.bottle_position);
			// The layout's own text colors are captured before any setTextColor call, so day mode
			// can restore them after night mode recolored this recycled row.
			holder.positionColor = holder.position.getTextColors();
			holder.redCircle = (ImageView) convertView.findViewById(R.id.bottle_red_circle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.clearCache();//还原瓶子图片
		
		MyBottleEntity entity = mList.get(position);
		holder.bottleTitle.setText(entity.bottleTitle);
		// Position 1 gets the originator label; any other value, e.g. position 3 with totalNum 5,
		// yields 第3站，已漂过5站.
		if (entity.position == 1) {
			holder.position.setText("发起瓶，已漂过"+entity.totalNum+"站");
		} else {
			holder.position.setText("第"+entity.position+"站，已漂过"+entity.totalNum+"站");
		}
		
		// Status 4 or 7, or a row already clicked, counts as read: the dot is hidden and the read
		// image shown; every other case shows the dot and the unread image.
		if (entity.status == 4 || entity.status == 7 || entity.isClicked) {
			holder.redCircle.setVisibility(View.INVISIBLE);
			holder.bottleImg.setImageResource(R.drawable.bottle_has_read);
		} else {
			holder.redCircle.setVisibility(View.VISIBLE);
			holder.bottleImg.setImageResource(R.drawable.bottle_has_no_read);
		}
	
		
		setNightMode(holder,convertView,entity.isClicked);
		
		return convertView;
	}
	
	private void setNightMode(ViewHolder holder,View convertView,boolean clicked) {
		if (pref.getBoolean(R.string.pref_key_nightMode, false)) {
			holder.position.setTextColor(mContext.getResources().getColor(R.color.night_bottle_list_position));
			if (clicked) {
				holder.bottleTitle.setTextColor(mContext.getResources().getColor(R.color.night_news_list_des));
			} else {
				holder.bottleTitle.setTextColor(mContext.getResources().getColor(R.color.night_bottle_list_title));
			}
			convertView.findViewById(R.id.news_list_item).setBackgroundColor(Color.parseColor("#091520"));
			// Alpha 180 of 255 dims the bottle image at night.
			holder.bottleImg.setAlpha(180);
		} else {
			if (clicked) {
				holder.bottleTitle.setTextColor(mContext.getResources().getColor(R.color.news_item_desc));
			} else {
				holder.bottleTitle.setTextColor(mContext.getResources().getColor(R.color.news_item_title));
			}
			// Restores the colors captured at inflation and full opacity, undoing night styling
			// left on a recycled row.
			holder.position.setTextColor(holder.positionColor);
			holder.bottleImg.setAlpha(255);
			convertView.findViewById(R.id.news_list_item).setBackgroundColor(Color.parseColor("#f1f1f1"));
		}
	}
	
	public class ViewHolder {
        TextView bottleTitle;
        TextView position;
        ColorStateList positionColor;
        ImageView bottleImg;
        ImageView redCircle;
        boolean showBigPic = false;
        
        public void clearCache() {
        	bottleImg.setImageResource(R.drawable.bottlelist_bottle);
        }
    }
	
	/**
     * 按照规则将时间转化
     */
    private String getTime(String publishTime) {
        // Returns an empty string when publishTime does not parse as yyyy-MM-dd HH:mm:ss in the
        // default time zone.
        String str = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date olderDate = format.parse(publishTime);
            long old = olderDate.getTime();
            long current = System.currentTimeMillis();
            // Elapsed seconds; e.g. 90061 gives day 1 and so 1天前, while 7500 gives day 0 and hour
            // 2, hence 2小时前.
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
}
