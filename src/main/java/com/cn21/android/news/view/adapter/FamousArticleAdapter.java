/*
 * Famous-person article list paged through FooterListAdapter, with rows from
 * ArticleListAdapter.ArticleHolder and a header holder supplied by the caller. Click listeners
 * given as ItemClickListener are wrapped into the base OnItemClickListener2 type.
 */
package com.cn21.android.news.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cn21.android.news.R;
import com.cn21.android.news.model.DiscoveryFamousPersonRes;

/**
 * 名人推荐的文章列表：头部为名人信息，行的样式同 ArticleListAdapter，底部为加载状态
 */
public class FamousArticleAdapter extends FooterListAdapter<DiscoveryFamousPersonRes.FamousArticleEntity> {

    public FamousArticleAdapter(Context context) {
        super(context);
    }

    /**
     * Replaces any earlier header and refreshes the whole list; data positions then shift by one.
     */
    public void addHeaderView(RecyclerView.ViewHolder holder) {
        setHeaderHolder(holder);
    }

    public void setOnItemClickListener(final ItemClickListener listener) {
        // Resolves to the inherited OnItemClickListener2 overload. The position passed on is the
        // adapter position, which counts the header, so convert it with toDataPosition before
        // indexing data.
        setOnItemClickListener(new OnItemClickListener2() {
            @Override
            public void onItemClick(View view, int position) {
                listener.onItemClick(view, position);
            }
        });
    }

    public void setOnFooterClickListener(final ItemClickListener listener) {
        // The footer click position is the last adapter position; the footer view's tag holds the
        // current footer state.
        setOnFooterClickListener(new OnItemClickListener2() {
            @Override
            public void onItemClick(View view, int position) {
                listener.onItemClick(view, position);
            }
        });
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent) {
        return new ArticleListAdapter.ArticleHolder(
                LayoutInflater.from(context).inflate(R.layout.view_article_list_item, parent, false));
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, DiscoveryFamousPersonRes.FamousArticleEntity item) {
        ((ArticleListAdapter.ArticleHolder) holder).bind(context, item);
    }
}
