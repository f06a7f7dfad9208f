/*
 * Subclass that adds nothing to the effect package's FloatTextView, giving the same rising, fading
 * text under this package.
 */
package com.cn21.android.news.view.floatview;

import android.content.Context;

/**
 * 点赞飘字，同 com.cn21.android.news.view.effect.FloatTextView
 */
public class FloatTextView extends com.cn21.android.news.view.effect.FloatTextView {

    public FloatTextView(Context context) {
        super(context);
    }
}
