/*
 * Keeps members in two lists, adminList and memberList, and presents them to PagedListAdapter as
 * one sequence through getEntity, with adminList first. setMembers clears both, records the
 * board-level permission and puts a title entry at adminList[0]; addMembers then sorts each user
 * by their own topicPerm, so later pages append to whichever list fits. Each entity's view type
 * picks a title or member holder, and member rows may show an admin toggle whose clicks carry the
 * row's position.
 */
package com.cn21.android.news.adapter.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.model.BaseItemEntity;
import com.cn21.android.news.model.BlackBoardMemberListRes;
import com.cn21.android.news.utils.ImageLoaderUtils;
import com.cn21.android.news.view.FollowBtnView;
import com.cn21.android.news.view.recycler.OnItemClickListener2;

import java.util.ArrayList;
import java.util.List;

/**
 * 黑板报成员列表: 顶部留白之后是管理员一节(adminList, 第 0 项为分组标题, 其后为创建者和管理员),
 * 再是普通成员(memberList)。列表位置 = 管理员下标 + 1; 成员下标 0 在 adminList.size() + 1。
 * 黑板报仅管理员可管理(topicPerm 1)时, 创建者以外的每行有设为/取消管理员按钮,
 * 按钮(tag 为该成员)的点击交给 setOnFollowClickListener 的监听器。
 */
public class BlackBoardMemberAdapter extends PagedListAdapter {

    private static final int PERM_CREATOR = 0;
    private static final int PERM_ADMIN = 1;
    /** MemberGroupTitle 的行类型 */
    private static final int TYPE_TITLE = 23;

    public List<BaseItemEntity> adminList = new ArrayList<BaseItemEntity>();
    public List<BaseItemEntity> memberList = new ArrayList<BaseItemEntity>();
    private String title;
    private int topicPerm;
    private OnItemClickListener2 followClickListener;

    public BlackBoardMemberAdapter(Context context, String topicId, String title) {
        super(context);
        // Only the title is kept; it is formatted into the admin section heading.
        this.title = title;
    }

    public void setOnFollowClickListener(OnItemClickListener2 listener) {
        this.followClickListener = listener;
    }

    public void setMembers(int topicPerm, List<BlackBoardMemberListRes.BlackBoardMemberEntity> users) {
        this.topicPerm = topicPerm;
        adminList.clear();
        memberList.clear();
        // Added before the users so the heading is always index 0 of the data.
        adminList.add(new BlackBoardMemberListRes.MemberGroupTitle(context.getString(R.string.blackboard_admin_title, title)));
        addMembers(users);
    }

    public void addMembers(List<BlackBoardMemberListRes.BlackBoardMemberEntity> users) {
        if (users != null) {
            for (BlackBoardMemberListRes.BlackBoardMemberEntity user : users) {
                // Creator (0) and admin (1) go to adminList, any other value to memberList; an
                // admin arriving in a later page still lands before all ordinary members.
                if (user.topicPerm == PERM_CREATOR || user.topicPerm == PERM_ADMIN) {
                    adminList.add(user);
                } else {
                    memberList.add(user);
                }
            }
        }
        notifyDataSetChanged();
    }

    private BaseItemEntity getEntity(int index) {
        // Example: with 3 admin entries (title plus two) and 5 members, index 2 is adminList[2]
        // and index 4 is memberList[1].
        return index < adminList.size() ? adminList.get(index) : memberList.get(index - adminList.size());
    }

    @Override
    public int getDataCount() {
        // Includes the title entry, so a reset list with no users still counts 1.
        return adminList.size() + memberList.size();
    }

    @Override
    protected int getDataViewType(int index) {
        // onCreateDataHolder depends on this value: 23 yields a TitleHolder, anything else a
        // MemberHolder.
        return getEntity(index).getItemViewType();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateDataHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_TITLE) {
            return new TitleHolder(LayoutInflater.from(context).inflate(R.layout.blackboard_member_title_item, parent, false));
        }
        return new MemberHolder(LayoutInflater.from(context).inflate(R.layout.blackboard_member_item, parent, false));
    }

    @Override
    protected void onBindDataHolder(final RecyclerView.ViewHolder holder, int index) {
        BaseItemEntity item = getEntity(index);
        if (holder instanceof TitleHolder) {
            ((TitleHolder) holder).titleView.setText(((BlackBoardMemberListRes.MemberGroupTitle) item).title);
            return;
        }
        // Rows that are not titles are cast to the member entity type.
        BlackBoardMemberListRes.BlackBoardMemberEntity member = (BlackBoardMemberListRes.BlackBoardMemberEntity) item;
        MemberHolder memberHolder = (MemberHolder) holder;
        // The remark name wins over the nickname when present.
        memberHolder.nameView.setText(TextUtils.isEmpty(member.remarkName) ? member.nickName : member.remarkName);
        ImageLoaderUtils.loadHeaderImage(context, member.iconUrl, memberHolder.avatarView);
        // The toggle shows only when the board-level permission is 1 and the row is not the
        // creator; its selected state and text follow whether the member is currently an admin.
        if (topicPerm == 1 && member.topicPerm != PERM_CREATOR) {
            memberHolder.followButton.setVisibility(View.VISIBLE);
            boolean admin = member.topicPerm == PERM_ADMIN;
            memberHolder.followButton.setSelected(admin);
            memberHolder.followButton.setText(admin ? R.string.blackboard_cancel_admin : R.string.blackboard_set_admin);
        } else {
            memberHolder.followButton.setVisibility(View.GONE);
        }
        // Tag and listener are set even while the button is hidden, so the listener always finds
        // the member on the view.
        memberHolder.followButton.setTag(member);
        memberHolder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (followClickListener != null) {
                    // The position is read from the holder at click time, so it is the row's
                    // current list position rather than the data index.
                    followClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        bindItemClick(holder, member);
    }

    static class TitleHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        TitleHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.blackboard_member_title_tv);
        }
    }

    static class MemberHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        TextView nameView;
        FollowBtnView followButton;

        MemberHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.blackboard_member_avatar);
            nameView = (TextView) itemView.findViewById(R.id.blackboard_member_name);
            followButton = (FollowBtnView) itemView.findViewById(R.id.blackboard_member_follow_btn);
        }
    }
}
