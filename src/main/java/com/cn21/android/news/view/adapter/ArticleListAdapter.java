/*
 * Puts article-specific names over FooterListAdapter: the set, add, count, last-item, more and
 * click methods all forward directly to the base class, which holds the data. Rows are inflated
 * from view_article_list_item and filled by ArticleHolder, which ArticleListAdapter2 reuses for
 * its own rows.
 */
package com.cn21.android.news.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cn21.android.news.R;
import com.cn21.android.news.model.ArticleItem;

import java.util.List;

/**
 * 文章列表：每行显示标题（读过的变灰）、作者与时间、阅读数和首图，底部为加载状态
 */
public class ArticleListAdapter extends FooterListAdapter<ArticleItem> {

    public ArticleListAdapter(Context context) {
        super(context);
    }

    public void setArticles(List<ArticleItem> articles) {
        setData(articles);
    }

    public void addArticles(List<ArticleItem> articles) {
        addData(articles);
    }

    /**
     * The raw-type cast lets a list of an ArticleItem subtype be passed in without building a new
     * List<ArticleItem>; the cast itself is unchecked.
     */
    public void setList(List<? extends ArticleItem> articles) {
        setData((List<ArticleItem>) (List) articles);
    }

    public void addList(List<? extends ArticleItem> articles) {
        addData((List<ArticleItem>) (List) articles);
    }

    public int getArticleCount() {
        return getDataCount();
    }

    public int getListCount() {
        return getDataCount();
    }

    public ArticleItem getLastArticle() {
        return getLastItem();
    }

    public boolean hasMore() {
        return canLoadMore();
    }

    public void setItemClickListener(OnItemClickListener2 listener) {
        setOnItemClickListener(listener);
    }

    public void setFooterClickListener(OnItemClickListener2 listener) {
        setOnFooterClickListener(listener);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent) {
        return new ArticleHolder(LayoutInflater.from(context).inflate(R.layout.view_article_list_item, parent, false));
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, ArticleItem item) {
        ((ArticleHolder) holder).bind(context, item);
    }

    /**
     * Static and package-visible so ArticleListAdapter2 can create and bind the same holder; the
     * four views are looked up once, when the holder is created.
     */
    static class ArticleHolder extends RecyclerView.ViewHolder {
        final TextView titleText;
        final TextView infoText;
        final TextView readText;
        final ImageView picView;

        ArticleHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.article_item_title);
            infoText = (TextView) itemView.findViewById(R.id.article_item_info);
            readText = (TextView) itemView.findViewById(R.id.article_item_read);
            picView = (ImageView) itemView.findViewById(R.id.article_item_pic);
        }

        void bind(Context context, ArticleItem item) {
            titleText.setText(item.title);
            // Read articles turn grey. Both branches set a colour because holders are recycled
            // between rows.
            titleText.setTextColor(item.hasRead ? Color.parseColor("#999999") : Color.parseColor("#222222"));
            String author = item.user != null && item.user.nickName != null ? item.user.nickName : "";
            String time = item.timeStr != null ? item.timeStr : "";
            // A missing user or nickname leaves only the time. E.g. nickname A and time 10:00 give
            // "A  10:00" with two spaces, while no user gives "10:00".
            infoText.setText(TextUtils.isEmpty(author) ? time : author + "  " + time);
            readText.setText(context.getString(R.string.article_read_num_views, item.readNum));
            // Visibility is set in both branches, so a recycled row never keeps the previous
            // article's picture state.
            if (TextUtils.isEmpty(item.firstPicUrl)) {
                picView.setVisibility(View.GONE);
            } else {
                picView.setVisibility(View.VISIBLE);
                Glide.with(context).load(item.firstPicUrl).into(picView);
            }
        }
    }
}
