/*
 * An ExpandableListView that accepts only AnimatedExpandableListAdapter adapters and links the
 * adapter back to this view when one is set.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

public class AnimatedExpandableListView extends ExpandableListView {

    private static final String TAG = AnimatedExpandableListAdapter.class.getSimpleName();

    private AnimatedExpandableListAdapter adapter;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int getAnimationDuration() {
        return 300;
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        // The base class receives the adapter before the type check, so null also clears the base
        // adapter.
        super.setAdapter(adapter);

        if (adapter == null) {
            this.adapter = null;
            return;
        }

        if (!(adapter instanceof AnimatedExpandableListAdapter)) {
            throw new ClassCastException(adapter.toString() + " must implement AnimatedExpandableListAdapter");
        }

        this.adapter = (AnimatedExpandableListAdapter) adapter;
        // Gives the adapter a reference to this view, so the adapter can reach it later. A null
        // adapter clears the field instead and makes no link.
        this.adapter.setExpandableListView(this);
    }

}
