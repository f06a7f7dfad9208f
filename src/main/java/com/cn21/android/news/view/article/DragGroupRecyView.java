/*
 * A RecyclerView subclass with no behaviour of its own; both constructors just forward their
 * arguments to RecyclerView.
 */
package com.cn21.android.news.view.article;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DragGroupRecyView extends RecyclerView {

    public DragGroupRecyView(Context context) {
        super(context);
    }

    public DragGroupRecyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
