/*
 * Hosts the home screen's tab strip and ViewPager and keeps them in step: tapping a tab or swiping
 * a page both go through selectItem, which moves the pager, restyles every tab and scrolls the
 * strip so the chosen tab is visible. The strip holds one tab per group plus a trailing More tab,
 * and each tab's view tag is its index, which the shared tab click listener uses to tell page tabs
 * from More. initViews must run first, and setAdapter before any double tap or publish notice,
 * since those look up fragments through pagerAdapter.
 */
package com.cn21.android.news.view.common;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.pager.MainPagerAdapter;
import com.cn21.android.news.activity.AddFollowActivity;
import com.cn21.android.news.activity.DragGroupActivity;
import com.cn21.android.news.activity.SearchActivity;
import com.cn21.android.news.tab.NavTabView;
import com.cn21.android.news.tab.TabContentView;
import com.cn21.android.news.fragment.FollowFragment;
import com.cn21.android.news.model.GroupEntity;
import com.cn21.android.news.model.PublishResultEntity;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.DisplayUtils;
import com.cn21.android.news.utils.LogUtils;
import com.cn21.ued.apm.util.UEDAgent;

import java.util.List;

public class MainFragRootView extends RelativeLayout
        implements ViewPager.OnPageChangeListener, View.OnClickListener {
    static final String TAG = MainFragRootView.class.getSimpleName();

    private Context context;
    private ImageView searchIcon;
    LinearLayout tabContainer;
    private HorizontalScrollView tabScrollView;
    ViewPager viewPager;
    private ImageView addIcon;
    private ImageView followWhitePoint;

    MainPagerAdapter pagerAdapter;

    /**
     * Replaced in the constructor by 5dp in pixels; it is the gap left past a tab's right edge
     * when scrolling right.
     */
    private int tabOffsetPadding = 10;
    private GestureDetector gestureDetector;

    public MainFragRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        tabOffsetPadding = DisplayUtils.dip2px(context, 5f);
    }

    /**
     * Does nothing until initViews has found both the container and the scroll view; the last
     * child is taken as the More tab.
     */
    private void scrollToTab(NavTabView navTab, int position) {
        if (tabContainer == null || tabScrollView == null) {
            return;
        }

        int navBarWidth = tabScrollView.getWidth(); // 选项卡条的宽度
        int childCount = tabContainer.getChildCount(); // 选项卡数量
        View childAt = tabContainer.getChildAt(childCount - 1); // 找到最后一个选项卡view"更多"
        int moreTabWidth = childAt.getWidth(); // “更多”选项卡宽度

        // share of the "more" tab width, larger the closer the tab is to it
        int differencePx = tabContainer.getChildCount() - 1 - position;
        // For the "more" tab itself differencePx is 0 and no offset is added. For example,
        // with 6 children and a 120px "more" tab, position 1 gives 120/4 = 30 and position 4 gives
        // 120/1 = 120.
        int moreOffset = differencePx > 0 ? moreTabWidth / differencePx : 0;

        LogUtils.debug(TAG, "scrollToTargetLocation------> navBarWidth : " + navBarWidth + "  "
                + ", childCount : " + childCount + " , moreTabWidth : " + moreTabWidth + " , moreOffset : " + moreOffset);

        // Scrolls only when the tab is partly hidden: rightward when its right edge passes the
        // visible width minus moreOffset, leftward when its left edge is left of the current
        // scroll. For example, with a 720px strip at scroll 0, moreOffset 30 and padding 10, a tab
        // whose right edge is 700 exceeds 690, so the strip scrolls to 700 + 10 + 30 - 720 = 20.
        if (navTab.getRight() > tabScrollView.getScrollX() + navBarWidth - moreOffset) {
            LogUtils.debug(TAG, "scrollToTargetLocation------> 1 : " + (navTab.getRight() + tabOffsetPadding + moreOffset - navBarWidth));
            tabScrollView.smoothScrollTo(navTab.getRight() + tabOffsetPadding + moreOffset - navBarWidth, 0);
        } else if (navTab.getLeft() < tabScrollView.getScrollX()) {
            LogUtils.debug(TAG, "scrollToTargetLocation------> 2 : " + navTab.getLeft());
            tabScrollView.smoothScrollTo(navTab.getLeft(), 0);
        }
    }

    /**
     * The More tab gets the group count as its tag, which equals its child index, so
     * tabClickListener recognizes it as the last child.
     */
    private void addMoreTab(int count) {
        GroupItemView groupView = new GroupItemView(context);
        groupView.init();// 更多
        groupView.setTag(count);
        groupView.setOnClickListener(tabClickListener);
        groupView.setDoubleClickListener(gestureDetector); // 监听双击
        tabContainer.addView(groupView);
    }

    public void initViews() {
        tabScrollView = (HorizontalScrollView) findViewById(R.id.tab_scroll_view);
        tabScrollView.setSmoothScrollingEnabled(true);
        tabContainer = (LinearLayout) findViewById(R.id.group_container);
        searchIcon = (ImageView) findViewById(R.id.search_icon);
        addIcon = (ImageView) findViewById(R.id.add);
        followWhitePoint = (ImageView) findViewById(R.id.iv_red_point);
        if (AccountUtils.hasNewFollow()) {
            setFollowWhitePointIvVisibility(VISIBLE);
        } else {
            setFollowWhitePointIvVisibility(GONE);
        }
        searchIcon.setOnClickListener(this);
        addIcon.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.addOnPageChangeListener(this);
        // The detector is created here, so it exists before setTabs hands it to each tab.
        initGestureDetector();
    }

    public void selectPage(int index) {
        selectItem(index, true);
    }

    /**
     * Rebuilds the strip and selects targetIndex without scrolling at once; the scroll waits for
     * the target tab's layout, when its edges are known, through a global layout listener on that
     * tab.
     */
    public void setTabs(final int targetIndex, List<GroupEntity> groups) {
        tabContainer.removeAllViews();

        for (int index = 0; index < groups.size(); index++) {
            GroupEntity entity = groups.get(index);

            final GroupItemView groupView = new GroupItemView(context);
            groupView.setEntity(entity);
            groupView.setTag(index);
            groupView.setOnClickListener(tabClickListener);
            groupView.setDoubleClickListener(gestureDetector); // 监听双击

            if (targetIndex == index) {
                groupView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        scrollToTab(groupView, targetIndex);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });
            }

            tabContainer.addView(groupView);
        }
        addMoreTab(groups.size());
        selectItem(targetIndex, false);
    }

    public void selectItem(final int position, boolean isScroll) {
        LogUtils.debug(TAG, "onItemSelected------> position : " + position + "  , isScroll : " + isScroll + " , viewPager.getCurrentItem() : " + viewPager.getCurrentItem());

        // Skipped when the pager is already there, which also stops the loop of setCurrentItem
        // firing onPageSelected, which calls back into this method.
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position); // viewpager跳转到选中页
            // Page 1 is tracked as a follow-tab click.
            if (position == 1) {
                UEDAgent.trackCustomKVEvent(context, "home_follow_click", null);
            }
        }

        // Every child, the More tab included, is cast to NavTabView; only the one at position is
        // marked active.
        for (int i = 0; i < tabContainer.getChildCount(); i++) { // 改变选项卡样式
            if (i == position) {
                ((NavTabView) tabContainer.getChildAt(i)).setActive(true);
            } else {
                ((NavTabView) tabContainer.getChildAt(i)).setActive(false);
            }
        }

        currentPosition = position;
        if (isScroll) {
            // A width of 0 means the strip is not laid out yet, so the scroll is put off to a
            // global layout callback.
            if (tabScrollView.getWidth() == 0) {
                LogUtils.debug(TAG, "onItemSelected getViewTreeObserver------> ");
                tabScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        LogUtils.debug(TAG, "onItemSelected onGlobalLayout------> ");
                        scrollToTab((NavTabView) tabContainer.getChildAt(position), position);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });
            } else {
                LogUtils.debug(TAG, "onItemSelected scrollToTargetLocation------> ");
                scrollToTab((NavTabView) tabContainer.getChildAt(position), position);
            }
        }
    }

    /**
     * Page 1 must hold a FollowFragment; the adapter's instantiateItem is used to get that page's
     * fragment.
     */
    public void notifyPublishResult(PublishResultEntity result) {
        FollowFragment fragment = (FollowFragment) pagerAdapter.instantiateItem(viewPager, 1);
        fragment.onPublishResult(result);
    }

    /**
     * Same rebuild as the other setTabs, but always selects page 0 and scrolls the strip at once.
     */
    public void setTabs(List<GroupEntity> groups) {
        tabContainer.removeAllViews();

        for (int index = 0; index < groups.size(); index++) {
            GroupEntity entity = groups.get(index);

            GroupItemView groupView = new GroupItemView(context);
            groupView.setEntity(entity);
            groupView.setTag(index);
            groupView.setOnClickListener(tabClickListener);
            groupView.setDoubleClickListener(gestureDetector); // 监听双击

            tabContainer.addView(groupView);
        }
        addMoreTab(groups.size());
        selectPage(0);
    }

    public void initGestureDetector() {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap on any tab scrolls the page at currentPosition to the top; that
                // page must be a TabContentView.
                TabContentView contentView = (TabContentView) pagerAdapter.instantiateItem(viewPager, currentPosition);
                contentView.scrollToTop();
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        });
    }

    /**
     * Counts the More tab too, so it is one more than the number of groups.
     */
    public int getCount() {
        return tabContainer.getChildCount();
    }

    public int getCurrtPosition() {
        return currentPosition;
    }

    /**
     * Stays -1 until the first selectItem call.
     */
    int currentPosition = -1;

    /**
     * 选项卡点击事件
     */
    OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Three cases: the last child opens the group drag screen with the current page,
            // tapping tab 1 while page 1 is already showing refreshes its follow list, and any
            // other tap switches pages.
            int index = (int) v.getTag();

            if (tabContainer.getChildCount() - 1 == index) { // 选中最后一个“更多”选项卡时打开分组拖动页
                UEDAgent.trackCustomKVEvent(context, "home_arrows_click", null);
                DragGroupActivity.start((Activity) context, currentPosition);
            } else if (viewPager.getCurrentItem() == index && index == 1) {
                FollowFragment fragment = (FollowFragment) pagerAdapter.instantiateItem(viewPager, 1);
                fragment.refreshList();
            } else {
                selectPage(index); // 切换到选中的分页
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add:
                // Whether the new-follow dot is showing is passed on to the add-follow screen.
                boolean hasNew = followWhitePoint.getVisibility() == View.VISIBLE;
                UEDAgent.trackCustomKVEvent(context, "mian_addperson_click", null);
                LogUtils.debug("MainFragRootView", "--UED : mian_addperson_click");
                AddFollowActivity.start(context, hasNew);
                break;
            case R.id.search_icon:
                //搜索-icon
                UEDAgent.trackCustomKVEvent(context, "Search", null);
                LogUtils.debug("MainFragRootView", "--UED : Search");
                SearchActivity.startDefault((Activity) context);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Swipes route through the same selection path as taps, so the strip follows the pager.
        selectPage(position);
    }

    /**
     * Kept in a field as well because fragment lookups go through pagerAdapter, not
     * viewPager.getAdapter().
     */
    public void setAdapter(MainPagerAdapter adapter) {
        pagerAdapter = adapter;
        viewPager.setAdapter(adapter);
    }

    public void setFollowWhitePointIvVisibility(int visibility) {
        followWhitePoint.setVisibility(visibility);
    }
}
