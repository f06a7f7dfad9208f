package com.cn21.android.news.view.observalbeScroll;

/**
 * 滚动联动动画的计算工具
 */
public final class ScrollUtils {

    private ScrollUtils() {
    }

    /**
     * 把 value 限制在 [minValue, maxValue] 之间
     */
    public static float clamp(float value, float minValue, float maxValue) {
        return Math.min(maxValue, Math.max(minValue, value));
    }
}
