/*
 * Shared base for paged RecyclerView lists. Adapter positions run as the header (0 or 1 row), then
 * the items, then one footer row while the footer is enabled. Subclasses supply only
 * onCreateItemHolder and onBindItem; the base picks the view type, binds the footer from
 * footerState and wires row and footer clicks to their listeners. Callers feed pages through
 * setData or addData and report each load's outcome with setFooterState, which canLoadMore reads
 * back.
 */
package com.cn21.android.news.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cn21.android.news.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页列表的共用部分：可选的头部、数据行、底部 footer。
 * footer 状态：0 可继续加载（显示加载中），1 网络不可用，2 已全部加载，3 加载失败；footer 视图的 tag 为
 * 当前状态（Integer），点击时交给 footer 监听。数据行视图的 tag 为该行数据，点击时交给行监听。
 */
abstract class FooterListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Negative so they never clash with the 0 returned for data rows.
     */
    static final int TYPE_HEADER = -1;
    static final int TYPE_FOOTER = -2;

    protected final Context context;
    protected final List<T> items = new ArrayList<T>();
    /**
     * Public; writing it directly skips the footer refresh that setFooterState does.
     */
    public int footerState = 0;
    /**
     * Null means there is no header row.
     */
    private RecyclerView.ViewHolder headerHolder;
    private boolean footerEnabled = true;
    private OnItemClickListener2 itemClickListener;
    private OnItemClickListener2 footerClickListener;

    FooterListAdapter(Context context) {
        this.context = context;
    }

    protected abstract RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent);

    protected abstract void onBindItem(RecyclerView.ViewHolder holder, T item);

    public void setOnItemClickListener(OnItemClickListener2 listener) {
        this.itemClickListener = listener;
    }

    public void setOnFooterClickListener(OnItemClickListener2 listener) {
        this.footerClickListener = listener;
    }

    /**
     * Replacing the header shifts every data position, hence the full refresh.
     */
    public void setHeaderHolder(RecyclerView.ViewHolder holder) {
        this.headerHolder = holder;
        notifyDataSetChanged();
    }

    /**
     * When enabled, the footer is the last position, so only that row rebinds. When disabled, the
     * state is still kept for canLoadMore.
     */
    public void setFooterState(int state) {
        this.footerState = state;
        if (footerEnabled) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    /** 关闭后不显示底部（数据不足一页时） */
    public void setFooterEnabled(boolean enabled) {
        // Adding or removing the footer row changes the item count, so the whole list is
        // refreshed.
        this.footerEnabled = enabled;
        notifyDataSetChanged();
    }

    public boolean isFooterEnabled() {
        return footerEnabled;
    }

    public void setFooterVisible(boolean visible) {
        setFooterEnabled(visible);
    }

    /** 删除第 index 条数据 */
    public void removeItem(int index) {
        // index is a data index, not an adapter position; out-of-range values are ignored and
        // nothing is refreshed.
        if (index >= 0 && index < items.size()) {
            items.remove(index);
            notifyDataSetChanged();
        }
    }

    /** 底部状态为 0 时才继续加载下一页 */
    public boolean canLoadMore() {
        // Example: after setFooterState(2) on the last page, this returns false until the state is
        // set back to 0.
        return footerState == 0;
    }

    public int getDataCount() {
        return items.size();
    }

    public T getItem(int index) {
        return items.get(index);
    }

    public T getLastItem() {
        // Returns null on an empty list.
        return items.isEmpty() ? null : items.get(items.size() - 1);
    }

    /** 列表位置换算为数据位置（去掉头部） */
    public int toDataPosition(int position) {
        // Assumes the position is past the header; passing 0 while a header exists gives -1.
        return headerHolder == null ? position : position - 1;
    }

    /**
     * Replaces all items; null clears the list.
     */
    public void setData(List<T> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Null adds nothing but still refreshes.
     */
    public void addData(List<T> data) {
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public int getHeaderCount() {
        return headerHolder == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // Example: a header, 3 items and the footer give 5. Position 0 is the header, 1 to 3 are
        // items 0 to 2, and 4 is the footer.
        return getHeaderCount() + items.size() + (footerEnabled ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderCount()) {
            return TYPE_HEADER;
        }
        // Tested after the header check, so with no items the footer comes straight after the
        // header.
        if (footerEnabled && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The same holder instance is returned each time, so only one header row can exist.
            return headerHolder;
        }
        if (viewType == TYPE_FOOTER) {
            return new FooterHolder(LayoutInflater.from(context).inflate(R.layout.view_list_footer, parent, false));
        }
        return onCreateItemHolder(parent);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_HEADER) {
            return;
        }
        if (type == TYPE_FOOTER) {
            ((FooterHolder) holder).bind(footerState);
            // Reset on every bind, and it reads the adapter position at click time rather than the
            // position it was bound at.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (footerClickListener != null) {
                        footerClickListener.onItemClick(v, holder.getAdapterPosition());
                    }
                }
            });
            return;
        }
        T item = items.get(toDataPosition(position));
        // Tagged with the item so click handlers can read it from the view.
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The position passed is the adapter position; use toDataPosition to remove
                    // the header before indexing items.
                    itemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        // 子类可在这里换掉行的点击处理
        onBindItem(holder, item);
    }

    /**
     * Footer row: a progress bar shown only in state 0 and a hint text chosen by state.
     */
    static class FooterHolder extends RecyclerView.ViewHolder {
        final ProgressBar progressBar;
        final TextView hintText;

        FooterHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.list_footer_progress);
            hintText = (TextView) itemView.findViewById(R.id.list_footer_hint);
        }

        void bind(int state) {
            // The state is stored as an Integer tag so footer click handlers can branch on it.
            itemView.setTag(state);
            progressBar.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
            switch (state) {
                case 1:
                    hintText.setText(R.string.list_footer_no_network_views);
                    break;
                case 2:
                    hintText.setText(R.string.list_footer_no_more_views);
                    break;
                case 3:
                    hintText.setText(R.string.common_list_footer_loading_error);
                    break;
                // State 0 and any unknown value show the loading-more text.
                default:
                    hintText.setText(R.string.common_list_footer_loading_more);
                    break;
            }
        }
    }
}
