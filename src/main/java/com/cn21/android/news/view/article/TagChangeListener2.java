/*
 * Check callbacks in which onTagAdded and onTagRemoved default to onTagChecked and onTagUnchecked,
 * so implementations need only those two.
 */
package com.cn21.android.news.view.article;

import com.cn21.android.news.model.TagEntity;

/**
 * 推荐标签面板中标签勾选/取消的回调：面板报告 onTagAdded / onTagRemoved，即勾选 / 取消勾选
 */
public interface TagChangeListener2 {

    default void onTagAdded(TagEntity tag) {
        onTagChecked(tag);
    }

    default void onTagRemoved(TagEntity tag) {
        onTagUnchecked(tag);
    }

    void onTagChecked(TagEntity entity);

    void onTagUnchecked(TagEntity entity);
}
