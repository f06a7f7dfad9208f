/*
 * Holds the views of one feed card that shows an article with three picture slots and a title
 * between a top strip and a bottom strip. The constructor looks up these views, initialises both
 * strips, and registers the holder as the click listener for the card and for the title. A tap on
 * the card is forwarded to the adapter's listener together with the adapter position. A tap on the
 * title opens the article detail screen for the ArticleMarkList stored as the card's tag. The
 * three picture views get no listener in this class.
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
import com.cn21.android.news.ui.home.ArticleDetailActivity;
import com.cn21.android.news.view.CircleItemBottomView;
import com.cn21.android.news.view.CircleItemTopView;

public class CircleArticleImagesHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Optional; when it is null, card taps are simply dropped.
     */
    private BaseCardAdapter.OnItemClickListener listener;
    private Context context;

    public CircleItemTopView topView;
    public CircleItemBottomView bottomView;
    public ImageView pic1View;
    public ImageView pic2View;
    public ImageView pic3View;
    public TextView titleView;

    public CircleArticleImagesHolder(Context context, View itemView, BaseCardAdapter.OnItemClickListener listener) {
        super(itemView);
        this.context = context;
        this.listener = listener;
        // Registered before the children are looked up; the order has no effect, because the
        // holder only compares the clicked view when a click arrives.
        itemView.setOnClickListener(this);

        topView = (CircleItemTopView) itemView.findViewById(R.id.top_layout_circle_article_images);
        // The strips are initialised once per holder, not on each bind.
        topView.initViews();
        bottomView = (CircleItemBottomView) itemView.findViewById(R.id.bottom_layout_circle_article_images);
        bottomView.initViews();
        // The three slots are exposed as separate fields, so whoever fills them decides how many
        // pictures to show.
        pic1View = (ImageView) itemView.findViewById(R.id.article_pic1_imageView_circle_article_images);
        pic2View = (ImageView) itemView.findViewById(R.id.article_pic2_imageView_circle_article_images);
        pic3View = (ImageView) itemView.findViewById(R.id.article_pic3_imageView_circle_article_images);
        titleView = (TextView) itemView.findViewById(R.id.article_title_textView_circle_article_images);
        // The title is the only child that opens the article; without a title view in the layout,
        // the card can only report taps to the listener.
        if (titleView != null) {
            titleView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Identity comparison tells the card itself apart from the title, which has its own id.
        if (v == itemView) {
            if (listener != null) {
                // The position can be RecyclerView.NO_POSITION (-1) if the holder is between
                // layouts; no check is made here.
                listener.onItemClick(v, getAdapterPosition());
            }
        } else if (R.id.article_title_textView_circle_article_images == viewId) {
            // 打开详情
            ArticleMarkList data = (ArticleMarkList)itemView.getTag();
            // The tag is cast to ArticleMarkList, so it must have been stored under that type; a
            // null tag or an empty id (null or "") skips the launch.
            if (data != null && !TextUtils.isEmpty(data.entity.id)) {
                // The detail screen receives the article id, the mark id and the source label
                // marklist.
                ArticleDetailActivity.startArticleFromSource(context, data.entity.id, data.markId, "marklist");
            }
        }
    }
}
