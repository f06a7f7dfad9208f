/*
 * Lists login accounts with nickname, avatar, a source label chosen by accountType, a role badge
 * and a check mark for entries flagged checked. Rows are inflated once and reused through a
 * UserBindHolder tag, and every visible field is rebound from the UserLoginEntity at that
 * position. The list and context are public fields taken from the constructor. getCount reads the
 * list directly, so it must not be null.
 */
package com.cn21.android.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.model.UserEntity;
import com.cn21.android.news.model.UserLoginEntity;
import com.cn21.android.news.utils.ImageLoaderUtils;
import com.cn21.android.news.view.CircularImage;

import java.util.List;

public class UserBindAdapter extends BaseAdapter {
    public Context context;
    public List<UserLoginEntity> users;
    public UserBindAdapter(Context context, List<UserLoginEntity> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserBindHolder holder;
        if (convertView == null) {
            holder = new UserBindHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.user_bind_item,
                    null);
            holder.nameText = (TextView) convertView.findViewById(R.id.user_name_tv);
            holder.sourceText = (TextView) convertView.findViewById(R.id.user_from_tv);
            holder.divider = convertView.findViewById(R.id.item_divide);
            holder.avatar = (CircularImage) convertView.findViewById(R.id.avatar_iv);
            holder.vipIcon = (ImageView) convertView.findViewById(R.id.isVip);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.check_img);
            convertView.setTag(holder);
        } else {
            holder = (UserBindHolder) convertView.getTag();
        }
        UserLoginEntity userLoginEntity = users.get(position);
        // Role flag 2 shows the auth_v_m badge and 1 the blue badge. Other values use GONE, so the
        // badge takes no space in this row, unlike the INVISIBLE used in AuthorListAdapter.
        if (2 == UserEntity.getRoleFlag(userLoginEntity.roles)) {
            holder.vipIcon.setVisibility(View.VISIBLE);
            holder.vipIcon.setImageResource(R.mipmap.auth_v_m);
        } else if (1 == UserEntity.getRoleFlag(userLoginEntity.roles)) {
            holder.vipIcon.setVisibility(View.VISIBLE);
            holder.vipIcon.setImageResource(R.mipmap.auth_v_m_blue);
        } else {
            holder.vipIcon.setVisibility(View.GONE);
        }
        //'1—TY,2—QQ,3--WX,4--WB'
        if (userLoginEntity.accountType == 1) {
            holder.sourceText.setText("天翼账号");
        } else if (userLoginEntity.accountType == 2) {
            holder.sourceText.setText("腾讯QQ");
        } else if (userLoginEntity.accountType == 3) {
            holder.sourceText.setText("微信");
        } else if (userLoginEntity.accountType == 4) {
            holder.sourceText.setText("新浪微博");
        }
        // The check mark follows each entry's checked flag. When unchecked it is INVISIBLE, so its
        // space stays and rows line up.
        if (userLoginEntity.checked) {
            holder.checkIcon.setImageResource(R.mipmap.icon_red_check);
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.INVISIBLE);
        }
        holder.nameText.setText(userLoginEntity.nickName);
        // The avatar is loaded into a CircularImage with loadHeadImage, while AuthorListAdapter
        // uses loadHeaderImage.
        ImageLoaderUtils.loadHeadImage(context, userLoginEntity.iconUrl, holder.avatar);
        return convertView;
    }

    /**
     * Cached view references for one account row, stored as the row view's tag.
     */
    public static class UserBindHolder {
        public CircularImage avatar;
        public TextView nameText;
        public TextView sourceText;
        public View divider;
        public ImageView vipIcon;
        public ImageView checkIcon;
    }
}
