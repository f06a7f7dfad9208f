/*
 * Lists the user's recommended articles through FooterListAdapter and sends delete taps to one
 * optional OnDeleteListener set by the screen. The adapter itself does not remove the item in
 * response to a tap.
 */
package com.cn21.android.news.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.model.ArticleItem;

/**
 * 我推荐的文章：每行显示标题、审核状态和删除按钮（点击报告数据位置），底部为加载状态
 */
public class RecommendAdapter extends FooterListAdapter<ArticleItem> {

    /**
     * Null until set; taps on delete are ignored until then.
     */
    private OnDeleteListener deleteListener;

    public RecommendAdapter(Context context) {
        super(context);
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        this.deleteListener = listener;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_recommend_item, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    protected void onBindItem(final RecyclerView.ViewHolder holder, ArticleItem item) {
        ((TextView) holder.itemView.findViewById(R.id.recommend_item_title)).setText(item.title);
        ((TextView) holder.itemView.findViewById(R.id.recommend_item_status)).setText(item.publishTypeStr);
        holder.itemView.findViewById(R.id.recommend_item_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    // The position is read when the tap happens, not captured at bind, so it stays
                    // right after rows shift. toDataPosition then turns the adapter position into
                    // the data index the listener expects.
                    deleteListener.onDelete(toDataPosition(holder.getAdapterPosition()));
                }
            }
        });
    }
}
