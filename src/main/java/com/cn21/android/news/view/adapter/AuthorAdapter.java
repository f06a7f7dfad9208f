/*
 * Author list with no behaviour of its own; everything comes from UserListAdapter.
 */
package com.cn21.android.news.view.adapter;

import android.content.Context;

/**
 * 文章签名作者列表，同 UserListAdapter（行下显示粉丝数）
 */
public class AuthorAdapter extends UserListAdapter {

    public AuthorAdapter(Context context) {
        super(context);
    }
}
