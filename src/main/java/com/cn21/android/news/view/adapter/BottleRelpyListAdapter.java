/*
 * Binds a list of reply entries to rows that show the nickname, the text with emoticons, a short
 * date, a position label and the avatar, and plays a voice clip when the row has one. getView
 * fills each row through a recycled ViewHolder and wires the voice area to a shared click
 * listener, which calls playReplyContent with the row's media URL. That method plays a cached
 * file, or downloads it on a background task first and then plays it. playAudio, stopPlayer and
 * onPlayFailed share the mediaPlayer and anim fields, so only the most recently started clip and
 * animation can be stopped.
 */
package com.cn21.android.news.view.adapter;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.business.EmotionManager;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.entity.BottleInfoReplyEntity;
import com.cn21.android.news.utils.DownLoadImageUtil;
import com.cn21.android.news.utils.FileUtil;
import com.cn21.android.news.utils.HttpDownload;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.NewsClientPathManager;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.utils.ToastUtil;
import com.cn21.android.news.view.XListView;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 评论适配器
 */
public class BottleRelpyListAdapter extends BaseAdapter {
    
    private static String TAG = "BottleRelpyListAdapter";
    
    private List<BottleInfoReplyEntity> mList;
    
    private Activity mContext;
    
    /**
     * Row currently being bound; getView overwrites it on every call and writes display fixes back
     * into it.
     */
    private BottleInfoReplyEntity entity;
    
    private XListView mListView;
    
    private Handler mHandler;
    
    private Preferences pref;
    
    /**
     * Local folder for voice files; playReplyContent looks here before downloading and saves
     * downloads here.
     */
    private static String AUDIO_PATH = NewsClientPathManager.getAudioReceivePath();
    
    private MediaPlayer mediaPlayer;
    
    /**
     * Animation of the last clip started; the completion, failure and stop paths stop whichever
     * animation is held here.
     */
    private AnimationDrawable anim;
    
    private String fileName;
    
    /**
     * Download result that means failure; onPostExecute compares it with downVoiceFile's return
     * value.
     */
    private int resultError =  -1;
    
    /**
     * True when no clip is playing; playReplyContent refreshes it from mediaPlayer before deciding
     * whether to start a new clip.
     */
    private boolean isPlayOver = true;
    
    private MediaPlayer player;
   
    
    
    public BottleRelpyListAdapter(List<BottleInfoReplyEntity> list, Activity context) {
        
        mList = list;
        mContext = context;
        
        pref = new Preferences(mContext);
    }
    
    public void clear() {
        if (mList != null) {
            // This list is the caller's own reference, so clearing it also empties the caller's
            // list.
            mList.clear();
        }
    }
    
    /**
     * 停止播放
     */
    public void stopPlayer(){
        // Stops without releasing; the next playAudio call releases this player before making a
        // new one.
        if(mediaPlayer != null){
            mediaPlayer.stop();
        }
        if(anim != null){
            anim.stop();
        }
    }

    @Override
    public int getCount() {
        
        return mList.size();
    }

