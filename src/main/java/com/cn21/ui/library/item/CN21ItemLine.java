/*
 * Adds divider lines above and below a row and keeps references to them so that their visibility
 * can be changed later. The constructor reads four flags and four pixel margins from the
 * CN21ItemLine attributes. addTopLine and addBottomLine then append the enabled lines to the given
 * ViewGroup, so the caller must call them before and after adding its own content. A line is
 * either a full-width close line or a margin line inset by horizontal padding.
 */
package com.cn21.ui.library.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cn21.ui.library.R;

public class CN21ItemLine implements CN21IItemLine {
    /**
     * The row that receives the lines; addView always appends them at its end.
     */
    private ViewGroup mViewGroup;

    public float topLineLeftMargin;
    public float topLineRightMargin;
    public View closeTopLine;
    public boolean hasCloseTopLine;
    public View closeBottomLine;
    public float bottomLineLeftMargin;
    public float bottomLineRightMargin;
    public boolean hasCloseBottomLine;

    public View marginTopLine;
    public boolean hasMarginTopLine;
    public View marginBottomLine;
    public boolean hasMarginBottomLine;

    public CN21ItemLine(Context context, ViewGroup viewGroup, AttributeSet attrs) {
        mViewGroup = viewGroup;
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CN21ItemLine);
        // Dimensions are resolved to whole pixels here, and a missing margin becomes 0.
        topLineLeftMargin = a.getDimensionPixelSize(R.styleable.CN21ItemLine_cn21TopLineLeftMargin, 0);
        topLineRightMargin = a.getDimensionPixelSize(R.styleable.CN21ItemLine_cn21TopLineRightMargin, 0);
        bottomLineLeftMargin = a.getDimensionPixelSize(R.styleable.CN21ItemLine_cn21BottomLineLeftMargin, 0);
        bottomLineRightMargin = a.getDimensionPixelSize(R.styleable.CN21ItemLine_cn21BottomLineRightMargin, 0);

        // Missing flags fall back to false; with every flag false no line is added and each
        // set…Visible method does nothing.
        hasCloseTopLine = a.getBoolean(R.styleable.CN21ItemLine_cn21HasCloseTopLine, false);
        hasMarginTopLine = a.getBoolean(R.styleable.CN21ItemLine_cn21HasMarginTopLine, false);
        hasCloseBottomLine = a.getBoolean(R.styleable.CN21ItemLine_cn21HasCloseBottomLine, false);
        hasMarginBottomLine = a.getBoolean(R.styleable.CN21ItemLine_cn21HasMarginBottomLine, false);
        a.recycle();
    }

    @Override
    public void addTopLine(LayoutInflater lif) {
        if (hasCloseTopLine) {
            // Inflating with attachToRoot false only borrows the parent's layout params, and
            // addView then places the line. The layout's root must be a LinearLayout, or the cast
            // fails.
            LinearLayout borderLL = (LinearLayout) lif.inflate(R.layout.item_line_layout, mViewGroup, false);
            mViewGroup.addView(borderLL);
            closeTopLine = borderLL;
        }
        // When both flags are set, the close line is added before the margin line.
        if (hasMarginTopLine) {
            LinearLayout lightLL = (LinearLayout) lif.inflate(R.layout.item_line_layout, mViewGroup, false);
            // Converting pixels to pixels leaves the value unchanged, so this only truncates the
            // stored float; for example, a 16px attribute gives 16px of left padding.
            int leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, topLineLeftMargin, mViewGroup.getResources().getDisplayMetrics());
            int rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, topLineRightMargin, mViewGroup.getResources().getDisplayMetrics());
            // The inset is applied as padding on the inflated container, not as layout margins.
            lightLL.setPadding(leftMargin, 0, rightMargin, 0);
            mViewGroup.addView(lightLL);
            marginTopLine = lightLL;
        }
    }

    @Override
    public void addBottomLine(LayoutInflater lif) {
        // Each call inflates and adds new views and overwrites the stored references, so calling
        // it twice adds duplicate lines.
        if (hasCloseBottomLine) {
            LinearLayout borderLL = (LinearLayout) lif.inflate(R.layout.item_line_layout, mViewGroup, false);
            mViewGroup.addView(borderLL);
            closeBottomLine = borderLL;
        }
        if (hasMarginBottomLine) {
            LinearLayout lightLL = (LinearLayout) lif.inflate(R.layout.item_line_layout, mViewGroup, false);
            int leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, bottomLineLeftMargin, mViewGroup.getResources().getDisplayMetrics());
            int rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, bottomLineRightMargin, mViewGroup.getResources().getDisplayMetrics());
            lightLL.setPadding(leftMargin, 0, rightMargin, 0);
            mViewGroup.addView(lightLL);
            marginBottomLine = lightLL;
        }
    }

    @Override
    public void setCloseTopLineVisible(boolean isVisible) {
        // Does nothing when this line was never added, that is, when its flag was false or
        // addTopLine has not run yet.
        if (null != closeTopLine) {
            if (isVisible) {
                closeTopLine.setVisibility(View.VISIBLE);
            } else {
                closeTopLine.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setMarginTopLineVisible(boolean isVisible) {
        if (null != marginTopLine) {
            if (isVisible) {
                marginTopLine.setVisibility(View.VISIBLE);
            } else {
                marginTopLine.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setCloseBottomLineVisible(boolean isVisible) {
        if (null != closeBottomLine) {
            if (isVisible) {
                closeBottomLine.setVisibility(View.VISIBLE);
            } else {
                closeBottomLine.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setMarginBottomLineVisible(boolean isVisible) {
        if (null != marginBottomLine) {
            if (isVisible) {
                marginBottomLine.setVisibility(View.VISIBLE);
            } else {
                marginBottomLine.setVisibility(View.GONE);
            }
        }
    }
}
