/*
 * Feeds a RecyclerView with a list of related articles followed by one trailing "more" entry.
 * getItemCount adds one to the list size, getItemViewType gives the more type to every position
 * past the last article, and onCreateViewHolder inflates a matching layout for each type. Both
 * holder classes keep the listener that was set when they were created. They forward taps on their
 * mask, and on an article's group label, to that listener. setListener therefore has to be called
 * before holders are created.
 */
package com.cn21.android.news.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.model.ArticleItem;
import com.cn21.android.news.utils.AppUtils;
import com.cn21.android.news.utils.ImageLoaderUtils;
import com.cn21.android.news.utils.ImageUrlUtils;
import com.cn21.android.news.utils.ListUtils;

import java.util.List;

public class RelatedArticleAdapter extends RecyclerView.Adapter {
    private List<ArticleItem> articles;
    private OnRelatedArticleListener listener;

    private Context context;

    /**
     * View type ids; any position at or beyond articles.size() maps to viewTypeMore.
     */
    private final int viewTypeArticle = 0x01;
    private final int viewTypeMore = 0x02;

    /**
     * Thumbnail request size in pixels, converted once from 135 x 204 dp so every bound image asks
     * for the same dimensions.
     */
    private int thumbWidth;
    private int thumbHeight;

    public RelatedArticleAdapter(Context context) {
        this.context = context;
        thumbWidth = AppUtils.dpToPx(context, 135f);
        thumbHeight = AppUtils.dpToPx(context, 204f);
    }

    public void setArticles(List<ArticleItem> articles) {
        this.articles = articles;
    }

    public void setListener(OnRelatedArticleListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 articles the count is 4: positions 0 to 2 are articles and position 3 is the more
        // entry.
        return position < articles.size() ? viewTypeArticle : viewTypeMore;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The more entry has no data to bind, so only article rows are filled in.
        if (getItemViewType(position) == viewTypeArticle) {
            ArticleViewHolder article = (ArticleViewHolder) holder;
            ArticleItem item = articles.get(position);
            article.title.setText(item.title);
            if (!TextUtils.isEmpty(item.groupName)) {
                article.group.setVisibility(View.VISIBLE);
                article.group.setText(item.groupName);
            } else {
                // INVISIBLE rather than GONE keeps the label's space, so rows without a group keep
                // the same layout.
                article.group.setVisibility(View.INVISIBLE);
            }
            if (!ListUtils.isEmpty(item.thumbPicList)) {
                // Only the first thumbnail is used, with its URL sized to the precomputed width
                // and height.
                String thumbUrl = ImageUrlUtils.getUrlWithDimensions(item.thumbPicList.get(0), thumbWidth,
                                                                        thumbHeight);
                ImageLoaderUtils.loadImageRange(context, thumbUrl, article.image, 0, 0);
            } else {
                // Clearing the image stops a recycled holder from showing the previous article's
                // thumbnail.
                article.image.setImageDrawable(null);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder ret = null;
        if (viewType == viewTypeArticle) {
            View articleView = LayoutInflater.from(context).inflate(R.layout.article_detail_related_article_item_layout,
                    parent, false);
            // The listener is captured here, so a later setListener call does not reach holders
            // already created.
            ret = new ArticleViewHolder(articleView, listener);
        } else {
            View moreView = LayoutInflater.from(context).inflate(
                    R.layout.article_detail_related_article_item_more_layout, parent, false);
            ret = new MoreViewHolder(moreView, listener);
        }
        return ret;
    }

    @Override
    public int getItemCount() {
        // one extra trailing item for the "more" entry
        return articles != null ? articles.size() + 1 : 0;
    }

    public static class ArticleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView image;
        public TextView title;
        public TextView group;
        public View mask;
        public OnRelatedArticleListener listener;

        public ArticleViewHolder(View itemView, OnRelatedArticleListener listener) {
            super(itemView);
            this.listener = listener;
            this.image = (ImageView) itemView.findViewById(R.id.article_detail_related_article_img);
            this.title = (TextView) itemView.findViewById(R.id.article_detail_related_article_title_tv);
            this.group = (TextView) itemView.findViewById(R.id.article_detail_related_article_group_tv);
            this.mask = itemView.findViewById(R.id.article_detail_related_article_mask);
            this.mask.setOnClickListener(this);
            this.group.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION is returned while the item is removed or the adapter is updating, and
            // the tap is then ignored.
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            if (listener == null) {
                return;
            }
            // The mask reports an article tap and the group label has its own callback. pos is the
            // adapter position, which indexes articles directly because all articles come before
            // the more entry.
            switch (v.getId()) {
                case R.id.article_detail_related_article_mask:
                    listener.onArticleClick(pos, this);
                    break;
                case R.id.article_detail_related_article_group_tv:
                    listener.onGroupClick(pos, v);
                    break;
            }
        }
    }

    public static class MoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View mask;
        public OnRelatedArticleListener listener;
        public MoreViewHolder(View itemView, OnRelatedArticleListener listener) {
            super(itemView);
            this.listener = listener;
            this.mask = itemView.findViewById(R.id.article_detail_related_article_mask);
            this.mask.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Uses the same guards as article taps, but no position is passed since there is only
            // one more entry.
            if (getAdapterPosition() != RecyclerView.NO_POSITION && listener != null) {
                listener.onMoreClick();
            }
        }
    }

    /**
     * Callbacks for the three tap targets; pos values are indices into the list given to
     * setArticles.
     */
    public interface OnRelatedArticleListener {
        void onArticleClick(int pos, RecyclerView.ViewHolder holder);

        void onMoreClick();

        void onGroupClick(int pos, View v);
    }
}
