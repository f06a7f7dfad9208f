/*
 * Lays out a paged list as an optional top row, the rows of a subclass's data and an optional
 * footer row, and maps each list position to one of those three. Subclasses supply getDataCount,
 * onCreateDataHolder and onBindDataHolder and only ever see data indexes, because getItemViewType
 * and onBindViewHolder subtract the top row first. The footer's state is kept here and drawn by
 * FooterHolder, and setFooterState redraws just the last row while the footer is shown.
 */
package com.cn21.android.news.adapter.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.view.recycler.ListAdapter;
import com.cn21.android.news.view.recycler.OnItemClickListener2;

/**
 * 分页列表(BaseListActivity 的列表)共用的部分: 列表顶部的留白或头部, 数据行, 底部 footer。
 * footer 状态: 0 加载中, 1 网络不可用, 2 已全部加载, 3 加载失败。
 * 数据行的视图以其数据为 tag, 点击时交给 setOnItemClickListener 设置的监听器。
 */
public abstract class PagedListAdapter extends ListAdapter {

    /**
     * Negative so they cannot clash with the data types from getDataViewType, which default to 0;
     * subclasses test for -2 to spot the footer row.
     */
    static final int TYPE_HEADER = -1;
    static final int TYPE_FOOTER = -2;

    protected Context context;
    protected OnItemClickListener2 itemClickListener;
    private RecyclerView.ViewHolder headerHolder;
    /**
     * -1 means no spacer; 0 or more makes getHeaderCount report a top row even when no header
     * holder is set.
     */
    private int headerPadding = -1;
    private boolean footerShown = false;
    /**
     * One of 0 to 3 as listed above; any other value is drawn as load failed.
     */
    private int footerState = 0;

    public PagedListAdapter(Context context) {
        this.context = context;
    }

    /** 数据行数 */
    public abstract int getDataCount();

    /** 数据行的类型 */
    protected int getDataViewType(int index) {
        return 0;
    }

    protected abstract RecyclerView.ViewHolder onCreateDataHolder(ViewGroup parent, int viewType);

    protected abstract void onBindDataHolder(RecyclerView.ViewHolder holder, int index);

    public void setOnItemClickListener(OnItemClickListener2 listener) {
        this.itemClickListener = listener;
    }

    /** 列表顶部留出 padding 像素高的空白(在透明标题栏下面) */
    public void setHeaderPadding(int padding) {
        // The full refresh lets the top row appear or vanish, since getHeaderCount depends on this
        // value.
        this.headerPadding = padding;
        notifyDataSetChanged();
    }

    public void addHeader(RecyclerView.ViewHolder holder) {
        // Only one header holder is kept; a later call replaces it, and it takes precedence over
        // the padding spacer.
        this.headerHolder = holder;
        notifyDataSetChanged();
    }

    public void showFooter(boolean shown) {
        // Skips the refresh when nothing changes, since adding or dropping the last row shifts the
        // item count.
        if (footerShown != shown) {
            footerShown = shown;
            notifyDataSetChanged();
        }
    }

    public void setFooterState(int state) {
        footerState = state;
        if (footerShown) {
            // The footer is always the last position, so only that row is rebound; while hidden,
            // the state is just stored and drawn once showFooter(true) adds the row.
            notifyItemChanged(getItemCount() - 1);
        }
    }

    public int getFooterState() {
        return footerState;
    }

    protected int getHeaderCount() {
        return (headerHolder != null || headerPadding >= 0) ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // Example: padding set, 10 data rows and footer shown gives 1 + 10 + 1 = 12 rows; position
        // 0 is the top row, 11 the footer and 5 is data index 4.
        return getHeaderCount() + getDataCount() + (footerShown ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderCount()) {
            return TYPE_HEADER;
        }
        if (footerShown && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return getDataViewType(position - getHeaderCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            if (headerHolder != null) {
                // The same holder is handed back each time, so the list has a single header
                // instance.
                return headerHolder;
            }
            View space = new View(parent.getContext());
            space.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerPadding));
            return new RecyclerView.ViewHolder(space) {
            };
        }
        if (viewType == TYPE_FOOTER) {
            return new FooterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_list_footer, parent, false));
        }
        return onCreateDataHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The top row falls through both branches because its position is below getHeaderCount, so
        // it is never bound here.
        if (holder instanceof FooterHolder) {
            ((FooterHolder) holder).bind();
        } else if (position >= getHeaderCount()) {
            onBindDataHolder(holder, position - getHeaderCount());
        }
    }

    /** 数据行点击: 交出行视图(tag 为该行数据)和列表位置 */
    protected void bindItemClick(final RecyclerView.ViewHolder holder, Object data) {
        holder.itemView.setTag(data);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // Reports the adapter position, which counts the top row, not the data index;
                    // the row's data is on v's tag.
                    itemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    class FooterHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        TextView hintView;

        FooterHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.card_footer_progress);
            hintView = (TextView) itemView.findViewById(R.id.card_footer_hint);
        }

        void bind() {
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
    }
}
