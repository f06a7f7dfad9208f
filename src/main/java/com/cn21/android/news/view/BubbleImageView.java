/*
 * A ShapedImageView whose shape drawing is supplied by BubbleShapeDrawer, so the base class draws
 * the image through that drawer.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.util.AttributeSet;

import com.cn21.android.news.view.shape.BubbleDrawer;
import com.cn21.android.news.view.shape.BubbleShapeDrawer;

public class BubbleImageView extends ShapedImageView {

    public BubbleImageView(Context context) {
        super(context);
    }

    public BubbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BubbleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Each call returns a new BubbleShapeDrawer instance.
     */
    @Override
    public BubbleDrawer createDrawer() {
        return new BubbleShapeDrawer();
    }
}
