/*
 * Checks that the React Native root view cached under "MineApp" becomes the view of the "我的" tab
 * fragment, and that it is moved into a second main screen's content when that screen opens the
 * tab. StartActivity is only created, not fully set up, yet that is enough for the cache to hold
 * the root view before any main screen exists. After each tab click, the main looper is idled so
 * the fragment switch posted by the click has run before the fragment is read.
 */
package com.cn21.android.news.ui.mine.profit;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.activity.MainActivity;
import com.cn21.android.news.reactnative.preload.RNCacheViewManager;
import com.cn21.android.news.ui.main.StartActivity;
import com.facebook.react.ReactRootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * “我的”页：启动页预先建好的 MineApp 根视图直接显示在“我的”选项卡里；再开一个主界面时，根视图从旧页面摘下挪过去。
 */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @Test
    public void showsThePreloadedMineRootViewAndMovesItToANewMainScreen() {
        newsserver.NewsServer.ensureStarted();
        // Both permissions are granted before the start page is created, so its code finds them
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        Robolectric.buildActivity(StartActivity.class).create();
        ReactRootView mine = RNCacheViewManager.getRootView("MineApp");
        assertNotNull(mine);

        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        first.findViewById(R.id.tab_bottom_my).performClick();
        ShadowLooper.idleMainLooper();
        View shown = first.rootView.getCurrtFragment().getView();
        assertTrue(first.rootView.getCurrtFragment() instanceof MineFragment);
        // assertSame checks identity: the fragment shows the cached instance itself, not a copy or
        // a new root view.
        assertSame(mine, shown);
        assertNotNull(mine.getParent());

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        second.findViewById(R.id.tab_bottom_my).performClick();
        ShadowLooper.idleMainLooper();
        assertSame(mine, second.rootView.getCurrtFragment().getView());
        // The same instance now sits under the second screen's content view, so it was taken from
        // the first screen.
        assertTrue(isInside(mine, second.findViewById(android.R.id.content)));
        // Waits for each main screen's home channels to load before the test returns.
        ServerSeed.waitForHomeChannels(first);
        ServerSeed.waitForHomeChannels(second);
    }

    /**
     * Walks up through View parents and stops once a parent is not a View, such as the window
     * root; it reports whether root was met on the way.
     */
    private static boolean isInside(View view, View root) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == root) {
                return true;
            }
        }
        return false;
    }
}
