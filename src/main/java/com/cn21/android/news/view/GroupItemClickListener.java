/*
 * The three-argument default forwards to onItemClick(), whose default does nothing, so an
 * implementer overrides whichever form it needs.
 */
package com.cn21.android.news.view;

import com.cn21.android.news.model.GroupListEntity;

/**
 * 栏目被点击：栏目列表报告栏目、位置和点击前是否选中；首次关注页的栏目项只报告 onItemClick()
 */
public interface GroupItemClickListener extends GroupItemListener {

    @Override
    default void onItemClick() {
    }

    default void onItemClick(GroupListEntity.GroupEntity group, int position, boolean selected) {
        onItemClick();
    }
}
