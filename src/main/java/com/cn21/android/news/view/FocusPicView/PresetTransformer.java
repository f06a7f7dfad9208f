/*
 * Each constant holds the page transformer that SliderLayout.setPresetTransformer installs on its
 * pager.
 */
package com.cn21.android.news.view.FocusPicView;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 焦点图的翻页效果：Default 为普通横向滑动，ZoomOut 为缩小淡出
 */
public enum PresetTransformer {
    /**
     * A null transformer leaves pages drawn without any transform.
     */
    Default(null),
    ZoomOut(new ViewPager.PageTransformer() {
        @Override
        public void transformPage(View page, float position) {
            // Scale is 1.0 at position 0 and 0.85 at ±1, never lower; alpha is 1 at 0, 0.5 at ±1
            // and 0 at ±2 or beyond.
            float scale = Math.max(0.85f, 1 - Math.abs(position) * 0.15f);
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setAlpha(Math.max(0f, 1 - Math.abs(position) * 0.5f));
        }
    });

    final ViewPager.PageTransformer transformer;

    PresetTransformer(ViewPager.PageTransformer transformer) {
        this.transformer = transformer;
    }
}
