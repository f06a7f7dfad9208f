/*
 * Binds complaint comments to list rows, showing the author's name, a round avatar, a relative
 * time, the decoded comment text with emotion icons, and support/against vote counts. Avatars are
 * looked up first in the memory cache, then as a file named by the URL's md5 in the image cache
 * directory, and only then downloaded. Every download reports to one shared listener, which finds
 * the waiting ImageView through imageViews and sets the bitmap only if the view's tag still holds
 * that URL. Vote clicks change the entity, send a request, and update the count text when an
 * animation ends; reply opens ComplanintReviewActivity.
 */
package com.cn21.android.news.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.activity.ComplanintReviewActivity;
import com.cn21.android.news.activity.ShowComplaintActivity;
import com.cn21.android.news.base.content.LinearVisibleObjectCache;
import com.cn21.android.news.business.ComplanintReviewDigg;
import com.cn21.android.news.business.DownLoadImageAgent;
import com.cn21.android.news.business.EmotionManager;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientDownloadImageFeedbackListener;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.entity.ComplaintCommentEntity;
import com.cn21.android.news.helper.DownloadFiles;
import com.cn21.android.news.utils.FileSystemUtil;
import com.cn21.android.news.utils.ImgUtils;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.utils.SecurityUtil;
import com.google.gson.JsonObject;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ComplaintCommentsAdapter extends BaseAdapter {
    
    private static final String TAG = ComplaintCommentsAdapter.class.getSimpleName();
    /**
     * Backing rows; getCount, getItem and getView read it directly, and setDate swaps in a new
     * list without calling notifyDataSetChanged itself.
     */
    private List<ComplaintCommentEntity> mList;
    /**
     * Typed as ShowComplaintActivity because reviewArticle reads the complaint title, picture URL
     * and complaint URL from it; also used for runOnUiThread and resources.
     */
    private ShowComplaintActivity mContext;
    private Preferences pref;

    // 缓存图片
    private LinearVisibleObjectCache<String, Bitmap> mLinearVisibleObjectCache;
    
    
    /**
     * Maps an avatar URL to the ImageView waiting for its download; a later put for the same URL
     * replaces the earlier view, and the download callback removes the entry once it runs.
     */
    private Map<String, ImageView> imageViews;
    
    /**
     * One listener instance serves every avatar download, so it recovers the target view from
     * imageViews by URL rather than holding it.
     */
    private ClientDownloadImageFeedbackListener down_listener = new ClientDownloadImageFeedbackListener() {

        @Override
        public void onProgressChange(DownloadFiles.DownloadObject obj) {
        }

        @Override
        public void onDownloadFinish(final DownloadFiles.DownloadObject obj) {
            // Uses the same md5-of-URL file name as seekImgCache, so a finished download is found
            // by the same path the disk lookup uses.
            String fileName = SecurityUtil.md5(obj.fileDownUrl);
            Context context = AppApplication.getAppContext();
            // If the file is not present, nothing is shown and the view's entry stays in
            // imageViews.
            if (FileSystemUtil.fileIsExist(
                    ClientUtil.getHTML5CacheImageDir(context).getAbsolutePath(), fileName)) {
                String url = ClientUtil.getCacheImageUrl(AppApplication.getAppContext(), fileName);
                try {
                    InputStream is = new FileInputStream(url);
                    final Bitmap bitmap;
                    try {
                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        opt.inJustDecodeBounds = false;
                        // Rounded before caching, matching what seekImgCache stores.
                        bitmap = ImgUtils.toRoundBitmap(BitmapFactory.decodeStream(is, null, opt));
                    } finally {
                        is.close();
                    }
                    if (bitmap != null) {
                        mLinearVisibleObjectCache.put(obj.fileDownUrl, bitmap);
                        // The ImageView may only be changed on the UI thread; runOnUiThread runs
                        // at once when already on it and posts otherwise.
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ImageView iv = imageViews.remove(obj.fileDownUrl);
                                // The row may have been recycled for another comment since the
                                // download began; getView then set its tag to a different URL, and
                                // the bitmap is dropped.
                                if (iv != null && obj.fileDownUrl.equals(iv.getTag())) {
                                    iv.setImageBitmap(bitmap);
                                    // Clearing the tag means a later callback for the same URL no
                                    // longer matches this view.
                                    iv.setTag("");
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    
    /**
     * Handles the vote request response; on success it only logs the JSON and reads an errorMsg
     * field when present.
     */
    private ClientGetChannelListListener m_listener = new ClientGetChannelListListener() {
        @Override
        public void onGetNewsListResponse(JsonObject jsonObj, NewsAppClient.Client_Error error) {
            if (error == NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS && jsonObj != null) {
                Log.d("ArticleCommentsAdapter", jsonObj.toString());
                if (jsonObj.has("errorMsg")) {
                    jsonObj.get("errorMsg").getAsString();
                }
            }
        }
    };

    public ComplaintCommentsAdapter(List<ComplaintCommentEntity> list, ShowComplaintActivity context) {
        this.mList = list;
        this.mContext = context;
        pref = new Preferences(mContext);
        //初始化缓存
        mLinearVisibleObjectCache = new LinearVisibleObjectCache<String, Bitmap>(
                60, 10);
        // Weak keys let entries go once the URL string is no longer referenced elsewhere; the
        // wrapper serialises access to the map.
        imageViews = Collections
                .synchronizedMap(new WeakHashMap<String, ImageView>());
    }
    /**
     *加载图片ImageView
     * 
     * @param userPic
     * @param imgUrl
     */
    private void seekImgCache(ImageView userPic, String imgUrl) {
        Bitmap bm = mLinearVisibleObjectCache.get(imgUrl);
        if (bm != null) {
            userPic.setImageBitmap(ImgUtils.toRoundBitmap(bm));
        } else {
            String fileName = SecurityUtil.md5(imgUrl);
            Context context = AppApplication.getAppContext();
            if (FileSystemUtil.fileIsExist(
                    ClientUtil.getHTML5CacheImageDir(context).getAbsolutePath(), fileName)) {
                String url = ClientUtil.getCacheImageUrl(AppApplication.getAppContext(), fileName);
                // If opening fails, the stack trace is printed and is stays null.
                InputStream is = null;
                try {
                    is = new FileInputStream(url);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = false;
                bm = BitmapFactory.decodeStream(is, null, opt);
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Only a successful decode is shown and cached; a failed decode leaves the
                // placeholder and starts no download.
                if (bm != null) {
                    bm = ImgUtils.toRoundBitmap(bm);
                    userPic.setImageBitmap(bm);
                    // 缓存图片
                    mLinearVisibleObjectCache.put(imgUrl, bm);
                }
            } else {
                // 异步下载后显示
                asycLoadImg(userPic, imgUrl);
            }
        }
    }
    
    /**
     * The view is registered before doDownload, so even a download that finishes very quickly
     * finds its view in imageViews.
     */
    private void asycLoadImg(final ImageView userPic, final String imgUrl) {
        // 缓存正在下载的任务
        imageViews.put(imgUrl, userPic);
        DownloadFiles.DownloadObject cDownloadObject = new DownloadFiles.DownloadObject();
        
        cDownloadObject.fileDownUrl = imgUrl;
        // fileName and key are both set to the raw URL, while the callback locates the saved file
        // by the md5 of fileDownUrl.
        cDownloadObject.fileName = imgUrl;
        cDownloadObject.key = imgUrl;
        cDownloadObject.listener = down_listener;
        // 统一使用同一个down_listener
        DownLoadImageAgent.getInstance().doDownload(cDownloadObject, down_listener);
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
        // Row position doubles as the id; the list has no stable ids.
        return position;
    }

    @Override
    public View getView(int index, View v, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        ViewHolder holder;
        if (v == null) {
            // Inflated with no parent, so the row is not attached here; the ViewHolder is stored
            // in the row's tag for reuse.
            v = inflater.inflate(R.layout.complaint_review_item, null);
            holder = new ViewHolder();
            holder.userPic = (ImageView) v.findViewById(R.id.user_pic);
            holder.userName = (TextView) v.findViewById(R.id.user_item_nickname);
            holder.time = (TextView) v.findViewById(R.id.user_item_time);
            holder.commentContent = (TextView) v.findViewById(R.id.user_review_content);
            holder.supportNum = (TextView) v.findViewById(R.id.support_num);
            holder.againstNum = (TextView) v.findViewById(R.id.against_num);
            holder.reviewLayout = (LinearLayout) v.findViewById(R.id.user_review_layout);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        final ComplaintCommentEntity entity = mList.get(index);
        if (entity.username != null && entity.username.length() > 0) {
            holder.userName.setText(entity.username);
        } else {
            // Fallback display name when the entity has no username.
            holder.userName.setText("21CN网友");
        }
        
        // Resetting to the placeholder first stops a recycled row from briefly showing the
        // previous comment's avatar; the tag is set even for an empty URL so an old pending
        // download can no longer match.
        holder.userPic.setImageResource(R.drawable.face_icon);
        holder.userPic.setTag(entity.userimageurl);
        if (entity.userimageurl != null && entity.userimageurl.length() > 0) {
            // 下载用户头像
            seekImgCache(holder.userPic, entity.userimageurl);
        }
        
        // getTime throws NumberFormatException when ctime is null or not a number.
        holder.time.setText(getTime(entity.ctime));
        if (entity.topic != null && entity.topic.length() > 0) {
            // topic is URL-encoded; the one-argument decode uses the platform default charset.
            SpannableString spanstr = parseEmotion(URLDecoder.decode(entity.topic));
            holder.commentContent.setText(spanstr);
        } else {
            holder.commentContent.setText("");
        }
        holder.supportNum.setText(entity.good + "");
        holder.againstNum.setText(entity.bad + "");
        // Clearing these tags cancels a pending count update from a vote animation started under a
        // previous binding of this row.
        holder.supportNum.setTag(null);
        holder.againstNum.setTag(null);

        // 回复/转发
        final TextView reply_transmit = (TextView) v.findViewById(R.id.reply_transmit);
        // Listeners are attached on every bind so each closes over the entity now shown in this
        // row.
        reply_transmit.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // For username "abc" and topic "hi" the prefilled text becomes "//@abc:hi".
                String replyUser = "//@" + entity.username;
                String reviewContent = replyUser + ":" + URLDecoder.decode(entity.topic == null ? "" : entity.topic);
                Log.d(TAG, "回复/转发：" + reviewContent);
                reviewArticle(reviewContent, entity.id, entity.pid);
            }
        });
        
        // 顶
        final LinearLayout support_layout = (LinearLayout) v.findViewById(R.id.support_layout);
        final TextView supportAnim = (TextView) v.findViewById(R.id.support_plus);
        final TextView supportNum = (TextView) v.findViewById(R.id.support_num);
        final ImageView good = (ImageView) v.findViewById(R.id.good);
        support_layout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // voteFlag is shared by both buttons, so a comment takes one vote in total; it
                // lives on the entity, so it survives row recycling.
                if (!entity.voteFlag) {
                    entity.voteFlag = true;
                    // Stored so setVoteStatus can restore the highlight when the row is bound
                    // again.
                    entity.status = 1;  // 顶
                    Log.d("ArticleCommentsAdapter", "顶：" + entity.topic);
                    entity.good ++;
                    // The second and third arguments are 1 and 0 for support, 0 and 1 for against.
                    ComplanintReviewDigg.getInstence().doGet(m_listener, entity.id, 1, 0, 2);
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            good.setImageResource(R.drawable.good_clicked);
                            supportNum.setTextColor(Color.RED);
                        }
                    });
                    // The count text changes only when the animation ends, from the already
                    // incremented value.
                    voteAnim(supportAnim, supportNum, entity.good);
                }
            }
        });

        // 踩
        final LinearLayout against_layout = (LinearLayout) v.findViewById(R.id.against_layout);
        final TextView againstAnim = (TextView) v.findViewById(R.id.against_plus);
        final TextView againstNum = (TextView) v.findViewById(R.id.against_num);
        final ImageView bad = (ImageView) v.findViewById(R.id.bad);
        against_layout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(!entity.voteFlag) {
                    entity .voteFlag = true;
                    entity.status = 2;    // 踩
                    Log.d("ArticleCommentsAdapter", "踩：" + entity.topic);
                    // Sent before the increment, unlike support; the count itself is not passed,
                    // so the order does not change the request.
                    ComplanintReviewDigg.getInstence().doGet(m_listener, entity.id, 0, 1, 2);
                    entity.bad ++;
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bad.setImageResource(R.drawable.bad_clicked);
                            againstNum.setTextColor(Color.RED);
                        }
                    });

                    voteAnim(againstAnim, againstNum, entity.bad);
                }
            }
        });
        
        // Runs after every bind so recycled rows show this entity's vote state rather than the
        // previous one's.
        setVoteStatus(good, supportNum, bad, againstNum, entity.status);
        
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.user_review_layout);
        final ImageView divider = (ImageView) v.findViewById(R.id.divider);
        //夜间模式
        if (pref.getBoolean(R.string.pref_key_nightMode, false)) {
            divider.setBackgroundColor(mContext.getResources().getColor(R.color.night_news_item_divider));
            holder.commentContent.setTextColor(mContext.getResources().getColor(R.color.night_news_list_title));
            holder.userName.setTextColor(mContext.getResources().getColor(R.color.night_news_list_des));
            holder.time.setTextColor(mContext.getResources().getColor(R.color.night_news_list_des));
            // setAlpha takes 0 to 255, so 125 draws the avatar at about half opacity in night mode
            // and 255 fully opaque.
            holder.userPic.setAlpha(125);
            v.setBackgroundColor(mContext.getResources().getColor(R.color.night_bottle_list_bg));
            reply_transmit.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.night_user_review_style));
            support_layout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.night_user_review_style));
            against_layout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.night_user_review_style));
        } else {
            divider.setBackgroundColor(mContext.getResources().getColor(R.color.user_list_divider));
            holder.commentContent.setTextColor(mContext.getResources().getColor(R.color.news_item_title));
            holder.userName.setTextColor(0xFF616161);
            holder.time.setTextColor(mContext.getResources().getColor(R.color.news_item_desc));
            v.setBackgroundColor(0xFFFAFAFA);
            holder.userPic.setAlpha(255);
            reply_transmit.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.article_review_btn_style));
            support_layout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.article_review_btn_style));
            against_layout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.article_review_btn_style));
        }
        return v;
    }
    
    private SpannableString parseEmotion(String content) {
        return EmotionManager.getInstance().parseEmotion(content);
    }
    
    /**
     * Bundle keys are string literals, including the title key "聚投诉", so whatever reads
     * SHARE_BUNDLE must use the same spellings.
     */
    private void reviewArticle(String reviewContent, int rid, int rpid) {
        Intent intent = new Intent(mContext, ComplanintReviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("REVIEW_CONTENT", reviewContent);
        bundle.putInt("REVIEW_ID", rid);
        bundle.putInt("COMPLANINT_PID", rpid);
        bundle.putString("聚投诉", mContext.getComplaintTitle());
        bundle.putString("COMPLAINT_PIC_URL", mContext.getPicUrl());
        bundle.putString("COMPLANINT_URL", mContext.getComplaintUrl());
        intent.putExtra("SHARE_BUNDLE", bundle);
        mContext.startActivity(intent);
        // Called right after startActivity so the slide-in animation applies to this transition.
        mContext.overridePendingTransition(R.anim.slide_in_right, R.anim.activity_notmove); // 动画
    }
    
    /**
     * Status 1 highlights support, 2 highlights against, and any other value, including the
     * default, shows both as neutral.
     */
    private void setVoteStatus(ImageView good, TextView supportNum, ImageView bad, TextView againstNum, int status) {
        switch(status) {
        case 1:    // 顶
            good.setImageResource(R.drawable.good_clicked);
            supportNum.setTextColor(Color.RED);
            bad.setImageResource(R.drawable.bad_night_mode);
            againstNum.setTextColor(mContext.getResources().getColor(R.color.news_item_desc));
            break;
        case 2:    // 踩
            bad.setImageResource(R.drawable.bad_clicked);
            againstNum.setTextColor(Color.RED);
            good.setImageResource(R.drawable.good_night_mode);
            supportNum.setTextColor(mContext.getResources().getColor(R.color.news_item_desc));
            break;
        default:
            good.setImageResource(R.drawable.good_night_mode);
            bad.setImageResource(R.drawable.bad_night_mode);
            supportNum.setTextColor(mContext.getResources().getColor(R.color.news_item_desc));
            againstNum.setTextColor(mContext.getResources().getColor(R.color.news_item_desc));
            break;
        }
    }
    
    private void voteAnim(final TextView animView, final TextView voteNum, final int Num) {
        // A new Animation is loaded per vote, so its identity marks which vote owns the pending
        // count update.
        final Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.alpha_out_up);  
        animView.setVisibility(View.VISIBLE);
        animation.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                animView.setVisibility(View.GONE);
                // Skip the count when the row has been bound again since the vote.
                if (voteNum.getTag() != animation) {
                    return;
                }
                // onAnimationEnd already runs on the UI thread, so this runs immediately.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        voteNum.setText(Num + "");
                    }
                });
            }
        });
        // A rebind clears this tag and a newer vote on the same view replaces it, so only the
        // latest animation's end writes the count.
        voteNum.setTag(animation);
        animView.startAnimation(animation);
    }
    
    /**
     * 根据秒级时间戳计算距今的相对时间描述
     * @param ctime
     * @return 
     */
    private String getTime(String ctime) {
        String temp;
        long rctime = Long.parseLong(ctime);
        long now = System.currentTimeMillis() / 1000;
        long timeBetween = now - rctime;
        long day = timeBetween / (24 * 60 * 60);
        long hour = (timeBetween % (24 * 60 * 60)) / (60 * 60);
        long min = (timeBetween % (60 * 60)) / 60;
        if (day > 0) {
            temp = day + "天前";
        } else if (hour > 0) {
            temp = hour + "小时前";
        } else if (min > 2) {
            temp = min + "分钟前";
        } else {
            temp = "刚刚";
        }
        return temp;
    }
    
    /**
     * Only replaces the reference; the caller must notify the adapter for the list to redraw.
     */
    public void setDate(List<ComplaintCommentEntity> vector) {
        this.mList = vector;
    }
    
    /**
     * Holds the row's looked-up child views; getView stores it in the row's tag so recycled rows
     * skip findViewById for these fields.
     */
    public class ViewHolder {
        ImageView userPic;
        TextView userName;
        TextView time;
        TextView commentContent;
        TextView supportNum;
        TextView againstNum;
        LinearLayout reviewLayout;
    }
}
