/*
 * A RecyclerView that shows each touch event reaching its onTouchEvent to an optional callback
 * before handling it normally. The callback returns nothing, so it can watch gestures but never
 * consume or alter them.
 */
package com.cn21.android.news.view.article;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TouchListenerRecyclerView extends RecyclerView {

    private TouchCallback touchCallback;

    public TouchListenerRecyclerView(Context context) {
        super(context);
    }

    public TouchListenerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchListenerRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Takes a TouchCallback, so it overloads rather than replaces View's setOnTouchListener.
     */
    public void setOnTouchListener(TouchCallback touchCallback) {
        this.touchCallback = touchCallback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchCallback != null) {
            touchCallback.handleTouch(ev);
        }

        return super.onTouchEvent(ev);
    }

    public interface TouchCallback {
        void handleTouch(MotionEvent event);
    }
}
