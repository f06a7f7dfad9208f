/*
 * Lists the current user's comment and favourite records. Every row shows the user's own nickname
 * and avatar, both read from preferences when setUserBaseInfo runs, along with the article title,
 * a shortened time, the source and the review count. A record with review text is shown as a
 * comment ("评论了") with emoticons parsed; one without is shown as a favourite ("收藏了") with the
 * content hidden. The avatar comes from a cached file named by the md5 of its URL, and is held
 * only weakly. Day or night colours are reapplied on every bind from the night-mode preference.
 */
package com.cn21.android.news.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.activity.BaseActivity;
import com.cn21.android.news.business.EmotionManager;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.dao.entity.UserComColEntity;
import com.cn21.android.news.utils.FileSystemUtil;
import com.cn21.android.news.utils.ImgUtils;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.utils.SecurityUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class UserCommentAdapter extends BaseAdapter {
    /**
     * The caller's own list, not a copy, so setDate and clearDate act directly on lists the caller
     * also holds.
     */
    private List<UserComColEntity> mList;
    private Preferences pref;
    private WeakReference<BaseActivity> contextRef;
    private String userName = "";
    private String userPicUrl = "";// 用户图像

    /**
     * If this bitmap is collected, getView skips setting the avatar, and rows keep whatever image
     * they showed before.
     */
    private WeakReference<Bitmap> userPicBitmapRef;// 用户头像

    public UserCommentAdapter(List<UserComColEntity> list, BaseActivity context) {
        this.mList = list;
        contextRef = new WeakReference<BaseActivity>(context);
        Context mContext = contextRef.get();
        // The constructor needs a non-null activity, because setUserBaseInfo reads pref straight
        // after this.
        if (mContext != null) {
            pref = new Preferences(mContext);
        }
        setUserBaseInfo();
    }

    /*** 设置用户基础数据 */
    public void setUserBaseInfo() {
        userName = pref.getString("UP_DEFUALT_NICK", "");
        userPicUrl = pref.getString("UP_DEFUALT_PIC_URL", "");
        userPicBitmapRef = new WeakReference<Bitmap>(seekImgCache(userPicUrl));
    }

    /*** 查询图片缓存 **/
    public Bitmap seekImgCache(String picUrl) {
        // Naming the cache file by the md5 of the URL maps the same URL to the same file.
        String fileName = SecurityUtil.md5(picUrl);

        Context context = AppApplication.getAppContext();
        Bitmap userPicBitmap = null;

        // If the cached file exists but cannot be decoded, the result is null. A missing file
        // instead yields the default face icon, which is not rounded.
        if (FileSystemUtil.fileIsExist(
                ClientUtil.getHTML5CacheImageDir(context).getAbsolutePath(), fileName)) {
            String imagePath = ClientUtil.getCacheImageUrl(AppApplication.getAppContext(), fileName);
            Drawable drawable = Drawable.createFromPath(imagePath);
            if (drawable != null) {
                BitmapDrawable bd = (BitmapDrawable) drawable;
                Bitmap imgBitmap = bd.getBitmap();
                // Only avatars from the cache are turned into round bitmaps.
                userPicBitmap = ImgUtils.toRoundBitmap(imgBitmap);
            }
        } else {
            userPicBitmap = BitmapFactory.decodeResource(
                    AppApplication.getAppContext().getResources(), R.drawable.face_icon);
        }
        return userPicBitmap;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final BaseActivity mContext = contextRef.get();
        if (mContext == null) {
            return null;
        }
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.user_list_item, null);

            holder = new ViewHolder();
            holder.userPic = (ImageView) convertView.findViewById(R.id.user_pic);
            holder.userName = (TextView) convertView.findViewById(R.id.user_item_nickname);
            holder.userStatus = (TextView) convertView.findViewById(R.id.user_item_review);
            holder.time = (TextView) convertView.findViewById(R.id.user_item_time); // 评论时间

            holder.commentContent = (TextView) convertView.findViewById(R.id.user_review_content); // 评论内容

            holder.articleTitle = (TextView) convertView.findViewById(R.id.news_list_review);// 文章标题

            holder.source = (TextView) convertView.findViewById(R.id.user_item_source_s);

            holder.commentNum = (TextView) convertView.findViewById(R.id.user_review_num);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserComColEntity entity = mList.get(position);

        // 标题
        holder.articleTitle.setText(entity.contentTitle);

        // 用户名
        holder.userName.setText(userName);

        // 头像
        Bitmap userPicBitmap = userPicBitmapRef.get();
        // A null bitmap leaves the recycled view's previous image in place.
        if (userPicBitmap != null) {
            holder.userPic.setImageBitmap(userPicBitmap);
        }
        // 时间只保留月日部分
        if (entity.createTime != null && entity.createTime.length() > 10) {
            entity.createTime = entity.createTime.substring(5, 10);
        }
        holder.time.setText(entity.createTime + "");
        // Non-empty review text decides whether the row reads as a comment or as a favourite.
        if (entity.reviewContent != null && entity.reviewContent.length() > 0) {
            SpannableString span = EmotionManager.getInstance().parseEmotion(
                    entity.reviewContent);
            holder.commentContent.setText(span);
            holder.commentContent.setVisibility(View.VISIBLE);
            holder.userStatus.setText("评论了");
        } else {
            holder.commentContent.setVisibility(View.GONE);
            holder.userStatus.setText("收藏了");
        }
        // Empty values are set explicitly so recycled rows do not keep the previous record's
        // source or count.
        if (entity.sourceName != null && entity.sourceName.length() > 0) {
            holder.source.setText(entity.sourceName);
        } else {
            holder.source.setText("");
        }
        if (entity.reviewNum != null && entity.reviewNum.length() > 0) {
            holder.commentNum.setText(entity.reviewNum + "评论");
        } else {
            holder.commentNum.setText("");
        }
        // 日夜间模式设置

        LinearLayout itemLayout = (LinearLayout) convertView.findViewById(R.id.com_col_item_layout);
        LinearLayout reviewLayout = (LinearLayout) convertView.findViewById(R.id.user_review_layout);
        ImageView divider = (ImageView) convertView.findViewById(R.id.divider);
        TextView source = (TextView) convertView.findViewById(R.id.user_item_source);
        // Both branches set the same properties so a recycled row never mixes day and night
        // styling. An alpha of 125 dims the avatar to about half, and 255 restores it.
        if (pref.getBoolean(R.string.pref_key_nightMode, false)) {
            divider.setBackgroundColor(mContext.getResources().getColor(R.color.nav_divider));
            itemLayout.setBackgroundDrawable(mContext.getResources().getDrawable(
                    R.color.nav_column_item_nomal));
            reviewLayout.setBackgroundDrawable(mContext.getResources().getDrawable(
                    R.drawable.night_col_com_bg));
            holder.commentContent.setTextColor(mContext.getResources().getColor(
                    R.color.night_news_list_title));
            holder.userName.setTextColor(mContext.getResources().getColor(
                    R.color.night_news_list_des));
            holder.userStatus.setTextColor(mContext.getResources().getColor(
                    R.color.night_news_list_des));
            holder.time.setTextColor(mContext.getResources().getColor(R.color.night_news_list_des));
            holder.articleTitle.setTextColor(mContext.getResources().getColor(
                    R.color.night_news_list_title));
            holder.source
                    .setTextColor(mContext.getResources().getColor(R.color.night_news_list_des));
            holder.commentNum
                    .setTextColor(mContext.getResources().getColor(R.color.night_news_list_des));
            source.setTextColor(mContext.getResources().getColor(R.color.night_news_list_des));
            holder.userPic.setAlpha(125);
        } else {
            divider.setBackgroundColor(mContext.getResources().getColor(
                    R.color.news_list_header_divider));
            itemLayout.setBackgroundDrawable(mContext.getResources().getDrawable(
                    R.color.news_list_bg));
            reviewLayout.setBackgroundDrawable(mContext.getResources().getDrawable(
                    R.drawable.news_review_bg));
            holder.commentContent.setTextColor(mContext.getResources().getColor(
                    R.color.news_item_title));
            holder.userName.setTextColor(mContext.getResources().getColor(R.color.news_item_desc));
            holder.userStatus.setTextColor(mContext.getResources().getColor(R.color.news_item_desc));
            holder.time.setTextColor(mContext.getResources().getColor(R.color.news_item_desc));
            holder.articleTitle.setTextColor(mContext.getResources().getColor(
                    R.color.news_item_title));
            holder.source.setTextColor(mContext.getResources().getColor(R.color.news_item_desc));
            holder.commentNum.setTextColor(mContext.getResources().getColor(R.color.news_item_desc));
            source.setTextColor(mContext.getResources().getColor(R.color.news_item_desc));
            holder.userPic.setAlpha(255);
        }

        return convertView;
    }

    /**
     * Swaps the list reference without notifying, so the caller must call notifyDataSetChanged.
     */
    public void setDate(List<UserComColEntity> navColumns) {
        mList = navColumns;
    }

    public void clearDate() {
        // Empties the list the caller passed in, not just the adapter's view of it.
        mList.clear();
    }

    public class ViewHolder {
        ImageView userPic;
        TextView userName;
        TextView userStatus;
        TextView time;
        TextView commentContent;
        TextView articleTitle;
        TextView source;
        TextView commentNum;
    }
}
