/*
 * Walks the first-run guide: a three-page ViewPager whose start button appears only on the last
 * page. Clicking that button clears the first-use flag, opens the main screen and finishes the
 * guide. Setup grants storage permission, points the application's static context at the
 * Robolectric application, and initialises the image loader once, because the page pictures are
 * loaded through it. The test waits until all three page pictures are set and checks that the
 * button, its word and the dots have size. It then pages back and forth before clicking.
 */
package com.cn21.android.news.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.activity.MainActivity;
import com.cn21.android.news.utils.UserInfoUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures are decoded for real
public class GuideActivityTest {

    @Before
    public void setUp() {
        Shadows.shadowOf(RuntimeEnvironment.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Written by reflection so that code reading this static field gets the test application.
        ReflectionHelpers.setStaticField(AppApplication.class, "context", RuntimeEnvironment.application);
        // The loader is a process-wide singleton, so the guard keeps a later test from
        // initialising it a second time.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.application));
        }
    }

    /**
     * Searches the whole window for the view whose text is the start word; get(0) throws when none
     * is found, so every call also asserts that the view exists.
     */
    private static View word(GuideActivity guide) {
        ArrayList<View> found = new ArrayList<>();
        guide.getWindow().getDecorView().findViewsWithText(found, "开始体验", View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void startButtonShowsOnLastPageAndOpensMainScreenOnce() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertTrue(UserInfoUtil.getIsFirstUse());
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_animation_viewpager);
        View start = guide.findViewById(R.id.guide_start_iv);
        // A count of 3 makes 2 the last page index, which is the one used below to reveal the
        // button.
        assertEquals(3, pager.getAdapter().getCount());
        ServerSeed.waitUntil("each page's picture", () -> { // ImageLoader decodes them off the main thread
            int shown = 0;
            for (int i = 0; i < pager.getChildCount(); i++) {
                shown += ((ImageView) pager.getChildAt(i)).getDrawable() != null ? 1 : 0;
            }
            // Requires all three pictures; ServerSeed.waitUntil keeps polling until this holds or
            // it gives up.
            return shown == 3;
        });
        // the start button shows a picture with its word over it; the dots stand in a row
        assertTrue(((ImageView) start).getDrawable() != null && start.getWidth() > 0);
        assertTrue(word(guide).getWidth() > 0);
        View dot1 = guide.findViewById(R.id.guide_dots1), dot3 = guide.findViewById(R.id.guide_dots3);
        // The same top and an increasing left mean the first and third dots lie in one horizontal
        // row.
        assertTrue(((ImageView) dot1).getDrawable() != null && dot1.getTop() == dot3.getTop() && dot1.getLeft() < dot3.getLeft());

        pager.setCurrentItem(1);
        // Visibility changes as soon as setCurrentItem is called, but the word's width only drops
        // to 0 after the main looper runs the pending layout.
        assertEquals(View.GONE, start.getVisibility());
        ShadowLooper.idleMainLooper();
        assertEquals(0, word(guide).getWidth()); // the word goes with its button
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, start.getVisibility());
        // swiping back hides the button again
        pager.setCurrentItem(1);
        assertEquals(View.GONE, start.getVisibility());
        // Paging alone starts no screen; only the click below may do so.
        assertNull(Shadows.shadowOf(guide).getNextStartedActivity());

        pager.setCurrentItem(2);
        start.performClick();

        // The click clears the first-use flag, which is what sends later launches to the main
        // screen instead of the guide.
        assertFalse(UserInfoUtil.getIsFirstUse());
        Intent next = Shadows.shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
