/*
 * Vertical spacing decoration whose header count is set with setHeaderCount and is zero until
 * then.
 */
package com.cn21.android.news.view.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表项之间的间距：头部之后的每一项上方留出 10dp，头部不留。
 */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private int headerCount = 0;

    public ItemSpacingDecoration(Context context) {
        // Adding 0.5 rounds to the nearest pixel: density 1.5 gives 15.5, truncated to 15.
        spacing = (int) (10 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // With headerCount 1, position 0 gets no gap and later positions get the spacing. A
        // position of -1, for a view not tied to the adapter, also gets none.
        outRect.set(0, position >= headerCount ? spacing : 0, 0, 0);
    }
}
