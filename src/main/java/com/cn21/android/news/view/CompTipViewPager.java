/*
 * Two-page pager that shares horizontal drags with the host activity's touch layout. Once
 * inflated, it swaps in a fixed-speed scroller and loads a complaints page and a tip-off page. It
 * reports page selections to an optional listener. Touch handling depends on the touch layout's
 * status. When the status is not 1, every event goes to that layout. Otherwise, edge swipes past
 * the first or last page are handed over to it.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.cn21.android.commonView.photoView.PhotoViewPager;
import com.cn21.android.news.R;
import com.cn21.android.news.activity.NewsAppActivity2;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.view.adapter.BasePagerAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 页显示框
 */
public class CompTipViewPager extends PhotoViewPager {
    /**
     * Fields x_temp01/y_temp01 hold the down position, x_temp02/y_temp02 the latest move position,
     * and is marks a gesture already handed to the touch layout.
     */
    private final static String TAG = CompTipViewPager.class.getSimpleName();
    private float x_temp01 = 0, y_temp01 = 0, x_temp02 = 0, y_temp02 = 0;
    private boolean is = false;
    private int currentPage = 1;// 标注当前页面第一页
    private int pageSize = 0;

    private OnPageChanged onPageChanged;

    private NewsAppActivity2 mContext;
    LayoutInflater inflater;

	public CompTipViewPager(Context context) {
        super(context);
        // The context must be a NewsAppActivity2, or this cast throws ClassCastException.
        this.mContext = (NewsAppActivity2) context;
        inflater = mContext.getLayoutInflater();
    }

    public CompTipViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = (NewsAppActivity2) context;
        inflater = mContext.getLayoutInflater();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initHeaderViewPager();
    }

    /**
     * 控制速度
     */
    private void initHeaderViewPager() {
        // This swaps ViewPager's private scroller to fix the paging speed; if reflection fails,
        // the exception is ignored and the default scroller stays.
        try {
            Field mField;
            mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            FixedSpeedScroller mScroller = new FixedSpeedScroller(getContext(),
                    new LinearInterpolator());
            mField.set(this, mScroller);
        } catch (IllegalArgumentException | IllegalAccessException
                | NoSuchFieldException e) {
        }

        // 添加监听器
        setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                Log.d("test", "cvpager onPageSelected---" + arg0);
                // currentPage is 1-based, while the listener is given the 0-based position.
                currentPage = (arg0 + 1);// 标注当前页面
                setPageChanged(currentPage - 1);

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        tipoffLayout = (TipOffWallLayout) inflater.inflate(
                R.layout.tip_off_wall_layout, null);
        complaintsLayout = (ComplaintsWallLayout) inflater.inflate(
                R.layout.complaints_wall_layout, null);
        // The list order fixes the page indexes: complaints at 0, tip-off at 1.
        List<View> listsView = new ArrayList<View>();
        listsView.add(complaintsLayout);
        listsView.add(tipoffLayout);
        pageSize = listsView.size();

        BasePagerAdapter listViewPagerAdapter = new BasePagerAdapter(listsView);
        setAdapter(listViewPagerAdapter);
        // Passing the initial value 1 requests index 1, which is the tip-off layout.
        this.setCurrentItem(currentPage);
    }

    private TipOffWallLayout tipoffLayout;
    private ComplaintsWallLayout complaintsLayout;

    /**
     * The layouts exist only after onFinishInflate, so this and the other delegating methods throw
     * NullPointerException if called earlier.
     */
    public void initData(String listsId, String artType) {
        tipoffLayout.initData(listsId, artType);
        complaintsLayout.initData();
    }

    public void clearDate() {
        tipoffLayout.clearData();
        complaintsLayout.clearData();
    }

    private void setPageChanged(int pagerNum) {
        if (onPageChanged != null) {
            onPageChanged.pageChanged(pagerNum);
        }
    }

    public interface OnPageChanged {
        void pageChanged(int pagerNum);
    }

    public void setOnPageChangedLis(OnPageChanged onPageChangedLis) {
        this.onPageChanged = onPageChangedLis;
    }

    public void setNightMode(boolean night) {
        tipoffLayout.setNightMode(night);
        complaintsLayout.setNightMode(night);
    }

    /**
     * 非居中状态时拦截全部触摸事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Log.d(TAG, "onInterceptTouchEvent---" + ev.getAction());
        // Intercepting every event when the status is not 1 keeps touches away from the child
        // pages and routes them to onTouchEvent below.
        if (mContext.getTouchLayout().getStatus() != 1) {
            Log.d("TAG", "onInterceptTouchEvent---getStatus---not STATUS_CENTER");
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Log.d(TAG, "onTouchEvent---" + ev.getAction());
        if (mContext.getTouchLayout().getStatus() != 1) {
            Log.d("TAG", "onTouchEvent---getStatus---not STATUS_CENTER");
            // The whole gesture goes to the touch layout and is consumed without paging.
            mContext.getTouchLayout().onTouchEvent(ev);
            return true;
        }
        float x = ev.getRawX();
        float y = ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts by resetting the hand-off flag and recording the start
                // point.
                mContext.getTouchLayout().onTouchEvent(ev);
                is = false;
                x_temp01 = x;
                y_temp01 = y;
                Log.d(TAG, "x_temp01---" + x_temp01 + "--y_temp01--" + y_temp01);
                break;
            case MotionEvent.ACTION_UP:
                Log.d(TAG, "is====" + is);
                // The release goes to the touch layout if it owns the gesture or if item clicks
                // are disabled.
                if (is || !mContext.getItemClickabe())
                    mContext.getTouchLayout().onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                x_temp02 = x;
                y_temp02 = y;
                float dexX = x_temp02 - x_temp01;
                float dexY = y_temp02 - y_temp01;
                Log.d(TAG, "dexX---" + dexX + "--dexY--" + dexY + "..x_temp01---" + x_temp01 + "--y_temp01--" + y_temp01);
                // A move counts as horizontal when it passes 20 px and is more than twice the
                // vertical travel. For example, dx=30 and dy=10 qualifies, while dx=30 and dy=20
                // does not, since 30 is not more than 40.
                if (Math.abs(dexX) > 20 && Math.abs(dexX) > 2 * Math.abs(dexY)) {
                    Log.d(TAG, "左右滑动");
                    // 在第一页向右滑动或最后一页向左滑动时，交给TouchLayout处理
                    if ((dexX > 0 && currentPage == 1) || (dexX < 0 && currentPage == pageSize)) {
                        Log.d(TAG, "============");
                        is = true;
                        mContext.getTouchLayout().onTouchEvent(ev);
                    }
                }
                break;
        }
        // A handed-off gesture returns true without calling super, so the pager does not scroll
        // past its edges.
        return is ? is : super.onTouchEvent(ev);
    }
}
