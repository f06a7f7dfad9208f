package com.cn21.android.news.view;

/**
 * 状态视图中提示按钮的点击回调
 */
public interface OnStateButtonClickListener extends CommonStateView.OnButtonClickListener {
}
