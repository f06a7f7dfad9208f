/*
 * Cross-fades pages by setting alpha to 1 minus the distance from the center. A page at position
 * -0.5 shows at 0.5, and pages one width or more away are hidden.
 */
package com.cn21.android.news.view.article;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 文章页与阅读模式页之间切换：离开的一页淡出，进入的一页淡入
 */
public class ReadPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position <= -1 || position >= 1) {
            page.setAlpha(0f);
        } else {
            page.setAlpha(1f - Math.abs(position));
        }
    }
}
