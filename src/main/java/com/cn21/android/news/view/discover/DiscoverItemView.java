/*
 * Renders a discover-page list row in one of two modes: title plus subtitle, or title plus avatar
 * and an optional role badge. Each setter sets the visibility of all four child views. A reused
 * row switched between modes therefore never keeps views from the other mode.
 */
package com.cn21.android.news.view.discover;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.model.UserEntity;
import com.cn21.android.news.utils.ImageLoader2;

/**
 * 发现页的普通列表item
 */
public class DiscoverItemView extends RelativeLayout {
    private Context context;

    private ImageView avatarView;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView roleIconView;

    public DiscoverItemView(Context context) {
        this(context, null);
    }

    public DiscoverItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflate(context, R.layout.discover_comm_item, this);

        titleView = (TextView) findViewById(R.id.discover_item_name);
        subtitleView = (TextView) findViewById(R.id.discover_item_label);
        avatarView = (ImageView) findViewById(R.id.discover_item_img);
        roleIconView = (ImageView) findViewById(R.id.discover_user_item_role);

    }

    public void setTexts(String title,String subtitle){
        titleView.setVisibility(VISIBLE);
        subtitleView.setVisibility(VISIBLE);
        avatarView.setVisibility(GONE);
        roleIconView.setVisibility(GONE);
        titleView.setText(title);
        subtitleView.setText(subtitle);
    }

    /**
     * Avatar mode hides the subtitle. The roles string goes to UserEntity.getRoleFlag, and only
     * the number it returns picks the badge.
     */
    public void setAvatarAndRole(String title,String avatarUrl,String roles){
        titleView.setVisibility(VISIBLE);
        subtitleView.setVisibility(GONE);
        avatarView.setVisibility(VISIBLE);
        titleView.setText(title);
        ImageLoader2.loadAvatar(context,avatarUrl,avatarView);

        //身份
        int roleFlag = UserEntity.getRoleFlag(roles);
        // Flag 2 shows auth_v_m and flag 1 shows auth_v_m_blue. Any other value hides the icon, so
        // a stale badge is cleared when the row is reused.
        if (2 == roleFlag) {
            roleIconView.setVisibility(VISIBLE);
            roleIconView.setImageResource(R.mipmap.auth_v_m);
        } else if (1 == roleFlag) {
            roleIconView.setVisibility(VISIBLE);
            roleIconView.setImageResource(R.mipmap.auth_v_m_blue);
        } else {
            roleIconView.setVisibility(GONE);
        }
    }


}
