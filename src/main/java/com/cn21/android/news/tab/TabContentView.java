/*
 * Contract for a tab's content page to scroll back to its top.
 */
package com.cn21.android.news.tab;

/**
 * 选项卡对应的内容页：双击选项卡时回到顶部
 */
public interface TabContentView {

    void scrollToTop();
}
