/*
 * Every method has an empty default, and onAvatarClick forwards to onUserClick, so implementers
 * override only what they need.
 */
package com.cn21.android.news.view;

/**
 * 名人推荐页头部的点击回调：点头像或名字报告 onAvatarClick（即 onUserClick），
 * 点头部其余区域报告 onHeaderClick；关注按钮由头部自己处理。
 */
public interface FamousHeaderClickListener {

    default void onAvatarClick() {
        onUserClick();
    }

    default void onHeaderClick() {
    }

    default void onUserClick() {
    }

    default void onFollowClick() {
    }
}
