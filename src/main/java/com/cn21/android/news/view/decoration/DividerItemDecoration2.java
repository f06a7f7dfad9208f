/*
 * Vertical-list divider drawn under every child from a drawable, item_divider by default.
 * getItemOffsets reserves the drawable's height below each item, and onDraw paints into that gap,
 * so lines never cover item content.
 */
package com.cn21.android.news.view.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 竖直列表的分割线: 每一项下面画一条给定 drawable 的线, 并在项下留出线的高度。
 */
public class DividerItemDecoration2 extends RecyclerView.ItemDecoration {

    private Drawable divider;

    public DividerItemDecoration2(Context context) {
        this(context, com.cn21.android.news.R.drawable.item_divider);
    }

    public DividerItemDecoration2(Context context, int drawableId) {
        divider = context.getResources().getDrawable(drawableId);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Lines span the list width inside its horizontal padding.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starting below the bottom margin places the line inside the reserved offset.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The last item gets the gap too, so a line also follows it.
        outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    }
}
