/*
 * Article list paged through FooterListAdapter. Rows are built and filled by
 * ArticleListAdapter.ArticleHolder. The header, footer and click handling all come from the base
 * class.
 */
package com.cn21.android.news.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cn21.android.news.R;
import com.cn21.android.news.model.ArticleItem;

import java.util.List;

/**
 * 带头部（话题/标签介绍）的文章列表，行的样式同 ArticleListAdapter
 */
public class ArticleListAdapter3 extends FooterListAdapter<ArticleItem> {

    public ArticleListAdapter3(Context context) {
        super(context);
    }

    /**
     * Appends to the end and refreshes the whole list through addData; a null list only triggers
     * the refresh.
     */
    public void appendData(List<ArticleItem> articles) {
        addData(articles);
    }

    /**
     * True only while the footer state is 0; states 1, 2 and 3 stop further page loads.
     */
    public boolean hasMore() {
        return canLoadMore();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent) {
        return new ArticleListAdapter.ArticleHolder(
                LayoutInflater.from(context).inflate(R.layout.view_article_list_item, parent, false));
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, ArticleItem item) {
        ((ArticleListAdapter.ArticleHolder) holder).bind(context, item);
    }
}
