/*
 * ViewPager transition in which the outgoing page stays fixed while the next page fades and
 * shrinks in place.
 */
package com.cn21.android.news.view;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ZoomPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {

        int pageWidth = page.getWidth();

        if (position < -1) {
            page.setAlpha(0);

        } else if (position <= 0) {
            page.setAlpha(1);
            page.setTranslationX(0);
            page.setScaleX(1);
            page.setScaleY(1);

        } else if (position <= 1) {
            page.setAlpha(1 - position);

            // Cancels the page's normal slide, so it stays where it is.
            page.setTranslationX(pageWidth * -position);

            // Example: at position 0.5 the alpha is 0.5 and the scale is 0.75 + 0.5 × 0.25 =
            // 0.875; at position 1 the scale is 0.75.
            float scaleFactor = 0.75f + (1 - position) * 0.25f;
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);

        } else {
            page.setAlpha(0);
        }
    }
}
