/*
 * A red, centered text label that pops up in a PopupWindow just above an anchor view. It rises by
 * the anchor's height while fading out over 800 ms, then dismisses its popup. Callers set the text
 * first, then call show or showAt with an attached anchor; each call builds a new popup.
 */
package com.cn21.android.news.view.effect;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 点赞时在图标上方飘起的文字（如 "+1"）：在锚点视图上方弹出，向上飘动并淡出后消失。
 */
public class FloatTextView extends TextView {

    private static final long DURATION = 800;

    private PopupWindow popupWindow;

    public FloatTextView(Context context) {
        super(context);
        setTextColor(Color.parseColor("#ff5252"));
        setTextSize(14);
        setGravity(Gravity.CENTER);
    }

    public void setFloatText(String text) {
        setText(text);
    }

    public void showAt(View anchor) {
        show(anchor);
    }

    /**
     * 在 anchor 上方弹出并开始飘动，动画结束后自动消失
     */
    public void show(View anchor) {
        // An anchor without a window token is not attached, and a popup cannot be shown against
        // it, so the call does nothing.
        if (anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        popupWindow = new PopupWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(false);
        // Measures with no size limit so the popup can be placed by the label's natural size
        // before it is shown.
        measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        // Centers the label horizontally over the anchor: an anchor at x 100 that is 60 wide, with
        // a 40-wide label, gives x = 100 + (60 - 40) / 2 = 110.
        int x = location[0] + (anchor.getWidth() - getMeasuredWidth()) / 2;
        int y = location[1] - getMeasuredHeight();
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(this, "translationY", 0, -anchor.getHeight()),
                ObjectAnimator.ofFloat(this, "alpha", 1f, 0f));
        set.setDuration(DURATION);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        set.start();
    }
}
