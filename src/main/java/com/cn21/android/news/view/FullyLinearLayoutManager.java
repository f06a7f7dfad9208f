/*
 * Measures every adapter item during onMeasure so a RecyclerView can report the size of its whole
 * content rather than only the visible part. onMeasure walks each position and calls measureChild.
 * That method takes the view from the recycler, measures it, writes its size into the shared
 * childSizes buffer and hands the view back. onMeasure adds sizes along the layout orientation and
 * takes the cross-axis size from the first item. An EXACTLY spec from the parent overrides the
 * computed value.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cn21.android.news.utils.LogUtils;

public class FullyLinearLayoutManager extends LinearLayoutManager {
    private static final String tag = FullyLinearLayoutManager.class.getSimpleName();
    /**
     * Scratch buffer reused for every item: [0] is width plus left and right margins, [1] is
     * height plus top and bottom margins and twice dividerHeight.
     */
    private int[] childSizes = new int[2];
    private int dividerHeight;
    public FullyLinearLayoutManager(Context context) {
        super(context);
    }

    public FullyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * Padding is passed to getChildMeasureSpec so it is subtracted from what the child may use.
     * Any exception is printed and swallowed, leaving childSizes with the previous item's values,
     * which onMeasure then adds again.
     */
    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] childSizes) {
        try {
            View view = recycler.getViewForPosition(position);
            if (view != null) {
                RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
                int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                        getPaddingLeft() + getPaddingRight(), p.width);
                int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                        getPaddingTop() + getPaddingBottom(), p.height);
                view.measure(childWidthSpec, childHeightSpec);
                childSizes[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                childSizes[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin + dividerHeight * 2;
                LogUtils.log(tag, "  ----- view.getMeasuredHeight() : " + view.getMeasuredHeight());
                LogUtils.log(tag, "  ----- p.bottomMargin : " + p.bottomMargin  +
                        "  ----- p.topMargin : " + p.topMargin + "  ----- dividerHeight : " + dividerHeight);
                // Returns the measured view to the recycler so the later layout pass can reuse it
                // instead of inflating again.
                recycler.recycleView(view);
            }   
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec,
            int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;
        LogUtils.log(tag, "onMeasure called. " +
                "\nwidthMode " + widthMode +
                " \nheightMode " + heightSpec +
                " \nwidthSize " + widthSize +
                " \nheightSize " + heightSize +
                " \ngetItemCount() " + getItemCount());
        for (int i = 0; i < getItemCount(); i++) {
            // Children are measured in UNSPECIFIED mode so each reports its own natural size
            // without a limit from the parent.
            measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), 
                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), 
                    childSizes);   
            // Example, vertical with item heights 40, 40 and 50 including margins: height becomes
            // 130, and width is the first item's width alone.
            if (getOrientation() == HORIZONTAL) {
                width = width + childSizes[0];
                if (i == 0) {
                    height = childSizes[1];
                }
            }else{
                height = height + childSizes[1];
                if (i == 0) {
                    width = childSizes[0];
                }
            }
        }
        LogUtils.log(tag, "onMeasure called. " +
                "width > " +  width + "  ,  height : " + height);
        // Only EXACTLY changes the value; AT_MOST and UNSPECIFIED fall through doing nothing, so
        // the summed size is kept even if it exceeds widthSize.
        switch (widthMode) {
        case View.MeasureSpec.EXACTLY:
            width = widthSize;
        case View.MeasureSpec.AT_MOST:
        case View.MeasureSpec.UNSPECIFIED:
        }
        switch (heightMode) {
        case View.MeasureSpec.EXACTLY:
            height = heightSize;
        case View.MeasureSpec.AT_MOST:
        case View.MeasureSpec.UNSPECIFIED:
            
        }
        setMeasuredDimension(width, height);
    }
}
