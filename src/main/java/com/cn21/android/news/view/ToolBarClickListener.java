package com.cn21.android.news.view;

/**
 * 导航栏点击回调（StoreToolBarView 与 ToolBarView 共用），各叫法见 ToolBarListener
 */
public interface ToolBarClickListener extends ToolBarListener {
}
