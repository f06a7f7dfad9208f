/*
 * Extends ScrollView to report scrolling to a single listener, which setOnScrollListener replaces.
 * Each scroll change is checked against the content height: reaching the end fires
 * onScrollToBottom, coming within 180dp fires onNearBottom, and every change reports the vertical
 * distance moved since the last report.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.cn21.android.news.util.BankIconHelper;

/**
 * 自定义ScrollView，添加滚动监听接口
 */

public class ObservableScrollView extends ScrollView {

    ScrollListener listener;
    int scrollOffset = 0;
    int scrollThreshold = 0;
    private int lastScrollY = 0;

    private Context context;

    public ObservableScrollView(Context context) {
        super(context);
        this.context = context;
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        // At the end, visible height plus offset reaches the scroll range: height 800, range 2000
        // and y 1200 give 2000, so this fires, and the near-bottom check fires on the same change.
        if (getHeight() + y >= computeVerticalScrollRange()) {
            if (listener != null) {
                listener.onScrollToBottom();
            }
        }

        // 距底部180dp以内
        if (getHeight() + y + BankIconHelper.dpToPx(context, 180.0F) >= computeVerticalScrollRange()) {
            if (listener != null) {
                listener.onNearBottom();
            }
        }

        if (listener != null) {
            // The delta is positive when scrolling down and negative when scrolling up; for
            // example, y going from 300 to 340 gives 40. lastScrollY only advances while a
            // listener is set.
            listener.onScroll(y - lastScrollY);
            lastScrollY = y;
        }
    }

    int scrollMessageWhat = -9983761;
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return true;
        }
    });

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            handler.sendMessageDelayed(handler.obtainMessage(scrollMessageWhat), 5);
        }

        return super.onTouchEvent(ev);
    }

    public void setOnScrollListener(ScrollListener listener) {
        this.listener = listener;
    }

}
