/*
 * Shows a banner that slides down from above by its own height, stays for a while, slides back up
 * and then hides its inner layout. Each public show method picks a layout (text only, or icon with
 * subtitle), sets the text, records a state code and hands a delay to scheduleAnimation. The
 * delayed handler messages that scheduleAnimation queues drive the slide-in, slide-out and hide
 * steps. Only state 1, which setListener sets, lets a click reach the listener.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 
 * 顶部滑入滑出的提示view
 * 
 * 
 */
public class MainTipsView extends RelativeLayout implements View.OnClickListener {
	private ImageView icon;
	private TextView subtitleView;
	private TextView messageView;

	/**
	 * Which tip is showing: 1 is the new-member tip, 2 the message tip, 3 the update count and 4
	 * the status tip. onClick acts only on 1.
	 */
	public int state;
	private Context context;

	RelativeLayout tipsLayout;

	private TipsClickListener listener;

	public MainTipsView(Context context) {
		this(context, null);
	}

	public MainTipsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflate(context, R.layout.main_tips_root, this); // 对应的xml名称
		tipsLayout = (RelativeLayout) findViewById(R.id.tips_layout);
		icon = (ImageView) findViewById(R.id.tips_icon);
		subtitleView = (TextView) findViewById(R.id.tips_title);
		messageView = (TextView) findViewById(R.id.tips_text);
		this.setOnClickListener(this);
	}

	/**
	 * Used by the text tips. The outer tipsLayout is made visible only when message 1 arrives.
	 */
	private void showTextOnly() {
		messageView.setVisibility(View.VISIBLE);
		icon.setVisibility(View.GONE);
		subtitleView.setVisibility(View.GONE);
	}

	private void showIconAndText() {
		tipsLayout.setVisibility(View.VISIBLE);
		messageView.setVisibility(View.GONE);
		icon.setVisibility(View.VISIBLE);
		subtitleView.setVisibility(View.VISIBLE);
	}

	/**
	 * Made without a looper argument, so it runs on the looper of the thread that built the view.
	 * Both slides move the whole view by its own height over 500 ms, so the view starts or ends
	 * just above its top edge.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 1：滑入显示，2：滑出，3：隐藏
			if (msg.what == 1) {
				ObjectAnimator.ofFloat(MainTipsView.this, "translationY", -getHeight(), 0).setDuration(500).start();
				tipsLayout.setVisibility(View.VISIBLE);
			} else if (msg.what == 2) {
				ObjectAnimator.ofFloat(MainTipsView.this, "translationY", 0, -getHeight()).setDuration(500).start();
			} else if (msg.what == 3) {
				tipsLayout.setVisibility(View.INVISIBLE);
			}
		}
	};

	/**
	 * Clears pending messages first so a new tip restarts the timeline instead of mixing with an
	 * old one. With delay 2000 the tip slides in at 0 ms and finishes at 500, starts sliding out
	 * at 2500, and its inner layout is hidden at 3000, just as the 500 ms slide-out ends.
	 */
	private void scheduleAnimation(int delay) {
		handler.removeMessages(1);
		handler.removeMessages(2);
		handler.removeMessages(3);
		handler.sendEmptyMessageDelayed(1, 0);
		handler.sendEmptyMessageDelayed(2, delay + 500);
		handler.sendEmptyMessageDelayed(3, delay + 1000);
	}

	public void showMessageTip() {
		state = 2;
		showTextOnly();
		messageView.setText(getResources().getString(R.string.main_message));
		scheduleAnimation(2000);
	}

	/**
	 * Counts of zero or less show nothing and leave the current state and schedule untouched.
	 */
	public void showCountTip(int num) {
		if (num > 0) {
			state = 3;
			showTextOnly();
			messageView.setText(String.format(getResources().getString(R.string.tips_update), num));
			scheduleAnimation(2000);
		}
	}

	/**
	 * Besides storing the listener, this shows the new-member tip and sets state 1, the only state
	 * a click is passed on from. Its delay of 2500 keeps it up 500 ms longer than the other tips.
	 */
	public void setListener(TipsClickListener listener) {
		this.listener = listener;
		state = 1;
		showIconAndText();
		subtitleView.setText(getResources().getString(R.string.tips_new_member));
		scheduleAnimation(2500);
	}

	/**
	 * Status 1 picks the no-SD-card text, and every other value shows the no-network text.
	 */
	public void showStatusTip(int status) {
		state = 4;
		showTextOnly();
		if (status == 1) {
			messageView.setText(getResources().getString(R.string.main_tips_no_sdcard));
		} else {
			messageView.setText(getResources().getString(R.string.main_tips_no_network));
		}
		scheduleAnimation(2000);
	}

	/**
	 * The constructor registers this view as its own click listener, so v is this view. The
	 * listener always receives 1 here, since that is the only state passed on.
	 */
	@Override
	public void onClick(View v) {
		if (v == this) {
			if (state == 1 && listener != null) {
				listener.onTipsClick(state);
			}
		}
	}
}
