/*
 * Declares how a row adds top and bottom divider lines and switches each kind of line on or off. A
 * nested callback lets a row create its line helper from its XML attributes.
 */
package com.cn21.ui.library.item;

import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * 包含上下位置的横线
 */
public interface CN21IItemLine {
    public void addTopLine(LayoutInflater lif);
    public void addBottomLine(LayoutInflater lif);

    /**
     * 设置顶部通栏线是否可见
     */
    public void setCloseTopLineVisible(boolean isVisible);

    /**
     * 设置顶部间隔线是否可见
     */
    public void setMarginTopLineVisible(boolean isVisible);

    /**
     * 设置底部通栏线是否可见
     */
    public void setCloseBottomLineVisible(boolean isVisible);

    /**
     * 设置底部间隔线是否可见
     */
    public void setMarginBottomLineVisible(boolean isVisible);

    public interface IInitItemLine {
        /**
         * 初始化itemline上下线条
         * @param parent 父容器
         * @param attrs 属性
         */
        public void initItemLine(ViewGroup parent, AttributeSet attrs);
    }
}
