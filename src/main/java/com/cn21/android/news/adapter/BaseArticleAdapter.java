/*
 * Holds marks in items and uses BaseCardAdapter for position mapping. getDataCount reports
 * items.size(), and getMarkIndex turns an adapter position into a data position with
 * getDataPosition. setMarks and clearData also clear expandStates when it exists, while
 * appendMarks keeps it, so saved expand states stay on the same data positions. Each change ends
 * with notifyDataSetChanged.
 */
package com.cn21.android.news.adapter;

import android.content.Context;
import android.util.SparseArray;

import com.cn21.android.news.model.ArticleMarkList;
import com.cn21.android.news.model.BaseItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 珂圈(标注列表)文章卡片列表的基类: 持有列表信息和标注列表, 行的类型由标注的 style 决定。
 * items 与 markLists 是同一个列表; bindCallback 与 itemListener 都是列表信息(交给每行底部栏)。
 */
public abstract class BaseArticleAdapter extends BaseCardAdapter {

    protected Context context;
    protected OnItemClickListener listener;
    protected final List<ArticleMarkList> items = new ArrayList<ArticleMarkList>();
    /**
     * markLists is an alias, not a copy: changes made through either name touch the same list.
     */
    protected final List<ArticleMarkList> markLists = items;
    /** 数据项位置 -> ExpandableTextView 的展开状态 */
    protected SparseArray<Integer> expandStates;
    protected ArticleMarkList bindCallback;
    protected ArticleMarkList itemListener;
    /** 最近一次量得的展开文字宽度 */
    protected int viewWidth;
    protected int commentWidth;

    public BaseArticleAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseItemEntity getItem(int position) {
        // Positions out of range, including negative ones, return null.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setRetryListener(OnItemClickListener listener) {
        // Retry goes through the footer click listener of BaseCardAdapter.
        setFooterClickListener(listener);
    }

    public void setListInfo(ArticleMarkList listInfo) {
        // Both fields hold the same list-info object.
        this.bindCallback = listInfo;
        this.itemListener = listInfo;
    }

    public int getMarkIndex(int position) {
        return getDataPosition(position);
    }

    public void setMarks(List<ArticleMarkList> marks) {
        items.clear();
        if (marks != null) {
            items.addAll(marks);
        }
        if (expandStates != null) {
            expandStates.clear();
        }
        notifyDataSetChanged();
    }

    public void appendMarks(List<ArticleMarkList> marks) {
        // A null or empty page returns early without notifying the view.
        if (marks == null || marks.isEmpty()) {
            return;
        }
        items.addAll(marks);
        notifyDataSetChanged();
    }

    /** 第 position 条标注被喜欢(isLiked 1)或取消喜欢(0) */
    public void updateLike(int isLiked, int position) {
        // position here is an index into items. An adapter position would need getMarkIndex first.
        if (position < 0 || position >= items.size()) {
            return;
        }
        ArticleMarkList mark = items.get(position);
        mark.isLiked = isLiked;
        // For example, likeNum 7 becomes 8 with isLiked 1 and 6 with isLiked 0. Any other value
        // sets isLiked but leaves the count as it is.
        if (isLiked == 0) {
            mark.likeNum--;
        } else if (isLiked == 1) {
            mark.likeNum++;
        }
        notifyDataSetChanged();
    }

    public void clearData() {
        items.clear();
        if (expandStates != null) {
            expandStates.clear();
        }
        notifyDataSetChanged();
    }
}
