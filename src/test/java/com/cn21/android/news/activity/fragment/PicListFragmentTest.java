/*
 * Reaches the picture tab with its first column loaded through
 * CenterImagesFragmentTest.openPictures, and finds each column's PicListFragment by its listId
 * argument. It checks titles, the failure overlay, and the activity started by tapping a picture.
 * Started intents are skipped until one for DisplayMyPic is found, because earlier activities may
 * be queued ahead of it. Finally it switches to the five-item column and checks that the short
 * list is shown without the failure overlay.
 */
package com.cn21.android.news.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.activity.DisplayMyPic;
import com.cn21.android.news.activity.manage.UIFragmentManager;
import com.cn21.android.news.net.volley.VolleyTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * 图片栏目的列表：列出服务端这个栏目的图片，新的在前；不足 7 条时盖上“加载失败”；点一张打开看图页。
 */
@RunWith(RobolectricTestRunner.class)
public class PicListFragmentTest {

    @Before
    @After
    public void freshTabs() {
        ReflectionHelpers.setStaticField(UIFragmentManager.class, "instance", null);
        ReflectionHelpers.setStaticField(VolleyTool.class, "mInstance", null);
    }

    /**
     * Returns the first child fragment whose listId argument matches, or null. Unlike
     * CenterImagesFragmentTest.titles, it does not need the fragment's view to exist.
     */
    private static PicListFragment page(CenterImagesFragment images, String listId) {
        for (Fragment f : images.getChildFragmentManager().getFragments()) {
            if (f instanceof PicListFragment && listId.equals(f.getArguments().getString("listId"))) {
                return (PicListFragment) f;
            }
        }
        return null;
    }

    @Test
    public void aColumnListsItsPicturesNewestFirstAndATapOpensThePicture() {
        CenterImagesFragment images = CenterImagesFragmentTest.openPictures();
        PicListFragment beauty = page(images, "141c");
        ListView list = (ListView) beauty.getView().findViewById(R.id.mainListView);
        assertEquals(java.util.Arrays.asList("美图 1", "美图 2", "美图 3", "美图 4", "美图 5", "美图 6", "美图 7", "美图 8"),
                CenterImagesFragmentTest.titles(images, "141c"));
        assertEquals(View.GONE, beauty.getView().findViewById(R.id.loadingFail).getVisibility());

        // Position getHeaderViewsCount() + 1 is the second picture. The bundle started by the
        // click must carry its article id, 9002.
        list.performItemClick(list.getChildAt(list.getHeaderViewsCount() + 1), list.getHeaderViewsCount() + 1, 0);
        Intent open = shadowOf(images.getActivity()).getNextStartedActivity();
        // If no DisplayMyPic intent is found, open ends as null and the assertion below throws.
        while (open != null && !DisplayMyPic.class.getName().equals(open.getComponent().getClassName())) {
            open = shadowOf(images.getActivity()).getNextStartedActivity();
        }
        assertEquals("9002", open.getBundleExtra("SHARE_BUNDLE").getString("articleId"));

        // 风景只有 5 张：照样列出来，不盖加载失败
        CenterImagesFragmentTest.navItem(images.getView(), "风景").performClick();
        // Draining the looper makes the pager switch happen before column 142c is polled.
        ShadowLooper.idleMainLooper();
        ServerSeed.waitUntil("the short column", () -> CenterImagesFragmentTest.titles(images, "142c").size() == 5);
        PicListFragment scenery = page(images, "142c");
        assertEquals(View.GONE, scenery.getView().findViewById(R.id.loadingFail).getVisibility());
    }
}
