/*
 * Turns ViewPager's horizontal paging into vertical paging. Before ViewPager sees a touch event,
 * the event's vertical position is mapped onto the horizontal axis, so a vertical drag drives
 * ViewPager's horizontal swipe logic. A page transformer then cancels the horizontal slide of each
 * page and moves it vertically instead.
 */
package com.cn21.android.news.view.verticalPageView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 竖直翻页的 ViewPager：把触摸事件的横纵坐标互换交给 ViewPager 处理，
 * 再用页面变换把横向排列的页面摆成上下排列。
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(true, new VerticalPageTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * Scales each axis to the other's size: on a 400x800 view, a touch 200px down becomes x = 200
     * / 800 * 400 = 100. Running it twice restores the original coordinates. It is skipped while
     * the view has no size, which avoids dividing by zero.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        if (width > 0 && height > 0) {
            float newX = (ev.getY() / height) * width;
            float newY = (ev.getX() / width) * height;
            ev.setLocation(newX, newY);
        }
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Swaps the coordinates back, so an event that is not intercepted reaches the child views
        // at its real location.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }

    private static class VerticalPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            // Pages more than one page away are hidden.
            if (position < -1 || position > 1) {
                view.setAlpha(0);
            } else {
                view.setAlpha(1);
                // 抵消横向滑动，改为纵向位移
                view.setTranslationX(view.getWidth() * -position);
                // At position 0.5, for example, the page moves down by half its height.
                view.setTranslationY(position * view.getHeight());
            }
        }
    }
}
