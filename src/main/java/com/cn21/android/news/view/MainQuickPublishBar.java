/*
 * Drives a quick-publish bar that fades in and out through Handler messages and reports taps to a
 * PublishClickListener. Message 1 shows the content and fades the whole bar in over 800 ms.
 * Message 2 fades it out over 500 ms and queues message 3 after 450 ms. Message 3 makes the
 * content invisible and calls onBarHidden. showWithText sets the count text and clears all pending
 * messages before posting 1, so a new show cancels a pending hide. fadeOut clears only a pending
 * 2, so a show queued just before it still runs first.
 */
package com.cn21.android.news.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.R;

public class MainQuickPublishBar extends RelativeLayout {

    private Context context;
    private RelativeLayout touchLayout;
    RelativeLayout quickPublishLayout;

    private TextView countText;

    PublishClickListener clickListener;

    public MainQuickPublishBar(Context context) {
        this(context, null);
    }

    public MainQuickPublishBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflate(this.context, R.layout.view_main_publish_bar, this);
        touchLayout = (RelativeLayout) findViewById(R.id.mqp_touch_layout);
        quickPublishLayout = (RelativeLayout) findViewById(R.id.mqp_content);
        countText = (TextView) findViewById(R.id.mqp_point_text);
        touchLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN is reported, with false, so a press anywhere in the touch area
                // notifies the listener at once.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {   //down
                    if (clickListener != null) {
                        clickListener.onQuickPublishClick(false);
                    }
                }
                // Returning false leaves the down event unconsumed, so this layout gets no further
                // events in that gesture and the touch goes on to other views.
                return false;
            }
        });
        quickPublishLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // A tap on the content reports true and then calls onBarHidden directly,
                    // without running the fade-out.
                    clickListener.onQuickPublishClick(true);
                    clickListener.onBarHidden();
                }
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                //显示淡入
                quickPublishLayout.setVisibility(View.VISIBLE);
                // The alpha animation acts on the whole bar, while visibility changes only the
                // content layout.
                ObjectAnimator.ofFloat(MainQuickPublishBar.this, "alpha", 0, 1).setDuration(800).start();
            } else if (msg.what == 2) {
                //淡出
                ObjectAnimator.ofFloat(MainQuickPublishBar.this, "alpha", 1, 0).setDuration(500).start();
                // 450 ms is shorter than the 500 ms fade, so the content becomes invisible just
                // before the fade reaches zero.
                handler.sendEmptyMessageDelayed(3, 450);
            } else if (msg.what == 3) {
                quickPublishLayout.setVisibility(View.INVISIBLE);
                if (clickListener != null) {
                    clickListener.onBarHidden();
                }
            }
        }
    };

    private void showBar() {
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        handler.sendEmptyMessageDelayed(1, 0);
    }

    public void hide() {
        // Hides the content at once, without touching the bar's alpha or calling onBarHidden.
        quickPublishLayout.setVisibility(View.INVISIBLE);
    }

    public void showWithText(String text) {
        // Concatenating with an empty string turns a null argument into the text "null".
        countText.setText(text + "");
        showBar();
    }

    public void fadeOut() {
        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(2, 0);
    }

    public void setClickListener(PublishClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
