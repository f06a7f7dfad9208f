/*
 * A GridView that lays out every row at full height, so it never scrolls by itself.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * @desc 不自动滚动的GridView。
 * <p> 重写onMeasure方法，并转换MeasureSpec，模式为AT_MOST，且将值设置的极大。
 * 实现了禁止GdridView滚动效果
 */
public class NoScrollGridView extends GridView {
    public NoScrollGridView(Context context) {
        super(context);
    }

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifted right by two because MeasureSpec keeps the mode in the top two bits, leaving 30
        // bits for the size.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
