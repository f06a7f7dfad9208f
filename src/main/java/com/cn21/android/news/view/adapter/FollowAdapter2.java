/*
 * Add-follow list: an optional caller-supplied header, then groups flattened into rows, each
 * group's title row followed by its users. setData rebuilds two parallel lists, rows and
 * rowGroups, so one index gives both the row and its group. getItemViewType picks the view type by
 * the row's class, and updateFollow patches users' follow state in place from a FollowEvent.
 */
package com.cn21.android.news.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.material.event.FollowEvent;
import com.cn21.android.news.model.AddFollowEntity;
import com.cn21.android.news.model.UserEntity;
import com.cn21.android.news.view.user.AddFollowUserView;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加关注页：头部之后按分组排列，每组一行组名，下面是该组推荐的用户（AddFollowUserView，带关注按钮）
 */
public class FollowAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_TITLE = 1;
    private static final int TYPE_USER = 2;

    private final Context context;
    /**
     * When null there is no header row, and positions map straight to rows.
     */
    private RecyclerView.ViewHolder headerHolder;
    /** 展开后的行：AddFollowEntity 为组名行，UserEntity 为用户行 */
    private final List<Object> rows = new ArrayList<Object>();
    /** 用户行所属的分组 */
    private final List<AddFollowEntity> rowGroups = new ArrayList<AddFollowEntity>();

    public FollowAdapter2(Context context) {
        this.context = context;
    }

    public void setHeaderHolder(RecyclerView.ViewHolder holder) {
        this.headerHolder = holder;
        notifyDataSetChanged();
    }

    /**
     * Builds rows and rowGroups in step, so both lists keep the same size. Example: group A with
     * users u1, u2 and group B with none give rows [A, u1, u2, B] and rowGroups [A, A, A, B]; with
     * a header, position 2 is index 1, user u1 of group A.
     */
    public void setData(List<AddFollowEntity> groups) {
        rows.clear();
        rowGroups.clear();
        if (groups != null) {
            for (AddFollowEntity group : groups) {
                rows.add(group);
                // The title row records its own group too, to keep the two lists' indexes aligned.
                rowGroups.add(group);
                if (group.users != null) {
                    for (UserEntity user : group.users) {
                        rows.add(user);
                        rowGroups.add(group);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 其他页面关注/取消关注某人后，同步列表中此人的关注状态
     */
    public void updateFollow(FollowEvent event) {
        // Prefers openId and falls back to openid when it is empty. A null result matches no row,
        // but the list is still refreshed.
        String openid = !TextUtils.isEmpty(event.openId) ? event.openId : event.openid;
        for (Object row : rows) {
            // Every matching user row is updated, so a person listed in several groups changes in
            // all of them.
            if (row instanceof UserEntity && openid != null && openid.equals(((UserEntity) row).openid)) {
                ((UserEntity) row).isConcern = event.isFollow;
            }
        }
        notifyDataSetChanged();
    }

    private int getHeaderCount() {
        return headerHolder == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderCount()) {
            return TYPE_HEADER;
        }
        // The row's class decides the type: AddFollowEntity is a title, and anything else is a
        // user.
        return rows.get(position - getHeaderCount()) instanceof AddFollowEntity ? TYPE_TITLE : TYPE_USER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // Returns the single header holder set by the caller instead of inflating a new view.
            return headerHolder;
        }
        View view;
        if (viewType == TYPE_TITLE) {
            view = LayoutInflater.from(context).inflate(R.layout.view_title_list_item, parent, false);
        } else {
            // User rows are built in code, so layout params are set here to fill the width.
            view = new AddFollowUserView(context);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        // The header's content is filled by its owner, so there is nothing to bind.
        if (type == TYPE_HEADER) {
            return;
        }
        int index = position - getHeaderCount();
        if (type == TYPE_TITLE) {
            ((TextView) holder.itemView.findViewById(R.id.title_item_text)).setText(((AddFollowEntity) rows.get(index)).itemName);
        } else {
            ((AddFollowUserView) holder.itemView).bind(rowGroups.get(index), (UserEntity) rows.get(index));
        }
    }
}
