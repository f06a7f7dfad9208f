/*
 * Holds the views of one feed card that shows a video article, with a cover picture, a play icon
 * and a title between a top strip and a bottom strip. The constructor looks up these views,
 * initialises both strips, and registers the holder for clicks on the card, the title and the play
 * icon. A card tap goes to the adapter's listener with the adapter position. A tap on the play
 * icon starts the video screen from the fields of the tagged ArticleMarkList's entity, or shows a
 * short toast if the video URL is empty. A tap on the title opens the article detail screen.
 */
package com.cn21.android.news.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.BaseCardAdapter;
import com.cn21.android.news.model.ArticleMark;
import com.cn21.android.news.model.ArticleMarkList;
import com.cn21.android.news.ui.home.ArticleDetailActivity;
import com.cn21.android.news.ui.video.ArticleVideoActivity;
import com.cn21.android.news.view.CircleItemBottomView;
import com.cn21.android.news.view.CircleItemTopView;

public class CircleArticleVideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * May be null; card taps are ignored in that case.
     */
    private BaseCardAdapter.OnItemClickListener listener;
    /**
     * Used for the toast and for starting both screens.
     */
    private Context context;

    public CircleItemTopView topView;
    public CircleItemBottomView bottomView;
    public ImageView picView;
    public TextView titleView;

    public CircleArticleVideoHolder(Context context, View itemView, BaseCardAdapter.OnItemClickListener listener) {
        super(itemView);
        this.context = context;
        this.listener = listener;
        itemView.setOnClickListener(this);

        topView = (CircleItemTopView) itemView.findViewById(R.id.top_layout_circle_article_video);
        // The strips are initialised once per holder.
        topView.initViews();
        bottomView = (CircleItemBottomView) itemView.findViewById(R.id.bottom_layout_circle_article_video);
        bottomView.initViews();
        picView = (ImageView) itemView.findViewById(R.id.video_pic_imageView_circle_article_video);
        titleView = (TextView) itemView.findViewById(R.id.article_title_textView_circle_article_video);
        // The title is optional in the layout; the play icon below is not, since it is registered
        // without a null check.
        if (titleView != null) {
            titleView.setOnClickListener(this);
        }
        itemView.findViewById(R.id.play_imageView_circle_article_video).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The card, the title and the play icon each take their own taps; this branch handles only
        // the card area outside them.
        if (v == itemView) {
            if (listener != null) {
                // The adapter position may be RecyclerView.NO_POSITION (-1) while an update is
                // pending.
                listener.onItemClick(v, getAdapterPosition());
            }
        } else if (R.id.play_imageView_circle_article_video == viewId){
            // 视频的播放图标
            ArticleMarkList entityList = (ArticleMarkList)itemView.getTag();
            if (entityList != null && entityList.entity != null) {
                // 播放
                ArticleMark entity = entityList.entity;
                // Copies every field the video screen needs from the tagged entity; only videoUrl
                // is checked before starting.
                String articleId = entity.id;
                String interfaceUrl = entity.contentUrl;
                String webUrl = entity.originalUrl;
                String title = entity.title;
                String videoUrl = entity.videoUrl;
                String sourceName = entity.sourceName;
                // TextUtils.isEmpty is true for both null and "", so either value shows the toast
                // instead of starting playback.
                if (TextUtils.isEmpty(videoUrl)) {
                    Toast.makeText(context, "视频链接为空", Toast.LENGTH_SHORT).show();
                } else {
                    // Playback starts with the source label index, while the title branch below
                    // uses marklist.
                    ArticleVideoActivity.start(context,
                            articleId, interfaceUrl, webUrl, title, videoUrl, sourceName, "index");
                }
            }
        } else if (R.id.article_title_textView_circle_article_video == viewId) {
            // 视频的文字
            ArticleMarkList data = (ArticleMarkList)itemView.getTag();
            // A null tag or an empty article id skips the launch.
            if (data != null && !TextUtils.isEmpty(data.entity.id)) {
                ArticleDetailActivity.startArticleFromSource(context, data.entity.id, data.markId, "marklist");
            }
        }
    }
}
