/*
 * Lays out a RecyclerView as an optional header row, the subclass's content rows, and an optional
 * footer row, in that order. getItemCount adds the three parts, and getItemViewType and
 * onCreateViewHolder send position 0 to the stored header holder, the last row to a FooterHolder,
 * and every other row to subclass hooks reached through chains of delegating methods. The footer
 * appears only while it is enabled, more pages exist, and the content count is non-zero and at
 * least maxCount; loadState sets its text and spinner and travels with its clicks.
 */
package com.cn21.android.news.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.model.BaseItemEntity;

/**
 * 卡片列表的基类: 可选的头部(header)、数据项、底部(footer)三段。
 * 子类给出数据项 getItem/getCount 与数据项的 ViewHolder; 行的类型取自数据项的 getItemViewType。
 * footer 状态: 0 加载中, 1 网络不可用(点击重试), 2 已全部加载, 3 加载失败(点击重试), 4 没有数据。
 * footer 视图的 tag 为当前状态(Integer), 点击时交给 setFooterClickListener 设置的监听器。
 */
public abstract class BaseCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface CardActionListener {
        void onItemLongClick(View view, int position);
    }

    protected Context mContext;
    protected Context baseContext;

    /** footer 状态, 见类注释 */
    public int loadState = 0;

    /** 是否还有下一页: false 时不显示 footer, 也不再加载 */
    private boolean hasMore = true;
    private boolean footerEnabled = true;
    private boolean showDivider = true;
    /** 数据项不少于 maxCount 条时才显示 footer */
    private int maxCount = 0;
    /**
     * A single pre-built holder supplied by the caller; when non-null it takes list position 0 and
     * shifts every content row down by one.
     */
    private RecyclerView.ViewHolder headerHolder;

    protected OnItemClickListener itemClickListener;
    protected CardActionListener longClickListener;
    private OnItemClickListener footerClickListener;

    public BaseCardAdapter(Context context) {
        mContext = context;
        baseContext = context;
    }

    /** 第 position 个数据项(不含头部) */
    public abstract BaseItemEntity getItem(int position);

    /** 数据项的个数 */
    public int getCount() {
        // Passes through countItems and getDataCount down to getContentItemCount, which returns 0,
        // so a subclass must override one link of this chain or the list shows no content rows and
        // no footer.
        return countItems();
    }

    public int countItems() {
        return getDataCount();
    }

    public int getDataCount() {
        return getContentItemCount();
    }

    public int getContentItemCount() {
        return 0;
    }

    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return onCreateItemHolder(parent, viewType);
    }

    public RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        return null;
    }

    /**
     * Receives the list position unchanged, header included; subclasses convert it with
     * getRealPosition before indexing their data.
     */
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder(holder, position);
    }

    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindItemHolder(holder, position);
    }

    public void onBindItemHolder(RecyclerView.ViewHolder holder, int position) {
    }

    public void bindHeader(RecyclerView.ViewHolder holder, int headerPos) {
    }

    /**
     * Stores the item click listener in a protected field for subclasses to invoke; the three
     * setters below are aliases for this one.
     */
    public void setListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        setListener(listener);
    }

    public void setItemClickListener(OnItemClickListener listener) {
        setListener(listener);
    }

    public void setClickListener(OnItemClickListener listener) {
        setListener(listener);
    }

    public void setActionListener(CardActionListener listener) {
        setItemLongClickListener(listener);
    }

    public void setItemLongClickListener(CardActionListener listener) {
        this.longClickListener = listener;
    }

    public void setLongClickListener(CardActionListener listener) {
        setItemLongClickListener(listener);
    }

    /**
     * Receives clicks on the footer view, together with the footer's adapter position;
     * setSecondaryListener is an alias.
     */
    public void setFooterClickListener(OnItemClickListener listener) {
        this.footerClickListener = listener;
    }

    public void setSecondaryListener(OnItemClickListener listener) {
        setFooterClickListener(listener);
    }

    /** 列表第一行显示 holder 的视图 */
    public void setHeaderHolder(RecyclerView.ViewHolder holder) {
        this.headerHolder = holder;
        // A full refresh is needed because adding or removing the header shifts every later row by
        // one position.
        notifyDataSetChanged();
    }

    public void setHeader(RecyclerView.ViewHolder holder) {
        setHeaderHolder(holder);
    }

    public boolean hasHeader() {
        return headerHolder != null;
    }

    public boolean hasHeaderItem() {
        return hasHeader();
    }

    public int getHeaderCount() {
        return hasHeader() ? 1 : 0;
    }

    /** 列表位置 -> 数据项位置 */
    public int getRealPosition(int position) {
        // With a header, list position 3 maps to content index 2 and the header row itself maps to
        // -1; without one, positions pass through unchanged.
        return position - getHeaderCount();
    }

    public int getDataPosition(int position) {
        return getRealPosition(position);
    }

    public int toCardIndex(int position) {
        return getRealPosition(position);
    }

    public int convertPosition(int position) {
        return getRealPosition(position);
    }

    public int getCardCount() {
        return getCount();
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    public boolean isHideFirstDivider() {
        // True when dividers are off or a header takes the first row; isHideLastDivider does the
        // same for the footer and the last row.
        return !showDivider || hasHeader();
    }

    public boolean isHideLastDivider() {
        return !showDivider || isFooterShown();
    }

    public void setFooterEnabled(boolean enabled) {
        // Notifies only on a real change, since the footer row appears or disappears with this
        // flag.
        if (footerEnabled != enabled) {
            footerEnabled = enabled;
            notifyDataSetChanged();
        }
    }

    public void setFooterVisible(boolean visible) {
        setFooterEnabled(visible);
    }

    public void setFooterShown(boolean shown) {
        setFooterEnabled(shown);
    }

    public void setShowFooter(boolean show) {
        setFooterEnabled(show);
    }

    public void setHasMore(boolean hasMore) {
        if (this.hasMore != hasMore) {
            this.hasMore = hasMore;
            notifyDataSetChanged();
        }
    }

    /** 滑到底部时可以加载下一页 */
    public boolean hasMore() {
        // Only state 0 permits loading: after state 1 or 3 this stays false until
        // setFooterState(0) is called.
        return hasMore && footerEnabled && loadState == 0;
    }

    public boolean canLoadMore() {
        return hasMore();
    }

    public boolean isLoadMoreEnabled() {
        return hasMore();
    }

    public void setFooterState(int state) {
        loadState = state;
        // The footer is always the last row, so only that row is rebound; when it is hidden the
        // new state is kept and applied the next time it binds.
        if (isFooterShown()) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    public void setFooterStatus(int state) {
        setFooterState(state);
    }

    private boolean isFooterShown() {
        // Needs at least one content row: with maxCount 0 and no items there is no footer, and
        // with maxCount 10 a list of 5 items shows none either.
        return footerEnabled && hasMore && getCount() > 0 && getCount() >= maxCount;
    }

    private boolean isFooterPosition(int position) {
        return isFooterShown() && position == getItemCount() - 1;
    }

    @Override
    public int getItemCount() {
        // For example, a header, 5 content rows and a visible footer give 1 + 5 + 1 = 7 rows.
        return getHeaderCount() + getCount() + (isFooterShown() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Checked first so the header row never reaches getItem with index -1.
        if (hasHeader() && position == 0) {
            return BaseItemEntity.TYPE_HEADER;
        }
        if (isFooterPosition(position)) {
            return BaseItemEntity.TYPE_FOOTER;
        }
        // Content rows take their type from the entity, falling back to TYPE_DEFAULT when getItem
        // returns null.
        BaseItemEntity item = getItem(getRealPosition(position));
        return item == null ? BaseItemEntity.TYPE_DEFAULT : item.getItemViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == BaseItemEntity.TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_list_footer, parent, false);
            return new FooterHolder(view);
        }
        // The stored header holder is returned itself rather than a new one; if the header was
        // cleared in the meantime, the request falls through to the content hook.
        if (viewType == BaseItemEntity.TYPE_HEADER && hasHeader()) {
            return headerHolder;
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer is recognised by its holder class and the header by its position.
        if (holder instanceof FooterHolder) {
            ((FooterHolder) holder).bind(loadState);
        } else if (hasHeader() && position == 0) {
            bindHeader(holder, position);
        } else {
            onBindItemViewHolder(holder, position);
        }
    }

    class FooterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ProgressBar progressBar;
        TextView hintView;

        FooterHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.card_footer_progress);
            hintView = (TextView) view.findViewById(R.id.card_footer_hint);
            view.setOnClickListener(this);
        }

        void bind(int state) {
            // The state is kept as the view's tag, so a footer click listener can read it from the
            // clicked view.
            itemView.setTag(state);
            progressBar.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
            switch (state) {
                case 0:
                    hintView.setText(R.string.card_footer_loading);
                    break;
                case 1:
                    hintView.setText(R.string.card_footer_network_error);
                    break;
                case 2:
                // States 2, 4 and 5 all use the no-more text; state 3 and any other value fall to
                // the load-failed text.
                case 4:
                case 5:
                    hintView.setText(R.string.card_footer_no_more);
                    break;
                default:
                    hintView.setText(R.string.card_footer_load_failed);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION while the layout is changing; it
            // is passed on as is.
            if (footerClickListener != null) {
                footerClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
