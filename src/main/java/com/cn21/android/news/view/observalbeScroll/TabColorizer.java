/*
 * Supplies the indicator color for each tab position, used by SlidingTabStrip when drawing.
 */
package com.cn21.android.news.view.observalbeScroll;

/**
 * 按位置给出选中指示条的颜色
 */
public interface TabColorizer {
    int getIndicatorColor(int position);
}
