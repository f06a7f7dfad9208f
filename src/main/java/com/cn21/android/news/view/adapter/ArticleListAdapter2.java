/*
 * The articles live in the base class's items, and the selection is a TreeSet of indices into
 * items, so it reads back in ascending order. enterDeleteMode and exitDeleteMode clear the
 * selection, report the mode through ArticleActionListener and rebind every row. In delete mode a
 * row click toggles that row's index in the set. Both removal methods drop the selection
 * afterwards, because indices shift.
 */
package com.cn21.android.news.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cn21.android.news.R;
import com.cn21.android.news.model.ArticleItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * 收藏文章列表，可进入删除模式：普通模式下点一行打开文章、点作者打开作者、长按进入删除模式；
 * 删除模式下点一行勾选或取消，并报告已勾选的数量，勾选的行底色变蓝，底部加载状态隐藏。
 */
public class ArticleListAdapter2 extends FooterListAdapter<ArticleItem> {

    private static final int SELECTED_BG = Color.parseColor("#e3eefb");

    private ArticleActionListener actionListener;
    private boolean deleteMode;
    private final TreeSet<Integer> selected = new TreeSet<Integer>();

    public ArticleListAdapter2(Context context, ArrayList<ArticleItem> articles) {
        super(context);
        items.addAll(articles);
    }

    public void setArticleActionListener(ArticleActionListener listener) {
        this.actionListener = listener;
    }

    public boolean isDataEmpty() {
        return items.isEmpty();
    }

    public void addItems(List<ArticleItem> articles) {
        addData(articles);
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    public void enterDeleteMode() {
        deleteMode = true;
        selected.clear();
        if (actionListener != null) {
            actionListener.setSelectAll(1);
            actionListener.updateDeleteCount(0);
        }
        notifyDataSetChanged();
    }

    public void exitDeleteMode() {
        deleteMode = false;
        selected.clear();
        if (actionListener != null) {
            actionListener.setSelectAll(0);
        }
        notifyDataSetChanged();
    }

    /** 已勾选的数据位置，从小到大 */
    public int[] getSelectedPositions() {
        // Iterates the TreeSet, so e.g. selections made at 5, 1 and 3 come out as [1, 3, 5].
        int[] positions = new int[selected.size()];
        int i = 0;
        for (Integer position : selected) {
            positions[i++] = position;
        }
        return positions;
    }

    /** 已勾选文章的 id，以逗号分隔 */
    public String getSelectedDocIds() {
        // Ids follow ascending position order, e.g. selected {0, 2} with ids 12 and 7 gives
        // "12,7"; an empty selection gives an empty string.
        StringBuilder ids = new StringBuilder();
        for (Integer position : selected) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(items.get(position).id);
        }
        return ids.toString();
    }

    /** 删除给定数据位置上的文章 */
    public void removeItems(int[] positions) {
        // Works on a sorted copy, leaving the caller's array untouched, and removes from the
        // highest index down so earlier removals do not shift later ones; e.g. [3, 1] removes
        // index 3, then index 1.
        int[] sorted = positions.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            // Out-of-range positions are skipped. sorted[i] is an int, so List.remove(int) removes
            // by index, not by value.
            if (sorted[i] >= 0 && sorted[i] < items.size()) {
                items.remove(sorted[i]);
            }
        }
        selected.clear();
        notifyDataSetChanged();
    }

    /** 删除 id 在集合中的文章（在别处取消了收藏） */
    public void removeItemsByIds(Set<String> ids) {
        // Removing through the iterator avoids a ConcurrentModificationException from changing the
        // list during the loop.
        Iterator<ArticleItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            if (ids.contains(iterator.next().id)) {
                iterator.remove();
            }
        }
        // In delete mode the page's count is also reset to 0, to match the emptied selection.
        selected.clear();
        if (deleteMode && actionListener != null) {
            actionListener.updateDeleteCount(0);
        }
        notifyDataSetChanged();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent) {
        return new ArticleListAdapter.ArticleHolder(
                LayoutInflater.from(context).inflate(R.layout.view_article_list_item, parent, false));
    }

    @Override
    protected void onBindItem(final RecyclerView.ViewHolder holder, final ArticleItem item) {
        ArticleListAdapter.ArticleHolder articleHolder = (ArticleListAdapter.ArticleHolder) holder;
        articleHolder.bind(context, item);
        final int index = toDataPosition(holder.getAdapterPosition());
        // The background is set in both cases because rows are recycled; the highlight shows only
        // while in delete mode.
        holder.itemView.setBackgroundColor(deleteMode && selected.contains(index) ? SELECTED_BG : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read again at click time, because the row may have moved since
                // it was bound.
                int position = toDataPosition(holder.getAdapterPosition());
                if (deleteMode) {
                    // remove returns false when the index was absent, so one tap toggles it;
                    // notifyItemChanged rebinds just this row to repaint its background.
                    if (!selected.remove(position)) {
                        selected.add(position);
                    }
                    notifyItemChanged(holder.getAdapterPosition());
                    if (actionListener != null) {
                        actionListener.updateDeleteCount(selected.size());
                    }
                } else if (actionListener != null) {
                    actionListener.openArticle(item, position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so no ordinary click follows. In delete
                // mode it returns false, and the release is handled as a click that toggles the
                // row.
                if (!deleteMode && actionListener != null) {
                    actionListener.startDeleteMode();
                    return true;
                }
                return false;
            }
        });
        articleHolder.infoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the author line do nothing in delete mode.
                if (!deleteMode && actionListener != null) {
                    actionListener.openAuthor(item, toDataPosition(holder.getAdapterPosition()));
                }
            }
        });
    }
}
