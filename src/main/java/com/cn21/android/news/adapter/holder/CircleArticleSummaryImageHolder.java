/*
 * Holds the views of one feed card that shows an expandable title, a summary, a grid of thumbnails
 * and a single picture, with a top strip and a bottom strip around them. The constructor looks up
 * these views, initialises both strips, and registers the holder for clicks on the card and on the
 * single picture. A tap on the card is forwarded to the adapter's listener with the adapter
 * position. A tap on the single picture opens the zoomable image screen for the first thumbnail of
 * the ArticleMarkList stored as the card's tag.
 */
package com.cn21.android.news.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.BaseCardAdapter;
import com.cn21.android.news.model.ArticleMarkList;
import com.cn21.android.news.model.ArticlePicEntity;
import com.cn21.android.news.ui.home.GestureImageActivity;
import com.cn21.android.news.view.CircleItemBottomView;
import com.cn21.android.news.view.CircleItemTopView;
import com.cn21.android.news.view.ExpandableTextView;
import com.cn21.android.news.view.NoScrollGridView;

import java.util.ArrayList;

public class CircleArticleSummaryImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * May be null; card taps are dropped when it is null.
     */
    private BaseCardAdapter.OnItemClickListener listener;
    /**
     * Used as the launch context for the image screen.
     */
    private Context context;

    public CircleItemTopView topView;
    public CircleItemBottomView bottomView;
    public ExpandableTextView titleView;
    public NoScrollGridView gridView;
    public TextView summaryView;
    public ImageView picView;

    public CircleArticleSummaryImageHolder(Context context, View itemView, BaseCardAdapter.OnItemClickListener listener) {
        super(itemView);
        this.context = context;
        this.listener = listener;
        itemView.setOnClickListener(this);

        topView = (CircleItemTopView) itemView.findViewById(R.id.top_layout_circle_article_summary_image);
        topView.initViews();
        bottomView = (CircleItemBottomView) itemView.findViewById(R.id.bottom_layout_circle_article_summary_image);
        // Both strips are initialised once, at holder creation.
        bottomView.initViews();
        titleView = (ExpandableTextView) itemView.findViewById(R.id.title_textView_circle_article_summary_image);
        summaryView = (TextView) itemView.findViewById(R.id.summary_textView_circle_article_summary_image);
        // The grid view gets no click listener in this class.
        gridView = (NoScrollGridView) itemView.findViewById(R.id.thumbPicList_nineGridImageView_circle_article_summary_image);
        picView = (ImageView) itemView.findViewById(R.id.single_imageView_circle_article_summary_image);
        // Registered without a null check, so the layout must contain this view.
        picView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Taps on the single picture reach its own listener and are handled by the branch below,
        // not this one.
        if (v == itemView) {
            if (listener != null) {
                // The position can be RecyclerView.NO_POSITION (-1) while an adapter update is
                // pending.
                listener.onItemClick(v, getAdapterPosition());
            }
        } else if (R.id.single_imageView_circle_article_summary_image == viewId) {
            // 1张图，打开缩放页面
            ArticleMarkList entityList = (ArticleMarkList)itemView.getTag();
            if (entityList != null && entityList.entity != null) {
                // Guards against a null thumbnail list and a null first entry; only the first
                // thumbnail is ever used.
                if (entityList.entity.articleThumbPicList != null && entityList.entity.articleThumbPicList.get(0) != null) {
                    String url = entityList.entity.articleThumbPicList.get(0).picUrl;
                    // TextUtils.isEmpty treats both null and "" as empty, so neither of them opens
                    // the viewer.
                    if (!TextUtils.isEmpty(url)) {
                        // Wraps the thumbnail's picUrl as the originalPicUrl of a new one-element
                        // list; for example, a URL u becomes [entity(originalPicUrl=u)].
                        ArrayList<ArticlePicEntity> list = new ArrayList<ArticlePicEntity>();
                        ArticlePicEntity entity = new ArticlePicEntity();
                        entity.originalPicUrl = url;
                        list.add(entity);
                        // Index 0 selects the only entry in that list.
                        GestureImageActivity.launch(context, list, 0);
                    }
                }
            }
        }
    }
}
