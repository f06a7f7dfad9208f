/*
 * Callbacks for when a tag is added to or removed from the input.
 */
package com.cn21.android.news.view.article;

import com.cn21.android.news.model.TagEntity;

/**
 * 标签输入框中标签增删的回调
 */
public interface TagChangeListener {
    void onTagAdded(TagEntity tag);

    void onTagRemoved(TagEntity tag);
}
