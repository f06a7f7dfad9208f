/*
 * A vertical LinearLayout that shows an adapter's items as plain child views, without recycling.
 * setAdapter stores the adapter and calls populate, which drops all children and asks the adapter
 * for a new view at each position. childViews holds the same views in the same order. No data
 * observer is registered, so populate must be called again when the data changes.
 */
package com.cn21.android.news.view.article;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class CustomListLinearLayout extends LinearLayout {

    private List<View> childViews;
    private BaseAdapter adapter;
    private ItemClickListener itemClickListener;

    public CustomListLinearLayout(Context context) {
        super(context);
        init();
    }

    public CustomListLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomListLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        childViews = new ArrayList<>();
        setOrientation(LinearLayout.VERTICAL);
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        populate();
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void populate() {
        // A null or empty adapter clears the views built from an earlier adapter and adds none.
        if (adapter == null || adapter.getCount() == 0) {
            removeAllViews();
            childViews.clear();
            return;
        }
        // Passing null as convertView gives the adapter nothing to reuse; for 3 items, views 0, 1
        // and 2 are added in that order.
        int size = adapter.getCount();
        removeAllViews();
        childViews.clear();
        for (int i = 0; i < size; i++) {
            View v = adapter.getView(i, null, this);
            childViews.add(v);
            addView(v);
        }
    }

    public interface ItemClickListener {
    }
}
