/*
 * Converts the dp spacing to pixels once in the constructor and applies it to every row in
 * getItemOffsets.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表项之间留白：每项左右各留 horizontal dp，项与项之间留 vertical dp（第一项上方不留）
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private static final int DEFAULT_VERTICAL_DP = 10;

    private final int horizontal;
    private final int vertical;

    public SpaceItemDecoration(Context context) {
        this(context, 0, DEFAULT_VERTICAL_DP);
    }

    public SpaceItemDecoration(Context context, int horizontalDp, int verticalDp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel, e.g. 10 dp at density 2.75 is 27.5 + 0.5, which gives 28
        // px.
        this.horizontal = (int) (horizontalDp * density + 0.5f);
        this.vertical = (int) (verticalDp * density + 0.5f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Position 0 gets no top gap. So does NO_POSITION (−1), which is returned for a view whose
        // adapter position is unknown.
        int position = parent.getChildAdapterPosition(view);
        outRect.set(horizontal, position > 0 ? vertical : 0, horizontal, 0);
    }
}
