/*
 * Fills PagedListAdapter's data rows with article titles and an optional check image whose icon
 * depends on memberState and on whether the article's id is in selectedIds. Row and check clicks
 * go to an OnArticleClickListener with the data index, while a footer click goes to a separate
 * listener along with the current footer state. setData, setSelectedIds and setShowCheck only
 * store values, so the caller refreshes the list after them.
 */
package com.cn21.android.news.adapter.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.list.PagedListAdapter;
import com.cn21.android.news.model.ArticleItem;
import com.cn21.android.news.view.recycler.OnItemClickListener2;

import java.util.ArrayList;
import java.util.List;

/**
 * 黑板报的文章列表(黑板报页的面板, 投稿时选文章)。showCheck 时每行带选择框,
 * 已选的 id 显示为选中(memberState 2、3 为多选的样式, 其余为单选)。
 */
public class BlackBoardArticleAdapter extends PagedListAdapter {
    private final List<ArticleItem> items = new ArrayList<ArticleItem>();
    /**
     * Looked up with contains for each bound row, so every bind scans this list.
     */
    private List<String> selectedIds = new ArrayList<String>();
    /**
     * 2 and 3 pick the multi-select icons; every other value picks the single-select ones.
     */
    private int memberState = 0;
    private boolean showCheck = true;
    private OnArticleClickListener articleClickListener;
    private OnItemClickListener2 footerClickListener;

    public BlackBoardArticleAdapter(Context context) {
        super(context);
    }

    public void setShowCheck(boolean showCheck) {
        this.showCheck = showCheck;
    }

    /**
     * Overloads the base setter: rows here report to this listener, not to the base class's
     * OnItemClickListener2.
     */
    public void setOnItemClickListener(OnArticleClickListener listener) {
        this.articleClickListener = listener;
    }

    public void setOnFooterClickListener(OnItemClickListener2 listener) {
        this.footerClickListener = listener;
    }

    public void setData(List<ArticleItem> list, int memberState) {
        this.memberState = memberState;
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
    }

    public void setSelectedIds(List<String> ids, int memberState) {
        this.memberState = memberState;
        this.selectedIds = ids == null ? new ArrayList<String>() : ids;
    }

    @Override
    public void setFooterState(int state) {
        // Showing the footer first makes the base class rebind the last row, which is then the
        // footer; if it was hidden, showFooter's full refresh adds the row.
        showFooter(true);
        super.setFooterState(state);
    }

    public void setFooterVisible(boolean visible) {
        showFooter(visible);
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateDataHolder(ViewGroup parent, int viewType) {
        return new ArticleHolder(LayoutInflater.from(context).inflate(R.layout.blackboard_article_item, parent, false));
    }

    @Override
    protected void onBindDataHolder(final RecyclerView.ViewHolder holder, final int index) {
        ArticleItem item = items.get(index);
        ArticleHolder articleHolder = (ArticleHolder) holder;
        articleHolder.titleView.setText(item.title);
        articleHolder.checkView.setVisibility(showCheck ? View.VISIBLE : View.GONE);
        // Example: selectedIds [a, b], memberState 3 and item id b gives the multi checked icon;
        // memberState 1 would give the single checked icon instead.
        boolean selected = selectedIds.contains(item.id);
        boolean multi = memberState == 2 || memberState == 3;
        articleHolder.checkView.setImageResource(multi
                ? (selected ? R.mipmap.black_board_multi_checked : R.mipmap.black_board_multi_unchecked)
                : (selected ? R.mipmap.black_board_single_checked : R.mipmap.black_board_single_unchecked));
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (articleClickListener != null) {
                    // index is the data index captured at bind time, not read at click time.
                    articleClickListener.onItemClick(index, holder);
                }
            }
        });
        articleHolder.checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (articleClickListener != null) {
                    articleClickListener.onItemViewClick(index, v);
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // -2 is the base class's footer type; the footer row gets a handler that passes its view
        // and the footer state, for example 1 or 3 after a failed load.
        if (getItemViewType(position) == -2) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (footerClickListener != null) {
                        footerClickListener.onFooterRetry(v, getFooterState());
                    }
                }
            });
        }
    }

    static class ArticleHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView checkView;

        ArticleHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.blackboard_article_title);
            checkView = (ImageView) itemView.findViewById(R.id.blackboard_article_check);
        }
    }
}
