package com.cn21.android.news.fragment;

import android.support.v4.app.Fragment;

/**
 * 发现页关注用户的页面；其类名作为关注请求的来源。
 */
public class UserFollowFragment extends Fragment {
}