    @Override
    public BottleInfoReplyEntity getItem(int position) {
        
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * 设置数据
     * 
     * @param list
     */
    public void setData(List<BottleInfoReplyEntity> list) {
        
        // Only swaps the reference; notifyDataSetChanged must still be called for the list to
        // redraw.
        mList = list;
        
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        
        Log.d(TAG, "getView:" + position);
        
        mHandler = new Handler();
        
        ViewHolder holder = null;
        
        if (convertView == null) {
            
            // No parent is passed, so the row's root layout params from the XML are not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.bottle_reply_list_item,
                    null);
            holder = new ViewHolder();
            holder.userIcon = (ImageView) convertView.findViewById(R.id.bottle_user_icon);
            holder.userNick = (TextView) convertView.findViewById(R.id.bottle_user_nick);
            holder.time = (TextView) convertView.findViewById(R.id.bottle_reply_time);
            holder.replyContent = (TextView) convertView.findViewById(R.id.bottle_reply_content);
            holder.replyContent.setClickable(true);
            holder.position = (TextView) convertView.findViewById(R.id.reply_position);
            holder.voiceLayout = (LinearLayout)convertView.findViewById(R.id.bottle_voice_layout);
            holder.voiceAnim = (ImageView)convertView.findViewById(R.id.bottle_voice_anim);
            // Taken once at inflation, before any row changes it, so rows that are not last can
            // restore the layout's own height.
            holder.lineHeight = convertView.findViewById(R.id.time_line).getLayoutParams().height;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Puts back the default avatar so a recycled row doesn't show the previous user's icon
        // while the new one loads.
        holder.clearCache();
        
        entity = mList.get(position);
       
        // The fallback nickname is written into the entity itself, so later binds of this row skip
        // this check.
        if(entity.userNickName == null || entity.userNickName.equals("")){
            entity.userNickName = "NewsHub网友";
        }
        holder.userNick.setText(entity.userNickName);
        
        if (entity.cmtContent != null && entity.cmtContent.length() > 0) {
            
            // fromHtml strips the markup and toString drops its spans, leaving plain text for
            // parseEmotion to turn emoticon codes into image spans.
            Spanned content = Html.fromHtml(entity.cmtContent);
            
            SpannableString spanstr = parseEmotion(content.toString());
            
            holder.replyContent.setText(spanstr);
        }else{
            // Needed because a recycled row would otherwise keep the previous reply's text.
            holder.replyContent.setText("");
        }
        
        // 添加语音
        if(entity.mediaUrl != null && entity.mediaUrl.length() > 0){
            
            // The tag holds the row index, which the click listener reads back to find the entity.
            holder.voiceLayout.setVisibility(View.VISIBLE);
            holder.voiceLayout.setTag(position);
            holder.voiceLayout.setOnClickListener(onclickListener);
            // Shows the clip's length in whole seconds, rounded up by adding one: 2500 gives 2+1 =
            // "3″", 0 gives "1″", and an exact 3000 gives "4″".
            holder.replyContent.setText(""+(entity.mediaLength/1000+1)+'″');
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = ClientUtil.dip2px(mContext, 85);
            lp.topMargin = ClientUtil.dip2px(mContext, 34);
            holder.replyContent.setLayoutParams(lp);
        }else{
            // Fresh layout params are set in both branches because recycled rows may carry the
            // other branch's margins.
            holder.voiceLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = ClientUtil.dip2px(mContext, 0);
            lp.topMargin = ClientUtil.dip2px(mContext, 20);
            holder.replyContent.setLayoutParams(lp);
        }
        
        //createTime
        if(entity.createTime != null && entity.createTime.length() > 10){
            
            // Keeps characters 5 to 9, the "MM-dd" part of a "yyyy-MM-dd ..." string. The result
            // is stored back into the entity, and its length of 5 stops the next bind of this row
            // from cutting it again.
            entity.createTime = entity.createTime.substring(5, 10);
        }
        
        holder.time.setText(entity.createTime + "");
        
        holder.position.setText(entity.position + "站");
        
        new DownLoadImageUtil(mContext).seekImgCache(holder.userIcon, entity.userIcon, 1);
        
        setNightMode(holder, convertView, false);
        
        // The last row gets a short 16dp time line; every other row gets back the height saved at
        // inflation, since a recycled view may have been the last row before.
        if (position == getCount() - 1) {
            View line = convertView.findViewById(R.id.time_line);
            ViewGroup.LayoutParams params = line.getLayoutParams();
            params.height = ClientUtil.dip2px(mContext, 16);
            line.setLayoutParams(params);
        } else {
            View line = convertView.findViewById(R.id.time_line);
            ViewGroup.LayoutParams params = line.getLayoutParams();
            params.height = holder.lineHeight;
            line.setLayoutParams(params);
        }
        return convertView;
    }
    
    /** 解析表情 */
    private SpannableString parseEmotion(String reviewContent) {
        
        // Delegates to the shared EmotionManager instance.
        return EmotionManager.getInstance().parseEmotion(reviewContent);
        
    }
    
    /**
     * Caches a row's child views in the row's tag so findViewById runs only when a row is
     * inflated.
     */
    public class ViewHolder {
        
        TextView userNick;
        
        TextView time;
        
        ImageView userIcon;
        
        TextView replyContent;
        
        TextView position;
        
        boolean showBigPic = false;
        
        LinearLayout voiceLayout;
        
        ImageView voiceAnim;
        
        int lineHeight;
        
        public void clearCache() {
            
            userIcon.setImageResource(R.drawable.face_icon);
            
        }

    }
    
    /**
     * Applies night colors only when the night-mode preference is on.
     */
    private void setNightMode(ViewHolder holder, View convertView, boolean isClicked) {
        
        View line = convertView.findViewById(R.id.time_line);
        ImageView divider = (ImageView) convertView.findViewById(R.id.divider);
        
        if (pref.getBoolean(R.string.pref_key_nightMode, false)) {
            
            line.setBackgroundColor(mContext.getResources().getColor(
                    R.color.night_news_item_divider));
            divider.setBackgroundColor(mContext.getResources().getColor(
                    R.color.night_news_item_divider));
            
            holder.replyContent.setTextColor(mContext.getResources().getColor(
                    R.color.night_news_list_title));

            // ImageView.setAlpha(int) takes 0 to 255, so 180 leaves the avatar about 70% opaque.
            holder.userIcon.setAlpha(180);
            
        }
    }
    
    /**
     * 点击语音播放
     */
    private View.OnClickListener onclickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            
            switch (v.getId()) {
            
                case R.id.bottle_voice_layout:
                
                    // Reads back the index set in getView and looks up that row's entity.
                    int position = (Integer) v.getTag();
                    BottleInfoReplyEntity entity = getItem(position);
                    
                    // Relies on the voice layout's first child being the image view that carries
                    // the playing animation.
                    ImageView animView = (ImageView)((LinearLayout)v).getChildAt(0);
                    
                    playReplyContent(entity.mediaUrl, animView);
                    
                    break;
                    
                default:
                    break;
            
            }
        }
    };
    
    public int getVoiceFileSize(String fileUrl){

       return 0;

    }
    
    //播放音频
    public void playReplyContent(final String mediaUrl,final ImageView animView){
        
        // If mediaPlayer is still null, isPlayOver keeps its last value, which starts as true. A
        // tap while a clip is playing does nothing.
        if(mediaPlayer != null){
            if(mediaPlayer.isPlaying()){
                isPlayOver = false;
            }else{
                isPlayOver = true;
            }
        }
        if (!TextUtils.isEmpty(mediaUrl) && isPlayOver) {
            FileUtil fileUtil = new FileUtil();
            // The file name is the part after the last slash, for example "a/b/c.amr" gives
            // "c.amr". With no slash, lastIndexOf returns -1, start is 0, and the whole string is
            // used.
            int start = mediaUrl.lastIndexOf("/")+1;
            final String fileName = mediaUrl.substring(start, mediaUrl.length());
            if (fileUtil.isFileExist(AUDIO_PATH + fileName)) {
                playAudio(AUDIO_PATH + fileName,animView);
            } else {
               if(!NetworkUtil.isNetworkAvailable(mContext)){
                   ToastUtil.showShortToast(mContext, "网络不可用");
               }else{
                   // The download runs off the main thread, and onPostExecute runs back on the UI
                   // thread, where touching animView and starting playback are allowed.
                   new AsyncTask<String, Void, Integer>() {
                       
                       int result = -2;
                       
                       @Override
                       protected void onPreExecute() {
                           super.onPreExecute();
                       }
                       @Override
                       protected Integer doInBackground(String... params) {
                        HttpDownload httpDownload = new HttpDownload();
                        // The result decides onPostExecute: 0 plays the saved file, -1 shows an
                        // error toast, and any other value does nothing.
                        result = httpDownload.downVoiceFile(mediaUrl, AUDIO_PATH, fileName);
                        Log.d(TAG, "mediaUrl : "+mediaUrl);
                           return result;
                       }
                       
                       @Override
                       protected void onPostExecute(Integer result) {
                           super.onPostExecute(result);
                           Log.d(TAG, "result: "+result+fileName+AUDIO_PATH);
                           if(result==resultError){
                               ToastUtil.showShortToast(mContext, "出现未知错误");
                           }else if (result==0) {
                               playAudio(AUDIO_PATH + fileName,animView);
                            }
                       }
                       
                   }.execute("");
               }
            }
        }
    }
    //播放语音
    private void playAudio(String path,final ImageView animView){
        // A new player is made for every playback and replaces the field, so stopPlayer only
        // reaches the latest one. The previous player is released first.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // The completion listener is set before start, so even a very short clip resets the icon
        // when it ends.
        mediaPlayer = new MediaPlayer();
        //点击声音文件播放 设置播放完成监听
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        
                        // Resets the row's icon to its still frame after stopping the shared
                        // animation.
                        mp.stop();
                        if(anim != null){
                            anim.stop();
                        }
                        animView.setBackgroundResource(R.drawable.bottle_voice_fram_3);
                        
                    }
        });
        try {
            // The animated background is set and started first, then prepare() runs synchronously
            // on this thread before playback starts.
            animView.setBackgroundResource(R.anim.bottle_play_voice_anim);
            anim = (AnimationDrawable)animView.getBackground();
            anim.start();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Every failure path goes through onPlayFailed, which stops the animation, restores
            // the still icon and shows a toast.
            onPlayFailed(animView);
        } catch (SecurityException e) {
            e.printStackTrace();
            onPlayFailed(animView);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            onPlayFailed(animView);
        } catch (IOException e) {
            e.printStackTrace();
            onPlayFailed(animView);
        }
    }
    
    /**
     * Undoes what playAudio started for this row so the icon doesn't keep animating after an
     * error.
     */
    private void onPlayFailed(ImageView animView) {
        if (anim != null) {
            anim.stop();
        }
        animView.setBackgroundResource(R.drawable.bottle_voice_fram_3);
        ToastUtil.showShortToast(mContext, "出现未知错误");
    }
    
    /**
     * 获取时间差
     * 
     * @param publishTime
     */
    private String getTime(String publishTime) {
        
        String mTime = "";
        
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        
        Date d;
        
        try {
            d = dateFormat.parse(publishTime);
            long newDate = d.getTime();
            long l = System.currentTimeMillis();
            long between = (l - newDate) / 1000;
            
            long day = between / (24 * 3600);
            long hour = between % (24 * 3600) / 3600;
            long minute = between % 3600 / 60;
            
            if (day > 0) {
                mTime = day + "天前";
            } else if (hour > 0) {
                mTime = hour + "小时前";
            } else if (minute > 2) {
                mTime = minute + "分钟前";
            } else {
                mTime = "刚刚";
            }
            
        } catch (ParseException e) {
            
            e.printStackTrace();
        }
        
        return mTime;
    }
    
}
