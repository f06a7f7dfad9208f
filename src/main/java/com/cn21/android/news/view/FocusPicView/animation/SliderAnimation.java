/*
 * Fades the given view from fully transparent to opaque over 400 ms; a null view is ignored.
 */
package com.cn21.android.news.view.FocusPicView.animation;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * 焦点图翻到新的一页时，让该页淡入
 */
public class SliderAnimation {

    private static final long DURATION = 400;

    public void onNextItemAppear(View view) {
        if (view != null) {
            ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(DURATION).start();
        }
    }
}
