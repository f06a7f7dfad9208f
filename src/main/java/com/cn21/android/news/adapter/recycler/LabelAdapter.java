/*
 * Lists tag search results followed by a single footer row, drawing the footer from footerState
 * and handing row clicks and footer clicks to separate OnItemClickListener2 listeners. The footer
 * exists only while there is at least one tag, so an empty result shows no rows at all. Row
 * positions equal tag indexes because there is no header row.
 */
package com.cn21.android.news.adapter.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.model.TagEntity;
import com.cn21.android.news.view.listener.OnItemClickListener2;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签搜索结果: 每行一个标签(行视图的 tag 为该标签), 末尾一行 footer。
 * footer 状态: 0 加载中, 1 网络不可用, 2 已全部加载, 3 加载失败; footer 视图的 tag 为当前状态。
 */
public class LabelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_LABEL = 0;
    private static final int TYPE_FOOTER = 1;

    private Context context;
    private List<TagEntity> tags = new ArrayList<TagEntity>();
    /**
     * One of 0 to 3 as listed above; any other value is drawn as load failed.
     */
    private int footerState = 0;
    private OnItemClickListener2 itemClickListener;
    private OnItemClickListener2 footerClickListener;

    public LabelAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<TagEntity> list) {
        // Copies the items into the adapter's own list, so later changes to the caller's list do
        // not reach the rows.
        tags.clear();
        if (list != null) {
            tags.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends a page; the whole list is refreshed, which also rebinds the footer at its new
     * position.
     */
    public void addData(List<TagEntity> list) {
        if (list != null) {
            tags.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setFooterState(int state) {
        footerState = state;
        // With no tags there is no footer row to redraw; the state is kept and shown once data
        // arrives.
        if (!tags.isEmpty()) {
            // The footer sits right after the last tag, at position tags.size().
            notifyItemChanged(tags.size());
        }
    }

    public void setOnItemClickListener(OnItemClickListener2 listener) {
        itemClickListener = listener;
    }

    public void setOnFooterClickListener(OnItemClickListener2 listener) {
        footerClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // Example: 3 tags gives 4 rows, positions 0 to 2 for tags and 3 for the footer; 0 tags
        // gives 0 rows.
        return tags.isEmpty() ? 0 : tags.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < tags.size() ? TYPE_LABEL : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return new FooterHolder(LayoutInflater.from(context).inflate(R.layout.card_list_footer, parent, false));
        }
        return new LabelHolder(LayoutInflater.from(context).inflate(R.layout.label_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterHolder) {
            ((FooterHolder) holder).bind();
            return;
        }
        TagEntity tag = tags.get(position);
        LabelHolder labelHolder = (LabelHolder) holder;
        labelHolder.nameView.setText(tag.tagName);
        // The tag on the row view lets a click listener read the TagEntity from the view it is
        // given.
        holder.itemView.setTag(tag);
    }

    class LabelHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;

        LabelHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.label_item_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    class FooterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ProgressBar progressBar;
        TextView hintView;

        FooterHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.card_footer_progress);
            hintView = (TextView) itemView.findViewById(R.id.card_footer_hint);
            itemView.setOnClickListener(this);
        }

        void bind() {
            // The footer view carries the current state so the footer click listener can tell from
            // v which state was clicked.
            itemView.setTag(footerState);
            progressBar.setVisibility(footerState == 0 ? View.VISIBLE : View.GONE);
            if (footerState == 0) {
                hintView.setText(R.string.card_footer_loading);
            } else if (footerState == 1) {
                hintView.setText(R.string.card_footer_network_error);
            } else if (footerState == 2) {
                hintView.setText(R.string.card_footer_no_more);
            } else {
                hintView.setText(R.string.card_footer_load_failed);
            }
        }

        @Override
        public void onClick(View v) {
            if (footerClickListener != null) {
                // Reports the footer's adapter position, which equals tags.size().
                footerClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
