/*
 * Shows a mark creator's avatar, nickname and role badge at the top of a circle card, and opens
 * that creator's follow screen when the avatar is tapped. initViews must run before setData, which
 * keeps the creator for the click handler.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.model.ArticleMarkCreator;
import com.cn21.android.news.model.ArticleMarkList;
import com.cn21.android.news.model.UserEntity;
import com.cn21.android.news.ui.mine.RNFollowActivity;
import com.cn21.android.news.utils.ImageLoaderUtils;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.ued.apm.util.UEDAgent;

public class CircleItemTopView extends LinearLayout implements View.OnClickListener {

    private ArticleMarkCreator creator;

    private ImageView userIcon;

    private ImageView vipIcon;

    private TextView nickNameText;

    private Context context;

    public CircleItemTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void initViews() {
        userIcon = (ImageView) findViewById(R.id.user_pic_imageView_circle_item_top);
        userIcon.setOnClickListener(this);
        vipIcon = (ImageView) findViewById(R.id.isVip_imageView_circle_item_top);
        nickNameText = (TextView) findViewById(R.id.user_name_textView_circle_item_top);
    }

    public void setData(ArticleMarkList markList) {
        // Returns without changes when the list or its creator is null.
        if (markList == null || markList.creator == null) {
            return;
        }
        creator = markList.creator;

        // The icon and nickname are written only when non-empty; otherwise these views keep what
        // they showed before.
        if (!TextUtils.isEmpty(creator.iconUrl)) {
            ImageLoaderUtils.loadHeaderImageActivity(context, creator.iconUrl, userIcon);
        }

        if (!TextUtils.isEmpty(creator.nickName)) {
            nickNameText.setText(creator.nickName);
        }

        // Role flag 2 shows the auth_v_m badge, 1 shows the blue variant, and any other value
        // hides the badge.
        if (2 == UserEntity.getRoleFlag(creator.roles)) {
            vipIcon.setVisibility(View.VISIBLE);
            vipIcon.setImageResource(R.mipmap.auth_v_m);
        } else if (1 == UserEntity.getRoleFlag(creator.roles)) {
            vipIcon.setVisibility(View.VISIBLE);
            vipIcon.setImageResource(R.mipmap.auth_v_m_blue);
        } else {
            vipIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.user_pic_imageView_circle_item_top == v.getId()) {
            // The tap is tracked before the network check, so it is counted even when offline; the
            // follow screen opens only when the creator has an openid.
            UEDAgent.trackCustomKVEvent(context, "excerptCard_portrait_click", null, null);
            if (!NetworkUtil.isNetworkAvailable(context)) {
                ToastUtils.showToastRes(context, R.string.net_not_available);
                return;
            }
            if (creator != null && !TextUtils.isEmpty(creator.openid)) {
                RNFollowActivity.launch(context, creator.openid);
            }
        }
    }
}
