/*
 * Callback fired with the group the user clicked on the discovery page.
 */
package com.cn21.android.news.listener;

import com.cn21.android.news.model.GroupEntity;

/**
 * 发现页中某个栏目被点击
 */
public interface GroupClickListener {
    void onGroupClick(GroupEntity group);
}
