/*
 * No-argument callback; TaskListAdapter fires it for tasks whose code starts with invite.
 */
package com.cn21.android.news.view.adapter;

/**
 * 任务列表中“邀请好友”被点击
 */
public interface OnInviteListener {
    void onInvite();
}
