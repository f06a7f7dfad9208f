/*
 * Hosts an InfiniteViewPager filling the layout and a row of dot indicators pinned to the bottom,
 * and advances the pager from a main-thread Handler. The cycle task reposts itself every duration
 * ms; setDuration, attach and detach first remove pending runs, so repeated calls do not stack
 * extra cycles. Dots are not updated on page change here; callers call setIndicator, for example
 * from a listener added with addOnPageChangeListener.
 */
package com.cn21.android.news.view.FocusPicView;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cn21.android.news.view.FocusPicView.Tricks.InfiniteViewPager;
import com.cn21.android.news.view.FocusPicView.Tricks.SliderPageListener;
import com.cn21.android.news.view.FocusPicView.animation.SliderAnimation;

/**
 * 首页焦点图轮播：内含翻页容器和底部指示点，每隔 duration 毫秒自动翻到下一页（到末页后回到第一页）。
 */
public class SliderLayout extends RelativeLayout {

    /**
     * ARGB colours: the selected dot is opaque white, the others half-transparent white.
     */
    private static final int DOT_SELECTED = 0xFFFFFFFF;
    private static final int DOT_NORMAL = 0x80FFFFFF;

    private final InfiniteViewPager viewPager;
    private final LinearLayout indicatorLayout;
    /**
     * Bound to the main looper so the task can touch the pager directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SliderAnimation customAnimation;
    private long duration;

    private final Runnable cycleTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                // Wraps to the first page: with three pages, page 2 goes to 0. With no adapter or
                // one page nothing moves, but the task still reposts, so cycling starts once pages
                // exist.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % adapter.getCount(), true);
            }
            handler.postDelayed(this, duration);
        }
    };

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new InfiniteViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        addView(indicatorLayout, params);
        // On each selected page the custom animation runs on the whole pager view.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (customAnimation != null) {
                    customAnimation.onNextItemAppear(viewPager);
                }
            }
        });
    }

    public void setPresetTransformer(PresetTransformer transformer) {
        // Draws pages in reverse order; Default passes a null transformer.
        viewPager.setPageTransformer(true, transformer.transformer);
    }

    public void setCustomAnimation(SliderAnimation animation) {
        this.customAnimation = animation;
    }

    /**
     * 设置自动翻页的间隔并开始轮播
     */
    public void setDuration(long duration) {
        this.duration = duration;
        // Clears a pending run before rescheduling; a duration of 0 or less stops cycling.
        handler.removeCallbacks(cycleTask);
        if (duration > 0) {
            handler.postDelayed(cycleTask, duration);
        }
    }

    public void addOnPageChangeListener(SliderPageListener listener) {
        viewPager.addOnPageChangeListener(listener);
    }

    /**
     * 按页数补齐指示点，并点亮第 position 个
     */
    public void setIndicator(int position) {
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        // 6 dp converted to pixels; at density 2 each dot is 12 px with 6 px side margins and 12
        // px above and below.
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        // Adds or removes dots until there is exactly one per page.
        while (indicatorLayout.getChildCount() < count) {
            ImageView dot = new ImageView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(size / 2, size, size / 2, size);
            indicatorLayout.addView(dot, lp);
        }
        while (indicatorLayout.getChildCount() > count) {
            indicatorLayout.removeViewAt(indicatorLayout.getChildCount() - 1);
        }
        // Each dot gets a new oval drawable; a position outside 0..count-1 leaves every dot
        // unselected.
        for (int i = 0; i < count; i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == position ? DOT_SELECTED : DOT_NORMAL);
            ((ImageView) indicatorLayout.getChildAt(i)).setImageDrawable(shape);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes cycling when reattached, if a positive duration was set earlier.
        handler.removeCallbacks(cycleTask);
        if (duration > 0) {
            handler.postDelayed(cycleTask, duration);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the handler from reposting for a view that is off screen.
        handler.removeCallbacks(cycleTask);
        super.onDetachedFromWindow();
    }
}
