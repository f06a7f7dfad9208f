/*
 * Binds a UserEntity to the user page header views looked up from the activity: display name, memo
 * and avatar, then asks the activity to refresh its statistics. Later changes can update just the
 * name or the follow counts, and a successful result from another screen makes the activity
 * reload.
 */
package com.cn21.android.news.view.user;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.activity.UserInfoActivity;
import com.cn21.android.news.manage.UserManager;
import com.cn21.android.news.model.UserEntity;
import com.cn21.android.news.utils.ImageLoaderUtils;

/**
 * 个人主页头部：头像、名字、简介。点面板时收起/展开简介区。
 */
public class HeaderPresenter {
    final UserInfoActivity activity;
    final UserManager userManager;
    final View headerLayout;
    final View infoLayout;
    final ImageView avatarView;
    final TextView nickView;
    final TextView memoView;

    public HeaderPresenter(UserInfoActivity activity, UserManager userManager) {
        this.activity = activity;
        this.userManager = userManager;
        headerLayout = activity.findViewById(R.id.user_info_header_layout);
        infoLayout = activity.findViewById(R.id.user_info_info_layout);
        avatarView = (ImageView) activity.findViewById(R.id.user_info_avatar);
        nickView = (TextView) activity.findViewById(R.id.user_info_nick);
        memoView = (TextView) activity.findViewById(R.id.user_info_memo);
    }

    public View getHeaderLayout() {
        return headerLayout;
    }

    public View getInfoLayout() {
        return infoLayout;
    }

    public void handlePanelClick() {
        // Anything but VISIBLE, including INVISIBLE, becomes VISIBLE.
        infoLayout.setVisibility(infoLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * Expects a non-null user; the follow counts are refreshed after the name, memo and avatar are
     * set.
     */
    public void bindUser(UserEntity user) {
        updateRemarkName(user);
        memoView.setText(user.memo);
        ImageLoaderUtils.loadHeaderImage(activity, user.iconUrl, avatarView);
        updateFollowState(user);
    }

    /**
     * 关注状态变了，刷新计数
     */
    public void updateFollowState(UserEntity user) {
        // The user argument is not read; the refresh is left entirely to the activity.
        activity.refreshStatistics();
    }

    public void updateRemarkName(UserEntity user) {
        // A non-empty remark name wins over the nickname.
        nickView.setText(!TextUtils.isEmpty(user.remarkName) ? user.remarkName : user.nickName);
    }

    /**
     * 从编辑资料等页面成功返回后重新加载用户
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so any RESULT_OK reloads.
        if (resultCode == Activity.RESULT_OK) {
            activity.refresh();
        }
    }
}
