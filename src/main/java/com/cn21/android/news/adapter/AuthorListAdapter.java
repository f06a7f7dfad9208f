/*
 * Binds a list of UserEntity objects to reusable rows that show avatar, name, role badge and an
 * optional recommendation reason, and reports a tapped row to an AuthorClickListener as that
 * user's openid. Callers hand over data with setUsers and must refresh the list themselves, since
 * no setter notifies the adapter. getView inflates a row once, keeps its views in an AuthorHolder
 * stored as the view tag, and rebinds every field on each call so recycled rows carry no stale
 * state. Row 0 is special: it shows the first tag and gets a narrower name width. The last row's
 * divider depends on hideLastDivider and on whether the user has a reason.
 */
package com.cn21.android.news.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.model.UserEntity;
import com.cn21.android.news.utils.AppUtils;
import com.cn21.android.news.utils.ImageLoaderUtils;

import java.util.List;

public class AuthorListAdapter extends BaseAdapter {
    private Context context;
    private List<UserEntity> users;
    private AuthorClickListener listener;
    private int maxWidth;
    private int firstMaxWidth;
    /**
     * Defaults to true, so the bottom divider of the last row is hidden unless a caller turns this
     * off.
     */
    private boolean hideLastDivider = true;
    public AuthorListAdapter(Context context) {
        this.context = context;
        // Width caps for the name text, worked out once from the display width: on a 1080 px wide
        // screen, row 0 gets 432 px (40%), since it also shows the first tag, and other rows get
        // 594 px (55%).
        this.firstMaxWidth = (int) (AppUtils.getDisplayWidth(context) * 0.4f);
        this.maxWidth = (int) (AppUtils.getDisplayWidth(context) * 0.55f);
    }

    /**
     * Keeps the given list itself rather than a copy; the caller must call notifyDataSetChanged
     * for the new data to be drawn.
     */
    public void setUsers(List<UserEntity> users) {
        this.users = users;
    }

    public void setListener(AuthorClickListener listener) {
        this.listener = listener;
    }

    public void setHideLastDivider(boolean hideLastDivider) {
        this.hideLastDivider = hideLastDivider;
    }

    /**
     * Rows expose no item object or stable id; the only data that leaves the adapter is the openid
     * passed to AuthorClickListener.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is never asked for a row before setUsers is
        // called.
        return users != null ? users.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AuthorHolder holder;
        UserEntity user = users.get(position);
        if (convertView == null) {
            holder = new AuthorHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.article_detail_multi_recommend_window_item_layout,
                    null);
            holder.root = convertView.findViewById(R.id.article_author_list_item_root);
            holder.avatar = (ImageView) convertView.findViewById(R.id.article_author_list_user_iv);
            holder.vipIcon = (ImageView) convertView.findViewById(R.id.article_author_list_user_is_vip);
            holder.firstTag = (TextView) convertView.findViewById(R.id.article_author_list_is_first);
            holder.nameText = (TextView) convertView.findViewById(R.id.article_author_list_user_tv);
            holder.recommendText = (TextView) convertView.findViewById(R.id.article_author_list_recommend_tv);
            holder.reasonIcon = (ImageView) convertView.findViewById(R.id.article_author_list_reason_icon);
            holder.divider = (ImageView) convertView.findViewById(R.id.article_author_list_divide_iv);
            holder.recommendDivider = (ImageView) convertView.findViewById(R.id.article_author_list_recommend_divide_iv);
            holder.recommendContainer = convertView
                    .findViewById(R.id.article_author_list_user_recommend_tv_container);
            // One click listener is made per inflated row and kept in the holder, so rebinding a
            // recycled row only moves its position.
            holder.clickListener = new ItemClickListener();
            convertView.setTag(holder);
        } else {
            holder = (AuthorHolder) convertView.getTag();
        }
        holder.nameText.setText(user.getName());
        holder.nameText.setMaxWidth(position == 0 ? firstMaxWidth : maxWidth);
        holder.firstTag.setVisibility(position == 0 ? View.VISIBLE :View.GONE);
        // The position must be reset on every bind; otherwise a recycled row would report the user
        // it showed before.
        holder.clickListener.setPosition(position);
        holder.root.setOnClickListener(holder.clickListener);

        ImageLoaderUtils.loadHeaderImage(context, user.iconUrl, holder.avatar);
        // With a reason, the reason icon and container are shown and the main divider is always
        // visible at 1 px. The second divider under the reason is dropped only on the last row
        // when hideLastDivider is set. Both heights are forced to 1 every time because the layout
        // params are reused across binds.
        if (!TextUtils.isEmpty(user.recommendReason)) {
            holder.reasonIcon.setVisibility(View.VISIBLE);
            holder.recommendContainer.setVisibility(View.VISIBLE);
            holder.recommendText.setText(user.recommendReason);
            ViewGroup.LayoutParams layoutParams = holder.divider.getLayoutParams();
            layoutParams.height = 1;
            holder.divider.setLayoutParams(layoutParams);
            holder.divider.setVisibility(View.VISIBLE);
            if (position == users.size() - 1 && hideLastDivider) {
                holder.recommendDivider.setVisibility(View.GONE);
            } else {
                holder.recommendDivider.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams recommendDividerLayoutParams = holder.recommendDivider.getLayoutParams();
                recommendDividerLayoutParams.height = 1;
                holder.recommendDivider.setLayoutParams(recommendDividerLayoutParams);
            }
        } else {
            // INVISIBLE keeps the reason icon's space so names stay aligned, while GONE collapses
            // the reason container. The main divider is then the one that is hidden on the last
            // row.
            holder.reasonIcon.setVisibility(View.INVISIBLE);
            holder.recommendContainer.setVisibility(View.GONE);
            if (position == users.size() - 1 && hideLastDivider) {
                holder.divider.setVisibility(View.GONE);
            } else {
                ViewGroup.LayoutParams layoutParams = holder.divider.getLayoutParams();
                layoutParams.height = 1;
                holder.divider.setLayoutParams(layoutParams);
                holder.divider.setVisibility(View.VISIBLE);
            }
        }
        // Role flag 1 shows the blue badge and 2 the other badge. Any other value hides the badge
        // but keeps its space, so the row layout does not shift.
        if (UserEntity.getRoleFlag(user.roles) ==1) {
            holder.vipIcon.setVisibility(View.VISIBLE);
            holder.vipIcon.setImageResource(R.mipmap.auth_v_m_blue);

        } else if (UserEntity.getRoleFlag(user.roles) == 2) {
            holder.vipIcon.setVisibility(View.VISIBLE);
            holder.vipIcon.setImageResource(R.mipmap.auth_v_m);
        } else {
            holder.vipIcon.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    public static class AuthorHolder {
        public View root;
        public ImageView avatar;
        public ImageView vipIcon;
        public TextView nameText;
        public TextView recommendText;
        public TextView firstTag;
        public ImageView reasonIcon;
        public ImageView divider;
        public ImageView recommendDivider;
        public View recommendContainer;
        public ItemClickListener clickListener;
    }

    /**
     * Inner class that reads the adapter's current users and listener at click time, so a listener
     * set after the rows were built still receives taps.
     */
    class ItemClickListener implements View.OnClickListener {
        private int position;
        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                UserEntity user = users.get(position);
                if (users != null && user != null) {
                    listener.onAuthorClick(user.openid);
                }
            }
        }
    }

    /**
     * Callback that receives the openid of the tapped row's user.
     */
    public interface AuthorClickListener {
        void onAuthorClick(String openid);
    }
}
