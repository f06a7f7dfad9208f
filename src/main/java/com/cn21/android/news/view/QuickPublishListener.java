/*
 * Maps each PublishClickListener callback onto a renamed method and passes the boolean through
 * unchanged, so implementers write only onAction and onDismiss.
 */
package com.cn21.android.news.view;

/**
 * 首页快捷发布栏的回调：onAction(true) 为点击发布栏内容去发布，onAction(false) 为按下触摸层，
 * onDismiss 为发布栏收起。
 */
public interface QuickPublishListener extends PublishClickListener {

    void onAction(boolean isPublish);

    void onDismiss();

    @Override
    default void onQuickPublishClick(boolean fromPoint) {
        onAction(fromPoint);
    }

    @Override
    default void onBarHidden() {
        onDismiss();
    }
}
