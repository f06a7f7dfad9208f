/*
 * A horizontal tab row that draws a selection indicator along its bottom edge. The ViewPager
 * listener feeds it the current page and fractional offset through onViewPagerPageChanged. onDraw
 * then slides the bar between the current and next tab and blends their colors by that fraction.
 * Colors come from a custom TabColorizer when one is set, otherwise from an internal list that
 * repeats over the tabs. An optional fixed width narrows the bar around the tab's center.
 */
package com.cn21.android.news.view.observalbeScroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * SlidingTabLayout 中横排的 tab 容器，在选中的 tab 下方画指示条；页面滑动时指示条随偏移量
 * 向下一个 tab 移动，颜色在两个 tab 的颜色之间过渡。
 */
class SlidingTabStrip extends LinearLayout {

    private static final int DEFAULT_INDICATOR_COLOR = 0xFF4A90E2;
    private static final float DEFAULT_THICKNESS_DIPS = 2f;

    private final Paint indicatorPaint = new Paint();
    private float indicatorThickness;
    /** 指示条宽度，0 表示与 tab 同宽 */
    private int indicatorWidth;

    private int selectedPosition;
    private float selectionOffset;

    private TabColorizer customTabColorizer;
    private final SimpleTabColorizer defaultTabColorizer = new SimpleTabColorizer();

    SlidingTabStrip(Context context) {
        super(context);
        // LinearLayout skips onDraw by default, and the indicator is drawn there.
        setWillNotDraw(false);
        // Converts the 2 dp default into pixels: at density 3 the bar is 6 pixels thick.
        indicatorThickness = DEFAULT_THICKNESS_DIPS * getResources().getDisplayMetrics().density;
        defaultTabColorizer.setIndicatorColors(DEFAULT_INDICATOR_COLOR);
    }

    void setCustomTabColorizer(TabColorizer customTabColorizer) {
        this.customTabColorizer = customTabColorizer;
        invalidate();
    }

    void setSelectedIndicatorColors(int... colors) {
        // 设置颜色后不再使用自定义的 TabColorizer
        customTabColorizer = null;
        defaultTabColorizer.setIndicatorColors(colors);
        invalidate();
    }

    void setSelectIndicatorWidth(int width) {
        indicatorWidth = width;
        invalidate();
    }

    void setSelectedIndicatorThickness(float thickness) {
        indicatorThickness = thickness;
        invalidate();
    }

    void onViewPagerPageChanged(int position, float positionOffset) {
        selectedPosition = position;
        selectionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        int childCount = getChildCount();
        // Draws nothing until tabs exist, or while the stored position has no tab.
        if (childCount == 0 || selectedPosition >= childCount) {
            return;
        }
        TabColorizer tabColorizer = customTabColorizer != null ? customTabColorizer : defaultTabColorizer;

        View selectedTitle = getChildAt(selectedPosition);
        int left = selectedTitle.getLeft();
        int right = selectedTitle.getRight();
        int color = tabColorizer.getIndicatorColor(selectedPosition);

        // Interpolates toward the next tab only during a scroll and not past the last tab: with
        // offset 0.25, a tab from 0 to 200 and the next from 200 to 400 give a bar from 50 to 250.
        if (selectionOffset > 0f && selectedPosition < childCount - 1) {
            int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
            if (color != nextColor) {
                color = blendColors(nextColor, color, selectionOffset);
            }
            View nextTitle = getChildAt(selectedPosition + 1);
            left = (int) (selectionOffset * nextTitle.getLeft() + (1.0f - selectionOffset) * left);
            right = (int) (selectionOffset * nextTitle.getRight() + (1.0f - selectionOffset) * right);
        }
        // A fixed width applies only if it is narrower than the tab span; the bar from 50 to 250
        // with width 80 becomes 110 to 190 around center 150.
        if (indicatorWidth > 0 && indicatorWidth < right - left) {
            int center = (left + right) / 2;
            left = center - indicatorWidth / 2;
            right = left + indicatorWidth;
        }
        indicatorPaint.setColor(color);
        canvas.drawRect(left, height - indicatorThickness, right, height, indicatorPaint);
    }

    /**
     * ratio 为 1 时得到 color1，为 0 时得到 color2
     */
    private static int blendColors(int color1, int color2, float ratio) {
        // Weights each RGB channel linearly and drops alpha, so the result is always opaque; ratio
        // 0.25 between red 200 and red 0 gives 50.
        float inverseRation = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRation);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRation);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRation);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    private static class SimpleTabColorizer implements TabColorizer {
        private int[] indicatorColors;

        @Override
        public final int getIndicatorColor(int position) {
            // Cycles through the colors by position, so three colors on five tabs give tab 4 the
            // second color.
            return indicatorColors[position % indicatorColors.length];
        }

        void setIndicatorColors(int... colors) {
            indicatorColors = colors;
        }
    }
}
