/*
 * Three callbacks around one follow request, one of them for the not-logged-in case.
 */
package com.cn21.android.news.view.adapter;

/**
 * 列表中关注按钮的过程回调：开始请求、需要先登录（带被关注者 openId）、请求结束
 */
public interface ItemSelectListener {
    void onFollowStart();

    void onLoginRequired(String openId);

    void onFollowEnd();
}
