/*
 * Callbacks from article read mode for going back and for toggling the mode.
 */
package com.cn21.android.news.view.article;

/**
 * 文章阅读模式的回调：返回、切换阅读模式
 */
public interface ArticleReadModeListener {
    void onBack();

    void onToggleReadMode();
}
