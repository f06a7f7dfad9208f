/*
 * Makes every scroll take 500 ms, whatever distance or duration the caller asks for.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 翻页时长固定的 Scroller：无论滑动距离多远，一次翻页都用 DURATION 毫秒
 */
public class FixedSpeedScroller extends Scroller {

    private static final int DURATION = 500;

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The caller's duration, such as one ViewPager derives from the distance, is discarded.
        super.startScroll(startX, startY, dx, dy, DURATION);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }
}
