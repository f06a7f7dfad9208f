/*
 * Gives every RecyclerView item the same fixed spacing in pixels on all four sides and draws
 * nothing.
 */
package com.cn21.android.news.view.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class MarginItemDecoration extends RecyclerView.ItemDecoration {
    private int left;
    private int top;
    private int right;
    private int bottom;

    public MarginItemDecoration(int left, int top, int right, int bottom) {
        setMargins(left, top, right, bottom);
    }

    /**
     * New values are used the next time RecyclerView asks for item offsets; nothing is laid out
     * again here.
     */
    public void setMargins(int left, int top, int right, int bottom) {
        this.top = top;
        this.left = left;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Position is ignored, so first and last items get the same offsets as the rest.
        outRect.bottom = bottom;
        outRect.top = top;
        outRect.right = right;
        outRect.left = left;
    }
}
