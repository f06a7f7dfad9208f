/*
 * Routes onButtonClick to onEmptyButtonClick, whose default is empty, so overriding either name
 * handles the click.
 */
package com.cn21.android.news.view;

/**
 * 状态视图中提示按钮的点击回调：页面覆写 onButtonClick 或 onEmptyButtonClick 之一。
 */
public interface StateButtonListener extends CommonStateView.OnButtonClickListener {

    @Override
    default void onButtonClick() {
        onEmptyButtonClick();
    }

    default void onEmptyButtonClick() {
    }
}
