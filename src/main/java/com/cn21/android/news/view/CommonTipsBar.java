/*
 * A notice bar that slides and fades in with a short text, stays for a few seconds, then slides
 * and fades out and is removed from layout. Each show method records a tip type, lays out the
 * matching child views in setTipView, and queues three handler messages for show, hide and remove.
 * The tip type is shared state that also decides what a tap does: type 3 opens a chat or the login
 * screen, type 4 calls OnTipClickListener, and types 1 and 2 ignore taps. Start and end offsets
 * come from layout attributes, with defaults scaled through dpToPx.
 */
package com.cn21.android.news.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ui.message.ChatActivity;
import com.cn21.android.news.utils.AnimUtil;
import com.cn21.android.news.utils.AppUtils;
import com.cn21.android.news.utils.LoginManager;
import com.cn21.android.news.utils.Logger;

public class CommonTipsBar extends LinearLayout implements View.OnClickListener {

    private LinearLayout tipLayout;

    private Context context;
    private OnTipClickListener listener;

    private ImageView arrowImg;
    private TextView leftText;
    private TextView middleText;
    private TextView cusService;

    /**
     * 1 plain text, 2 text with a leading icon, 3 text with arrow and cusService label, 4 text
     * with arrow only; read both by setTipView and on every click.
     */
    private int tipType;
    /**
     * Both are reassigned in the constructor before any read, so these initial values never reach
     * the offsets.
     */
    private int defaultFromY = 90;
    private int defaultToY = 20;
    /**
     * Translation offsets in pixels: the show step animates from fromY to toY, the hide step back
     * again.
     */
    private float fromY;
    private float toY;

    /**
     * 提示栏显示/隐藏动画
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                ObjectAnimator objectAnimator = AnimUtil.createTranslationY(CommonTipsBar.this, fromY, toY);
                ObjectAnimator objectAnimator2 = AnimUtil.createAlpha(CommonTipsBar.this, 0.0F, 1.0F);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(objectAnimator).with(objectAnimator2);
                animatorSet.setDuration(500L);
                animatorSet.start();
                setVisibility(View.VISIBLE);
            } else if (msg.what == 2) {
                ObjectAnimator objectAnimator = AnimUtil.createTranslationY(CommonTipsBar.this, toY, fromY);
                ObjectAnimator objectAnimator2 = AnimUtil.createAlpha(CommonTipsBar.this, 1.0F, 0.0F);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(objectAnimator).with(objectAnimator2);
                animatorSet.setDuration(500L);
                animatorSet.start();
            } else if (msg.what == 3) {
                CommonTipsBar.this.setVisibility(View.GONE);
            }
        }
    };

    public CommonTipsBar(Context context) {
        this(context, null);
    }

    public CommonTipsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        inflate(context, R.layout.common_tip_view, this);

        tipLayout = (LinearLayout) findViewById(R.id.tipLayout);
        arrowImg = (ImageView) findViewById(R.id.arrowImg);
        leftText = (TextView) findViewById(R.id.leftText);
        middleText = (TextView) findViewById(R.id.middleText);
        cusService = (TextView) findViewById(R.id.cusService);
        // Indices 0 and 1 of the CommonTips styleable give the start and end offsets; when absent,
        // fromY is the negated 40 dp default, so the bar moves from above toward its resting
        // offset.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CommonTips);
        defaultFromY = AppUtils.dpToPx(context, 40.0F);
        defaultToY = AppUtils.dpToPx(context, 8.0F);
        fromY = typedArray.getDimension(0, -defaultFromY);
        toY = typedArray.getDimension(1, defaultToY);

        Logger.info("CommonTipsBar > fromY :" + fromY + " , toY : " + toY);
        typedArray.recycle();
        // The bar is its own click listener, and onClick decides by the current tipType.
        this.setOnClickListener(this);
    }

    public void showTip(String text) {
        tipType = 1;
        setTipView(text);
        scheduleAnimations(3000);
    }

    public void showGthTip(String text) {
        tipType = 2;
        setTipView(text);
        scheduleAnimations(3000);
    }

    public void showArrowTip(String text) {
        tipType = 3;
        setTipView(text);
        scheduleAnimations(3000);
    }

    @Override
    public void onClick(View v) {
        if (v == this && tipType == 3) {
            openServiceChat();
        } else if (v == this && tipType == 4) {
            if (listener != null) {
                listener.onTipClick();
            }
        }
    }

    private void setTipView(String text) {
        if (tipType == 1) {
            leftText.setVisibility(View.GONE);
            arrowImg.setVisibility(View.GONE);
            cusService.setVisibility(View.GONE);

            middleText.setVisibility(View.VISIBLE);
            middleText.setText(text);
            // Clears the icon a type 2 tip may have left on the shared middle text view.
            middleText.setCompoundDrawables(null, null, null, null);
        } else if (tipType == 2) {
            leftText.setVisibility(View.GONE);
            arrowImg.setVisibility(View.GONE);
            cusService.setVisibility(View.GONE);

            middleText.setVisibility(View.VISIBLE);
            middleText.setText(text);

            Drawable drawable = context.getResources().getDrawable(R.mipmap.common_tip_gth_icon);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            middleText.setCompoundDrawables(drawable, null, null, null);
            middleText.setCompoundDrawablePadding(AppUtils.dpToPx(context, 6.0F));
        } else if (tipType == 3) {
            leftText.setVisibility(View.VISIBLE);
            arrowImg.setVisibility(View.VISIBLE);
            cusService.setVisibility(View.VISIBLE);

            // Types 3 and 4 hide the middle text, so any icon left on it by type 2 is not seen.
            middleText.setVisibility(View.GONE);
            leftText.setText(text);
        } else if (tipType == 4) {
            leftText.setVisibility(View.VISIBLE);
            arrowImg.setVisibility(View.VISIBLE);
            cusService.setVisibility(View.GONE);

            middleText.setVisibility(View.GONE);
            leftText.setText(text);
        }
    }

    public interface OnTipClickListener {
        public void onTipClick();
    }

    /**
     * 打开客服对话
     */
    private void openServiceChat() {
        // Logged-in users go straight to the chat; others are sent to login for a result instead.
        if (LoginManager.isLoggedIn()) {
            ChatActivity.startWithDefaultNick(context, 1);
        } else {
            LoginManager.launchLoginForResult(context, 1);
        }
    }

    /**
     * Removing pending messages first lets a new tip restart the timeline, so an older tip's
     * queued hide cannot cut it short. With delay 3000: show starts at 0 ms and its animation ends
     * at 500, hide starts at 3500 after a 3000 ms hold, and GONE follows at 4000 once the 500 ms
     * hide animation ends.
     */
    private void scheduleAnimations(int delay) {
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);

        handler.sendEmptyMessageDelayed(1, 0L);
        handler.sendEmptyMessageDelayed(2, 500 + delay);
        handler.sendEmptyMessageDelayed(3, 1000 + delay);
    }
}
