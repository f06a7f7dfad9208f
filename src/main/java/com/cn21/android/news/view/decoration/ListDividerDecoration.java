/*
 * Reserves space below RecyclerView items and draws the item_divider drawable under each visible
 * child. getItemOffsets decides per adapter position whether an item gets bottom space, optionally
 * skipping the first item and the end, and takes both skip flags from a BaseCardAdapter when one
 * is attached. onDraw paints under every child regardless of those flags, using the drawable's
 * intrinsic height, while the reserved space uses DividerLineView's line height.
 */
package com.cn21.android.news.view.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.BaseCardAdapter;
import com.cn21.android.news.view.DividerLineView;

@Deprecated
public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable divider;
    private Context context;
    private boolean hideFirst;
    private boolean hideLast;

    public ListDividerDecoration(Context context) {
        this.context = context;
        divider = context.getResources().getDrawable(R.drawable.item_divider);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Dividers span the width inside the parent's padding and start below each child's bottom
        // margin.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * Only effective when the adapter is not a BaseCardAdapter; otherwise getItemOffsets
     * overwrites the flag from the adapter.
     */
    public void setHideFirst(boolean hideFirst) {
        this.hideFirst = hideFirst;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int itemCount = parent.getLayoutManager().getItemCount();

        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter instanceof BaseCardAdapter) {
            BaseCardAdapter cardAdapter = (BaseCardAdapter) adapter;
            hideFirst = cardAdapter.isHideFirstDivider();
            hideLast = cardAdapter.isHideLastDivider();
        }

        if (hideFirst && position == 0) {
            outRect.set(0, 0, 0, 0);
            return;
        }

        // With itemCount 5 and hideLast, positions 3 and 4 get no space; without it, only position
        // 4.
        if (isLastPosition(hideLast, position, itemCount)) {
            outRect.set(0, 0, 0, 0);
            return;
        }

        outRect.set(0, 0, 0, DividerLineView.getLineHeight(context));
    }

    // hideLast 为 true 时，最后两项都视为末尾
    private boolean isLastPosition(boolean hideLast, int position, int itemCount) {
        boolean is;
        // With itemCount 1 and hideLast, last - 1 is -1, so only position 0 matches.
        int last = itemCount - 1;
        if (hideLast) {
            is = ((position == last) || (position == (last - 1)));
        } else {
            is = (position == last);
        }
        return is;
    }
}
