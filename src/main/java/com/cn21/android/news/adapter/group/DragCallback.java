/*
 * Declares one no-argument callback, onFinish, for callers to implement.
 */
package com.cn21.android.news.adapter.group;

/**
 * 频道编辑结束(拖动或点选完成)时的回调
 */
public interface DragCallback {
    void onFinish();
}
