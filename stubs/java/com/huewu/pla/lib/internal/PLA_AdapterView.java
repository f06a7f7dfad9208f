/*
 * Small working replacement of the PLA multi-column list (com.huewu.pla, not served by any
 * registry). Called members only: the adapter view base with its item-click listener.
 */
package com.huewu.pla.lib.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

/**
 * Keeps one item-click listener; performItemClick hands the click straight to it and returns true,
 * or false when none is set.
 */
public abstract class PLA_AdapterView<T extends ListAdapter> extends FrameLayout {

    public interface OnItemClickListener {
        void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
    }

    private OnItemClickListener onItemClickListener;

    public PLA_AdapterView(Context context) {
        super(context);
    }

    public PLA_AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public final OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public boolean performItemClick(View view, int position, long id) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(this, view, position, id);
            return true;
        }
        return false;
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);
}
