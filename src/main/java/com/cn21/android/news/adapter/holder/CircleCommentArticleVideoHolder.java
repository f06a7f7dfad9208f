/*
 * Holds the views of one feed card that shows a user's expandable comment above a quoted video
 * article with a cover picture, a play icon and a title, between a top strip and a bottom strip.
 * The constructor looks up these views, initialises both strips, and registers the holder for
 * clicks on the card, the title and the play icon. A card tap goes to the adapter's listener with
 * the adapter position. The play icon starts the video screen from the tagged ArticleMarkList's
 * entity, or shows a short toast if its video URL is empty. The title opens the article detail
 * screen.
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
import com.cn21.android.news.view.ExpandableTextView;

public class CircleCommentArticleVideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public CircleItemTopView topView;
    public CircleItemBottomView bottomView;
    /**
     * The comment text uses ExpandableTextView and has no listener here.
     */
    public ExpandableTextView commentView;

    public ImageView picView;
    public TextView titleView;

    /**
     * May be null; card taps are then dropped.
     */
    private BaseCardAdapter.OnItemClickListener listener;
    /**
     * Context for the toast and for both activity launches.
     */
    private Context context;

    public CircleCommentArticleVideoHolder(Context context, View itemView, BaseCardAdapter.OnItemClickListener listener) {
        super(itemView);

        this.context = context;
        this.listener = listener;

        // The card is registered first; its own taps reach onClick only outside the title and the
        // play icon.
        itemView.setOnClickListener(this);
        topView = (CircleItemTopView) itemView.findViewById(R.id.top_layout_circle_comment_article_video);
        // Strip initialisation runs once per holder, not per bind.
        topView.initViews();
        bottomView = (CircleItemBottomView) itemView.findViewById(R.id.bottom_layout_circle_comment_article_video);
        bottomView.initViews();
        commentView = (ExpandableTextView) itemView.findViewById(R.id.comment_textView_circle_comment_article_video);
        picView = (ImageView) itemView.findViewById(R.id.video_pic_imageView_circle_comment_article_video);
        titleView = (TextView) itemView.findViewById(R.id.article_title_textView_circle_comment_article_video);
        // The title is null-checked, but the play icon below is not, so the layout must contain
        // the play icon.
        if (titleView != null) {
            titleView.setOnClickListener(this); // 打开详情
        }
        itemView.findViewById(R.id.play_imageView_circle_comment_article_video).setOnClickListener(this); // 直接播放
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Identity comparison picks out the card; the two children are matched by id in the
        // branches below.
        if (v == itemView) {
            if (listener != null) {
                // The adapter position may be RecyclerView.NO_POSITION (-1) while an update is
                // pending.
                listener.onItemClick(v, getAdapterPosition());
            }
        } else if (R.id.play_imageView_circle_comment_article_video == viewId){
            // 视频的播放图标
            ArticleMarkList entityList = (ArticleMarkList)itemView.getTag();
            if (entityList != null && entityList.entity != null) {
                // 播放
                ArticleMark entity = entityList.entity;
                // These fields are passed straight to the video screen; only videoUrl is validated
                // first.
                String articleId = entity.id;
                String interfaceUrl = entity.contentUrl;
                String webUrl = entity.originalUrl;
                String title = entity.title;
                String videoUrl = entity.videoUrl;
                String sourceName = entity.sourceName;
                // TextUtils.isEmpty covers both null and "", so either value shows the toast
                // rather than opening playback.
                if (TextUtils.isEmpty(videoUrl)) {
                    Toast.makeText(context, "视频链接为空", Toast.LENGTH_SHORT).show();
                } else {
                    // Uses the source label index, unlike the detail branch, which uses marklist.
                    ArticleVideoActivity.start(context,
                            articleId, interfaceUrl, webUrl, title, videoUrl, sourceName, "index");
                }
            }
        }else if (R.id.article_title_textView_circle_comment_article_video == viewId) {
            // 打开详情
            ArticleMarkList data = (ArticleMarkList)itemView.getTag();
            // A null tag or an empty article id skips the detail launch.
            if (data != null && !TextUtils.isEmpty(data.entity.id)) {
                // The detail screen receives the article id, the mark id and marklist.
                ArticleDetailActivity.startArticleFromSource(context, data.entity.id, data.markId, "marklist");
            }
        }
    }
}
