/*
 * An ImageView drawn through an image matrix that a GestureEvents controller computes. The view
 * forwards all touches to the controller and asks it to refit the image whenever the drawable or
 * the view size changes.
 */
package com.cn21.android.news.view.gestureimage.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.cn21.android.news.view.gestureimage.GestureEvents;
import com.cn21.android.news.view.gestureimage.views.interfaces.GestureImageController;

/**
 * 可拖动、缩放的图片视图，手势由 GestureEvents 处理
 */
public class GestureImageView extends ImageView implements GestureImageController {

    private GestureEvents controller;

    public GestureImageView(Context context) {
        this(context, null);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        controller = new GestureEvents(this);
        // MATRIX scale type is required for the controller's setImageMatrix calls to be used when
        // drawing.
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public GestureEvents getController() {
        return controller;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The ImageView constructor can set a drawable from XML before controller is assigned, so
        // the refit is skipped then and happens in onSizeChanged instead.
        if (controller != null) {
            controller.updateBase();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        controller.updateBase();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return controller.onTouchEvent(event);
    }
}
