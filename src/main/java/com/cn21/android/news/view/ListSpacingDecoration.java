/*
 * Adds horizontal gaps to RecyclerView items and never any vertical offset. The first item gets
 * only firstLeftOffset on its left, and every later item gets spacing on its left. The last item
 * also gets lastRightOffset on its right.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ListSpacingDecoration extends RecyclerView.ItemDecoration {

    /**
     * Used as outRect values, so the unit is pixels. The default is a 1 px gap.
     */
    private int spacing = 0x1;
    private Context context;
    private int firstLeftOffset;
    private int lastRightOffset;

    public ListSpacingDecoration(Context context) {
        this.context = context;
    }

    public ListSpacingDecoration(Context context, int spacing) {
        this(context);
        this.spacing = spacing;
    }

    public void setFirstLeftOffset(int firstLeftOffset) {
        this.firstLeftOffset = firstLeftOffset;
    }

    public void setLastRightOffset(int lastRightOffset) {
        this.lastRightOffset = lastRightOffset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getLayoutManager().getItemCount();

        // Position 0 is tested first, so a single-item list gets firstLeftOffset and no right
        // offset. Example with 5 items: 0 gives (firstLeft,0,0,0), 1–3 give (spacing,0,0,0), 4
        // gives (spacing,0,lastRight,0).
        if (position == 0) {
            outRect.set(firstLeftOffset, 0x0, 0x0, 0x0);
        } else if (position == (count - 0x01)) {
            outRect.set(spacing, 0x0, lastRightOffset, 0x0);
        } else {
            outRect.set(spacing, 0x0, 0x0, 0x0);
        }
    }
}
