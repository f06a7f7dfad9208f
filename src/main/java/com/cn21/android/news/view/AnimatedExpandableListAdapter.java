/*
 * Base expandable-list adapter that keeps a reference to its AnimatedExpandableListView, set
 * through the package-private setExpandableListView.
 */
package com.cn21.android.news.view;

import android.widget.BaseExpandableListAdapter;

/**
 * AnimatedExpandableListView 的适配器，列表设置适配器时把自己交给它
 */
public abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

    private AnimatedExpandableListView parent;

    void setExpandableListView(AnimatedExpandableListView parent) {
        this.parent = parent;
    }
}
