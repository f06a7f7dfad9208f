/*
 * Binds ArticleGroupEntity items to DiscoverItemView cells created with the parent view's context,
 * showing each group's name and alias.
 */
package com.cn21.android.news.view;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cn21.android.news.model.ArticleGroupEntity;
import com.cn21.android.news.view.discover.DiscoverItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现页栏目宫格：每格显示栏目名和别名
 */
public class DiscoverGroupAdapter extends RecyclerView.Adapter<DiscoverGroupAdapter.ItemHolder> {

    private final DiscoverGroupView parentView;
    /**
     * Replaced wholesale by setData. A null list is treated as empty by getItemCount.
     */
    private List<ArticleGroupEntity> groups = new ArrayList<ArticleGroupEntity>();

    public DiscoverGroupAdapter(DiscoverGroupView parentView) {
        this.parentView = parentView;
    }

    public void setData(List<ArticleGroupEntity> groups) {
        // Keeps the caller's list itself and does not notify the RecyclerView of the change.
        this.groups = groups;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(new DiscoverItemView(parentView.getContext()));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        ArticleGroupEntity group = groups.get(position);
        // The entity is stored as the view's tag, so code holding the cell view can find which
        // group it shows.
        holder.itemView.setTag(group);
        ((DiscoverItemView) holder.itemView).setTexts(group.groupName, group.groupAlias);
    }

    @Override
    public int getItemCount() {
        // Null-safe count, since setData may store null.
        return groups == null ? 0 : groups.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        ItemHolder(DiscoverItemView itemView) {
            super(itemView);
        }
    }
}
