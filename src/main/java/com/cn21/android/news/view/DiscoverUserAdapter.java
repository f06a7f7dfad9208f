/*
 * Binds ArticleUserEntity items to DiscoverItemView cells created with the parent view's context,
 * passing each user's nickname, icon URL and roles.
 */
package com.cn21.android.news.view;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cn21.android.news.model.ArticleUserEntity;
import com.cn21.android.news.view.discover.DiscoverItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现页推荐用户横排列表：每项显示头像、昵称和身份图标
 */
public class DiscoverUserAdapter extends RecyclerView.Adapter<DiscoverUserAdapter.ItemHolder> {

    private final DiscoverRecommentUserView parentView;
    /**
     * Replaced wholesale by setData. A null list is treated as empty by getItemCount.
     */
    private List<ArticleUserEntity> users = new ArrayList<ArticleUserEntity>();

    public DiscoverUserAdapter(DiscoverRecommentUserView parentView) {
        this.parentView = parentView;
    }

    public void setData(List<ArticleUserEntity> users) {
        // Keeps the caller's list itself and does not notify the RecyclerView of the change.
        this.users = users;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(new DiscoverItemView(parentView.getContext()));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        ArticleUserEntity user = users.get(position);
        // The entity is stored as the view's tag, so code holding the cell view can find which
        // user it shows.
        holder.itemView.setTag(user);
        ((DiscoverItemView) holder.itemView).setAvatarAndRole(user.nickName, user.iconUrl, user.roles);
    }

    @Override
    public int getItemCount() {
        // Null-safe count, since setData may store null.
        return users == null ? 0 : users.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        ItemHolder(DiscoverItemView itemView) {
            super(itemView);
        }
    }
}
