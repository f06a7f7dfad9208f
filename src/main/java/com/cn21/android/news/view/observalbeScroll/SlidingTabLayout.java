/*
 * Builds a horizontally scrolling row of tabs, one per page of a ViewPager, inside a
 * SlidingTabStrip that also receives the indicator settings passed through this class. Tab style
 * is configured first (custom layout ids, even distribution, colorizer, indicator colors, width
 * and thickness), and then setViewPager is called. setViewPager clears the strip, attaches an
 * InternalViewPagerListener to the pager and builds the tabs. scrollToTab keeps the chosen tab in
 * view. It is called on attach and is package-visible for other callers.
 */
package com.cn21.android.news.view.observalbeScroll;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 自定义Tab选中样式
  */
public class SlidingTabLayout extends HorizontalScrollView {

    private static final int TITLE_OFFSET_DIPS = 24;
    /**
     * Pixel form of TITLE_OFFSET_DIPS, used by scrollToTab so that a selected tab is not pinned
     * against the left edge.
     */
    private int titleOffset;

    /**
     * Zero means no custom layout, so populateTabStrip falls back to createDefaultTabView.
     */
    private int tabViewLayoutId;
    private int tabViewTextViewId;

    private boolean distributeEvenly;

    ViewPager viewPager;
    /**
     * Only stored here; setting it does not register it with the pager, which gets an
     * InternalViewPagerListener instead.
     */
    ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Accessibility text per tab position, applied in populateTabStrip only when an entry exists.
     */
    private SparseArray<String> contentDescriptions = new SparseArray<String>();
    final SlidingTabStrip tabStrip;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);
        // Make sure that the Tab Strips fills this View
        setFillViewport(true);

        // Converts 24dp to pixels and truncates, e.g. density 2.0 gives 48 and density 1.5 gives
        // 36.
        titleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);

        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Create default tab views, and add
     */
    private void populateTabStrip() {
        // Reads the distribution and layout-id fields only now, so setDistributeEvenly and
        // setTabViewIds must be called before setViewPager to take effect.
        final PagerAdapter adapter = viewPager.getAdapter();
        final TabClickListener tabClickListener = new TabClickListener(this);

        for (int i = 0; i < adapter.getCount(); i++) {
            TextView textView = null;
            View tabView = null;

            if (tabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext())
                        .inflate(tabViewLayoutId, tabStrip, false);
                textView = (TextView) tabView.findViewById(tabViewTextViewId);
            }

            if (tabView == null) {
                tabView = createDefaultTabView(getContext());
            }

            // A default tab, or a custom layout whose root is itself a TextView, becomes the title
            // view.
            if (textView == null && TextView.class.isInstance(tabView)) {
                textView = (TextView) tabView;
            }

            if (distributeEvenly) {
                LinearLayout.LayoutParams lp =
                        (LinearLayout.LayoutParams) tabView.getLayoutParams();
                // Zero width with weight 1 makes the strip share its width equally among all tabs
                // instead of sizing each tab to its text.
                lp.width = 0;
                lp.weight = 1;
            }
            textView.setText(adapter.getPageTitle(i));
            tabView.setOnClickListener(tabClickListener);
            String desc = contentDescriptions.get(i, null);
            if (desc != null) {
                tabView.setContentDescription(desc);
            }

            tabStrip.addView(tabView);
            // Marks the pager's current page as selected when the strip is first built.
            if (i == viewPager.getCurrentItem()) {
                tabView.setSelected(true);
            }
        }
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }


    final void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = tabStrip.getChildCount();
        // Out-of-range indices and an empty strip are ignored, so callers need not check bounds.
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            // positionOffset is added in pixels to the tab's left edge.
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            // The offset is subtracted except at the very start, so tab 0 at offset 0 scrolls to
            // its own left edge. For example, tab 2 with left 300, offset 0 and titleOffset 48
            // scrolls to 252.
            if (tabIndex > 0 || positionOffset > 0) {
                targetScrollX -= titleOffset;
            }

            scrollTo(targetScrollX, 0);
        }
    }

    protected TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Resolves the theme's selectableItemBackground so the tab shows the standard touch
        // feedback.
        TypedValue outValue = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
                outValue, true);
        textView.setBackgroundResource(outValue.resourceId);
        textView.setAllCaps(true);

        // 16dp padding on all sides, e.g. 48px at density 3.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);

        return textView;
    }


    public void setTabViewIds(int layoutId, int textViewId) {
        tabViewLayoutId = layoutId;
        tabViewTextViewId = textViewId;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (viewPager != null) {
            // Realigns the strip with the pager's current page whenever the view is attached.
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    /**
     * Set the custom {@link TabColorizer} to be used.
     */
    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.setCustomTabColorizer(tabColorizer);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setSelectedIndicatorColors(colors);
    }

    public void setSelectIndicatorWidth(int width) {
        tabStrip.setSelectIndicatorWidth(width);
    }

    /**
     * Sets the thickness of the indicator.
     */
    public void setSelectedIndicatorThickness(int thickness) {
        tabStrip.setSelectedIndicatorThickness((float) thickness);
    }

    /**
     * Sets the associated view pager. Note that the assumption here is that the pager content
     * (number of tabs and tab titles) does not change after this call has been made.
     */
    public void setViewPager(ViewPager viewPager) {
        // Clears old tabs first, so calling this again does not duplicate them. Passing null just
        // leaves the strip empty.
        tabStrip.removeAllViews();

        this.viewPager = viewPager;
        if (viewPager != null) {
            // ViewPager keeps only one listener through this setter, so any listener set on the
            // pager earlier is replaced.
            viewPager.setOnPageChangeListener(new InternalViewPagerListener(this));
            populateTabStrip();
        }
    }

}
