/*
 * Lists picture news entries as an image with a title underneath. Each bind resets the recycled
 * row to a placeholder image and empty title, applies day or night styling, then fills in the
 * entry. The entry's thumbnail URL is first rewritten by changeUrl to ask for a size matched to
 * the list. Loading is handed to DownLoadImageUtil. The list passed in is kept by reference, so
 * clear and setData affect the caller's list too.
 */
package com.cn21.android.news.view.adapter;

import android.app.Activity;
import android.graphics.Color;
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
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.dao.entity.ChannelListNewsEntity;
import com.cn21.android.news.utils.DownLoadImageUtil;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.Preferences;

import java.util.List;

public class ViewPicListAdapter extends BaseAdapter {
    private static final String TAG = ViewPicListAdapter.class.getSimpleName();
    private List<ChannelListNewsEntity> mList;
    private Activity mContext;
    /**
     * Target image size, computed lazily from the first non-empty URL and reused for the adapter's
     * lifetime.
     */
    int width = 0;
    int height = 0;
    private Preferences pref;

    public ViewPicListAdapter(List<ChannelListNewsEntity> list, ListView listView) {
        mList = list;
        // The ListView's context must be an Activity, or this cast throws ClassCastException.
        mContext = (Activity) listView.getContext();
        pref = new Preferences(mContext);
    }

    public void clear() {
        mList.clear();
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
        Log.d(TAG, "getView:" + position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.picview_list_item, null);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.viewpic_img);
            holder.title = (TextView) convertView.findViewById(R.id.viewpic_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Resetting first stops a recycled row from briefly showing the previous entry's picture
        // while the new one loads.
        holder.clearData();
        setNightMode(holder, convertView);
        ChannelListNewsEntity entity = mList.get(position);
        if (entity != null) {
            holder.title.setText(new StringBuilder(String.valueOf(entity.title)).toString());
            // The rewritten URL is stored back into the entity. A second rewrite finds no "/o/"
            // segment and leaves it unchanged.
            entity.thumbImgUrl = changeUrl(entity.thumbImgUrl);
            new DownLoadImageUtil(mContext).seekImgCache(holder.img, entity.thumbImgUrl);
        }
        return convertView;
    }

    private void setNightMode(ViewHolder holder, View convertView) {
        // 日夜间模式设置
        RelativeLayout box = (RelativeLayout) convertView.findViewById(R.id.pic_item);
        LinearLayout itemLayout = (LinearLayout) convertView.findViewById(R.id.pic_item_layout);
        if (pref.getBoolean(R.string.pref_key_nightMode, false)) {
            box.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.night_box));
            itemLayout.setBackgroundColor(mContext.getResources().getColor(
                    R.color.night_news_list_bg));
            holder.title.setTextColor(mContext.getResources()
                    .getColor(R.color.night_pic_title_color));
        } else {

            box.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.white_box));

            itemLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
            holder.title.setTextColor(mContext.getResources().getColor(R.color.news_item_title));
        }
    }

    public class ViewHolder {
        ImageView img;
        TextView title;

        public void clearData() {
            img.setImageResource(R.drawable.bglogo_300);
            title.setText("");
        }
    }

    private String changeUrl(String imgUrl) {
        if (imgUrl != null && imgUrl.length() > 0) {
            // Width is 90% of the client width and height is a fixed dimension. For example, a
            // width of 1080 and height of 400 give "s972x400", turning ".../o/a.jpg" into
            // ".../s972x400/a.jpg".
            if (width <= 0) {
                width = (int) (0.9 * ClientUtil
                        .getClientWidth(AppApplication.getAppContext()));
            }
            if (height <= 0) {
                height = mContext.getResources().getDimensionPixelSize(R.dimen.picview_pic_h);
            }
            String picSize = "s" + width + "x" + height;
            // replaceAll treats "/o/" as a regex with no special characters and replaces every
            // occurrence in the URL.
            imgUrl = imgUrl.replaceAll("/o/", "/" + picSize + "/");
        } else {
            // A null or empty URL becomes "" so the image loader never receives null.
            imgUrl = "";
        }
        return imgUrl;
    }

    /**
     * Replaces the list reference without calling notifyDataSetChanged.
     */
    public void setData(List<ChannelListNewsEntity> newDatas) {
        mList = newDatas;
    }
}
