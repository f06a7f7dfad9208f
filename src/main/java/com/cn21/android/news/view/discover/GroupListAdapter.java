/*
 * Subclass that adds nothing to the adapter package's GroupListAdapter, so both names give the
 * same column list behavior.
 */
package com.cn21.android.news.view.discover;

import android.content.Context;

/**
 * 栏目列表，同 com.cn21.android.news.view.adapter.GroupListAdapter
 */
public class GroupListAdapter extends com.cn21.android.news.view.adapter.GroupListAdapter {

    public GroupListAdapter(Context context) {
        super(context);
    }
}
