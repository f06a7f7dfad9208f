/*
 * Holds the gesture switches, scale type, gravity and maximum zoom, which GestureEvents reads
 * directly through the package-private fields. Each setter returns this, so calls can be chained.
 * Defaults are pan, zoom and double tap on, rotation off, INSIDE, centered, and a maximum zoom of
 * 3.
 */
package com.cn21.android.news.view.gestureimage;

import android.view.Gravity;

/**
 * 手势图片视图的设置：是否允许拖动、缩放、双击缩放、旋转，图片的缩放方式和对齐方式。
 * 设置方法返回自身，可以连写。
 */
public class GestureSettings {

    /** INSIDE：整张图片放进视图内（不放大超过原始比例之外的部分）；CROP：铺满视图，超出部分裁掉 */
    public enum ScaleType {
        INSIDE,
        CROP
    }

    boolean panEnabled = true;
    boolean zoomEnabled = true;
    boolean doubleTapEnabled = true;
    boolean rotationEnabled = false;
    ScaleType scaleType = ScaleType.INSIDE;
    int gravity = Gravity.CENTER;
    /**
     * Upper bound GestureEvents uses when clamping pinch zoom.
     */
    float maxZoom = 3f;

    public GestureSettings setPanEnabled(boolean enabled) {
        panEnabled = enabled;
        return this;
    }

    public GestureSettings setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
        return this;
    }

    public GestureSettings setDoubleTapEnabled(boolean enabled) {
        doubleTapEnabled = enabled;
        return this;
    }

    public GestureSettings setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
        return this;
    }

    public GestureSettings setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public GestureSettings setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }
}
