/*
 * Combines a tab bar and a swipeable pager, inflated from layout_fragment_tabs, in one
 * FrameLayout. Callers fill the pager with setupViewPager, fill the bar with setTabBarData and
 * highlight a tab with selectTab. Every constructor runs initView, which attaches a
 * PageChangeListener that cross-fades tab selection images while the user drags. Tab children must
 * be TabBarItem instances, since selectTab and the listener cast each child to it.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.FragmentListPagerAdapter;
import com.cn21.android.news.utils.DebugLog;
import com.cn21.android.news.utils.MathUtil;

import java.util.List;

public class FragmentTabsView extends FrameLayout {

    public LinearLayout tabBarLayout = null;

    public MyViewPager viewPager = null;

    private List<Fragment> fragments = null;

    public FragmentPagerAdapter pagerAdapter = null;
    public View gapView;


    public FragmentTabsView(Context context) {
        super(context);
        initView(context, null);
    }

    public FragmentTabsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public FragmentTabsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Inflating with this view as root attaches the layout's views directly to it, so the
        // lookups below search inside this view.
        View childView = LayoutInflater.from(context).inflate(R.layout.layout_fragment_tabs, this);
        tabBarLayout = (LinearLayout)childView.findViewById(R.id.tabbar_layout_contaitner);
        viewPager = (MyViewPager) childView.findViewById(R.id.viewpager);

        gapView=childView.findViewById(R.id.gapView);
        // The listener reads the tab bar's child count on each callback, so tabs added later by
        // setTabBarData are taken into account.
        viewPager.setOnPageChangeListener(new PageChangeListener(viewPager, tabBarLayout));

    }


    public void setContainerVisibility(int visibility) {
        if (tabBarLayout != null){
            tabBarLayout.setVisibility(visibility);
            gapView.setVisibility(visibility);
        }
    }



    public List<Fragment> getFragments() {
        return fragments;
    }

    public void setupViewPager(FragmentManager fragmentManager, List<Fragment> fragments, FragmentPagerAdapter pagerAdapter) {
        this.fragments = fragments;
        // A null adapter selects a FragmentListPagerAdapter built over the same list; a given
        // adapter is used as is, and the list is then only stored for getFragments.
        if (pagerAdapter == null) {
            this.pagerAdapter = new FragmentListPagerAdapter(fragmentManager, fragments);
        }else {
            this.pagerAdapter = pagerAdapter;
        }
        viewPager.setAdapter(this.pagerAdapter);
    }

    public void setTabBarData(List<TabBarItem> views) {
        for (TabBarItem view : views) {
            // Weight 1 on every tab gives each an equal share of the bar along its orientation, a
            // quarter each with four tabs. Tabs are appended, so a second call adds a second set.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    1.0f
            );
            params.gravity = Gravity.CENTER;
            view.setLayoutParams(params);
            tabBarLayout.addView(view);
        }
    }
    public void selectTab(int pos) {
        // Clears the selected image and colour on every tab, then sets them on pos alone; pos must
        // be a valid child index, or getChildAt yields null and the call fails.
        for (int i = 0; i < tabBarLayout.getChildCount(); i++) {
            ((TabBarItem)tabBarLayout.getChildAt(i)).setSelectedImageVisible(false);
            ((TabBarItem)tabBarLayout.getChildAt(i)).setTextViewColor(false);
        }
        ((TabBarItem)tabBarLayout.getChildAt(pos)).setSelectedImageVisible(true);
        ((TabBarItem)tabBarLayout.getChildAt(pos)).setTextViewColor(true);
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        private ViewPager viewPager;
        private ViewGroup tabBar;
        /**
         * True from the start of a drag until the pager is idle again, so page changes that never
         * enter the dragging state produce no cross-fade.
         */
        private boolean scrolling = false;

        public PageChangeListener(ViewPager viewPager, ViewGroup tabBar) {
            this.viewPager = viewPager;
            this.tabBar = tabBar;
        }
        @Override
        public void onPageSelected(int position) {
            // Snaps the selection images to the pager's current item: that item's image is fully
            // opaque and all others are hidden.
            updateTabAlpha(viewPager.getCurrentItem());
        }
        @Override
        public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
            if (scrolling) {
                // Fades only when a next tab exists and position is at most 2. If position equals
                // the current item, the user is moving forward: at offset 0.3 the next tab's image
                // gets alpha 0.3 and the current one the complement. Otherwise the current tab
                // takes the offset and the tab at position takes the complement.
                if (position <= 2 && position + 1 < tabBar.getChildCount()) {
                    if (position == viewPager.getCurrentItem()) {
                        getTabView(viewPager.getCurrentItem()).setAlpha((float) MathUtil.subtract(1.0, positionOffset));
                        getTabView(position + 1).setAlpha(positionOffset);
                    } else {
                        getTabView(viewPager.getCurrentItem()).setAlpha(positionOffset);
                        getTabView(position).setAlpha((float) MathUtil.subtract(1.0, positionOffset));
                    }
                }
            }

        }
        private View getTabView(int i) {
            TabBarItem tab = (TabBarItem) tabBar.getChildAt(i);
            // Returns the tab's selectedImage, so alpha changes touch only that image.
            return tab.selectedImage;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            DebugLog.info("mViewPager", "---onPageScrollStateChanged-->" + state);
            // 1 and 0 are ViewPager's dragging and idle states; the settling state leaves the flag
            // unchanged.
            if (state == 1) {
                scrolling = true;
            }
            if (state == 0) {
                scrolling = false;
            }
        }

        public void updateTabAlpha(int position) {
            int N = this.tabBar.getChildCount();
            for (int i = 0; i < N; i++) {
                if (i == position) {
                    getTabView(i).setAlpha(1.0f);
                }else {
                    getTabView(i).setAlpha(0f);
                }
            }
        }
    }
}
