/*
 * Animates a number in its text from a start value to an end value. setRange and setDuration store
 * settings and return this for chaining, and start runs a ValueAnimator whose update listener
 * writes each value into the text. The running flag blocks a second start until the animator
 * reports a fraction of 1; the flag is then cleared and the end listener, if set, is called.
 */
package com.cn21.android.news.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

public class RiseNumberTextView extends TextView {
    static final int[]  DIGIT_LIMITS     = { 9, 99, 999, 9999, 99999, 999999, 9999999, 99999999, 999999999, Integer.MAX_VALUE };

    private float       startValue;
    private float       endValue;

    private DecimalFormat decimalFormat = new DecimalFormat("##0.00");

    /**
     * 1 while an animation runs and 0 otherwise; read by isRunning and start.
     */
    private int         running          = 0;

    private long        duration         = 1500L;

    /**
     * 1 picks the integer animation; any other value, including the default and what setRange
     * stores, picks the two-decimal float one.
     */
    private int         animType         = 2;

    private RiseEndListener endListener = null;

    public RiseNumberTextView(Context context) {
        super(context);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isRunning() {
        return this.running == 1;
    }

    /**
     * Each frame is shown with two decimals: animating 0 to 12.5 ends on "12.50", and 0.3 shows as
     * "0.30".
     */
    private void animateFloat() {
        ValueAnimator animator = ValueAnimator.ofFloat(startValue, endValue);
        animator.setDuration(duration);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // decimalFormat is created with the view and again in onFinishInflate, so this path
                // works whether or not the view comes from XML.
                RiseNumberTextView.this.setText(decimalFormat.format(Float.parseFloat(animation.getAnimatedValue().toString())));
                if (animation.getAnimatedFraction() >= 1) { // 当动画完成的时候修改状态
                    running = 0; // 保证下次复位的时候 可以重新使用 RiseNumberTextView 方法
                    if(endListener != null)
                        endListener.onEnd();
                }
            }
        });

        animator.start();
    }

    private void animateInt() {
        // The casts drop the fraction, so a range of 0.9 to 9.9 counts from 0 to 9.
        ValueAnimator animator = ValueAnimator.ofInt((int)startValue, (int)endValue);
        animator.setDuration(duration);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                RiseNumberTextView.this.setText(animation.getAnimatedValue().toString());
                if (animation.getAnimatedFraction() >= 1){ // 当动画完成的时候修改状态

                    running = 0; // 保证下次复位的时候 可以重新使用 RiseNumberTextView 方法
                    if(endListener != null)
                        endListener.onEnd();
                }
            }
        });

        animator.start();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        decimalFormat = new DecimalFormat("##0.00");
    }

    /**
     * A call made while running returns at once, without restarting or queuing.
     */
    public void start() {
        if (isRunning())
            return;
        this.running = 1;
        if(animType == 1) // 是用整数表示
            animateInt();
        else
            animateFloat();
    }

    /**
     * Takes the end value first: setRange(100f, 0f) counts up from 0 to 100.
     */
    public RiseNumberTextView setRange(float end, float start) {
        this.endValue = end;
        this.animType = 2;
        this.startValue =start;
        return this;
    }

    public RiseNumberTextView setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public void setOnEnd(RiseEndListener listener) {
        this.endListener = listener;
    }

    public interface RiseEndListener {
        void onEnd();
    }
}
