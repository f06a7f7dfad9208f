/*
 * Reserves vertical space between RecyclerView items and paints divider bands in it.
 * getItemOffsets gives most items dividerHeight of bottom space and adjusts the first,
 * second-to-last and last positions with the public inset fields. A positive bottomOffset then
 * replaces the bottom space, optionally except for position 0. drawDividers paints a dividerHeight
 * band under each visible child, plus one above the first visible child while firstInset is 0.
 */
package com.cn21.android.news.view.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cn21.android.news.R;

/**
 * RecyclerView 添加分割线的 ItemDecoration
 */
public class SpacingDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Shared by reserved spacing and drawn bands; 1 px unless the two-argument constructor or
     * setDividerHeight changes it.
     */
    private int dividerHeight = 1;
    private Paint linePaint;
    private Drawable divider;
    /**
     * Each inset is subtracted from the spacing at its position; a non-zero firstInset also
     * suppresses the band above the first child.
     */
    public int firstInset;
    public int firstBottomInset;
    public int lastInset;
    public int penultimateInset;

    // 首项上方的额外间隔(像素)
    private int firstTopExtra;

    // 尾部的额外间隔(像素)
    private int lastExtra;

    // 大于 0 时覆盖底部间隔(像素)
    private int bottomOffset;

    // 是否不对首项应用 bottomOffset
    private boolean excludeFirstBottom;

    public SpacingDividerDecoration(Context context) {
        divider = ContextCompat.getDrawable(context, R.color.common_divider);
    }

    public SpacingDividerDecoration(Context context, int dividerRes) {
        this(context);
        divider = ContextCompat.getDrawable(context, dividerRes);
        dividerHeight = divider.getIntrinsicHeight();
    }

    public void setDividerHeight(int dividerHeight) {
        this.dividerHeight = dividerHeight;
    }

    /**
     * Copies dividerHeight as it is now, cancelling the first item's top space; a later
     * setDividerHeight does not update it.
     */
    public void syncFirstInset() {
        this.firstInset = dividerHeight;
    }

    public void setBottomOffset(int bottomOffset) {
        this.bottomOffset = bottomOffset;
    }

    public void setExcludeFirstBottom(boolean excludeFirstBottom) {
        this.excludeFirstBottom = excludeFirstBottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildAdapterPosition(view);
        int itemCount = parent.getLayoutManager().getItemCount();

        if (position == 0) {
            // E.g. dividerHeight 2 with all insets 0 gives position 0 a top of 2 and a bottom of
            // 2.
            outRect.set(0, dividerHeight + firstTopExtra - firstInset, 0,
                    dividerHeight - firstBottomInset);
        } else if (position == itemCount - 2) {
            outRect.set(0, 0, 0, dividerHeight - penultimateInset);
        } else if (position == itemCount - 1) {
            outRect.set(0, 0, 0, dividerHeight + lastExtra - lastInset);
        } else {
            outRect.set(0, 0, 0, dividerHeight);
        }

        // E.g. bottomOffset 20 with excludeFirstBottom gives every item but position 0 a bottom of
        // 20; a value of zero or below changes nothing.
        if (excludeFirstBottom) {
            if (position != 0 && bottomOffset > 0) {
                outRect.bottom = bottomOffset;
            }
        } else {
            if (bottomOffset > 0) {
                outRect.bottom = bottomOffset;
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        drawDividers(c, parent);
    }

    private void drawDividers(Canvas canvas, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            int top = view.getBottom() + params.bottomMargin;
            int bottom = top + dividerHeight;

            if (divider != null) {
                // 首项上方也绘制一条分割线
                if (i == 0 && firstInset == 0) {
                    // i == 0 is the first visible child, which after scrolling may be at any
                    // adapter position, not only 0.
                    int firstBottom = view.getTop() - params.topMargin;
                    int firstTop = firstBottom - dividerHeight;
                    divider.setBounds(left, firstTop, right, firstBottom);
                    divider.draw(canvas);
                }
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }

            // When linePaint is non-null, the same bands are also filled with it.
            if (linePaint != null) {
                if (i == 0 && firstInset == 0) {
                    int firstBottom = view.getTop() - params.topMargin;
                    canvas.drawRect(left, firstBottom - dividerHeight, right, firstBottom, linePaint);
                }
                canvas.drawRect(left, top, right, bottom, linePaint);
            }
        }
    }

}
