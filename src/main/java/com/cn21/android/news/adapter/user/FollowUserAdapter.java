/*
 * Builds the followed-user list from an optional header holder, the user rows and a footer view
 * supplied by the page, the footer counting only while it is both visible and set. Each user's own
 * getItemViewType decides its row type, and type 23 rows show a group title above the user. Footer
 * state is written straight into the footer view instead of through binding, so no refresh is
 * needed for it.
 */
package com.cn21.android.news.adapter.user;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cn21.android.news.R;
import com.cn21.android.news.model.MyFollowListRes;
import com.cn21.android.news.view.adapter.ListAdapter;
import com.cn21.android.news.view.adapter.OnItemClickListener2;

import java.util.ArrayList;
import java.util.List;

/**
 * 特别关注的人: 头部之后每行一个用户(带分组标题的行先显示标题), 末尾是页面给的 footer 视图。
 * footer 状态: 0 加载中, 1 网络不可用, 2 已全部加载, 3 加载失败; 写在 footer 视图的 tag 上。
 * 行视图以用户为 tag, 点击交给 setOnItemClickListener 的监听器。
 */
public class FollowUserAdapter extends ListAdapter {

    private static final int TYPE_HEADER = -1;
    private static final int TYPE_FOOTER = -2;
    /** 带分组标题的用户行 */
    private static final int TYPE_GROUP_USER = 23;

    private Context context;
    private List<MyFollowListRes.SpecFollowUserEntity> users = new ArrayList<MyFollowListRes.SpecFollowUserEntity>();
    private RecyclerView.ViewHolder header;
    private View footerView;
    /**
     * Together with a non-null footerView decides whether the footer row counts; see
     * isFooterShown.
     */
    private boolean footerVisible = false;
    private OnItemClickListener2 itemClickListener;

    public FollowUserAdapter(Context context) {
        this.context = context;
    }

    public void setHeader(RecyclerView.ViewHolder header) {
        this.header = header;
        notifyDataSetChanged();
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
        notifyDataSetChanged();
    }

    public void setFooterVisible(boolean visible) {
        if (footerVisible != visible) {
            footerVisible = visible;
            notifyDataSetChanged();
        }
    }

    public void setFooterState(int state) {
        // Without a footer view there is nothing to update, and the state is dropped.
        if (footerView == null) {
            return;
        }
        // Kept on the view so a click listener on it can read which state is shown.
        footerView.setTag(state);
        View progress = footerView.findViewById(R.id.footer_progressbar);
        if (progress != null) {
            progress.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
        }
        View hint = footerView.findViewById(R.id.footer_hint_textview);
        if (hint instanceof TextView) {
            // 0 loading, 1 network unavailable, 2 all loaded, anything else load failed.
            int text = state == 0 ? R.string.card_footer_loading : state == 1 ? R.string.card_footer_network_error
                    : state == 2 ? R.string.card_footer_no_more : R.string.card_footer_load_failed;
            ((TextView) hint).setText(text);
        }
    }

    public void setOnItemClickListener(OnItemClickListener2 listener) {
        this.itemClickListener = listener;
    }

    public void setData(List<MyFollowListRes.SpecFollowUserEntity> list) {
        // Copies into the adapter's own list and refreshes every row.
        users.clear();
        if (list != null) {
            users.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addData(List<MyFollowListRes.SpecFollowUserEntity> list) {
        if (list != null) {
            users.addAll(list);
        }
        notifyDataSetChanged();
    }

    public int getDataCount() {
        return users.size();
    }

    private int getHeaderCount() {
        return header == null ? 0 : 1;
    }

    private boolean isFooterShown() {
        return footerVisible && footerView != null;
    }

    @Override
    public int getItemCount() {
        // Example: header set, 5 users and footer shown gives 1 + 5 + 1 = 7 rows, with the footer
        // at position 6.
        return getHeaderCount() + users.size() + (isFooterShown() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderCount()) {
            return TYPE_HEADER;
        }
        if (isFooterShown() && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        // Any type the entity reports other than -1 and -2 is built as a UserHolder; those two
        // values are read as header and footer.
        return users.get(position - getHeaderCount()).getItemViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The one header holder is returned every time; this type occurs only when
            // getHeaderCount is 1.
            return header;
        }
        if (viewType == TYPE_FOOTER) {
            // A view can have only one parent, so the footer is detached from any earlier parent
            // before being wrapped in a new holder.
            if (footerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) footerView.getParent()).removeView(footerView);
            }
            return new RecyclerView.ViewHolder(footerView) {
            };
        }
        return new UserHolder(LayoutInflater.from(context).inflate(R.layout.follow_user_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer need no binding: the header comes ready and the footer view is updated
        // by setFooterState.
        if (!(holder instanceof UserHolder)) {
            return;
        }
        final MyFollowListRes.SpecFollowUserEntity user = users.get(position - getHeaderCount());
        UserHolder userHolder = (UserHolder) holder;
        if (user.getItemViewType() == TYPE_GROUP_USER) {
            userHolder.groupTitleView.setVisibility(View.VISIBLE);
            userHolder.groupTitleView.setText(user.groupTitle);
        } else {
            userHolder.groupTitleView.setVisibility(View.GONE);
        }
        // An empty or null remark name falls back to the nickname.
        userHolder.nameView.setText(TextUtils.isEmpty(user.remarkName) ? user.nickName : user.remarkName);
        userHolder.memoView.setText(user.memo);
        // The placeholder shows while the icon loads.
        Glide.with(context).load(user.iconUrl).placeholder(R.mipmap.default_header_img).into(userHolder.avatarView);
        holder.itemView.setTag(user);
    }

    class UserHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView groupTitleView;
        ImageView avatarView;
        TextView nameView;
        TextView memoView;

        UserHolder(View itemView) {
            super(itemView);
            groupTitleView = (TextView) itemView.findViewById(R.id.follow_user_group_title);
            avatarView = (ImageView) itemView.findViewById(R.id.follow_user_avatar);
            nameView = (TextView) itemView.findViewById(R.id.follow_user_name);
            memoView = (TextView) itemView.findViewById(R.id.follow_user_memo);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // Reports the adapter position, which includes the header row; the user itself is
                // on v's tag.
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
