/*
 * Goes from the home page to the listen tab through the nav-bar helpers of
 * CenterImagesFragmentTest and finds CenterListenNewsFragment among the current tab's child
 * fragments. It then presses play buttons while watching the speaking bar and private fields read
 * by reflection. The checks run in a fixed order: a second tap while loading cancels without
 * storing any text; a full reading stores the column's joined text and leaves the end position at
 * -1; a tap after the end reads the column again to its end.
 */
package com.cn21.android.news.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.activity.MainPageActivity;
import com.cn21.android.news.activity.manage.UIFragmentManager;
import com.cn21.android.news.net.volley.VolleyTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * 听新闻：列出服务端的收听栏目（地区 1840）；点一个栏目的播放键取这个栏目的新闻，把标题和摘要连起来念完；
 * 取新闻时再点同一个播放键是取消，不念。
 */
@RunWith(RobolectricTestRunner.class)
public class CenterListenNewsFragmentTest {

    @Before
    @After
    public void freshTabs() {
        ReflectionHelpers.setStaticField(UIFragmentManager.class, "instance", null);
        ReflectionHelpers.setStaticField(VolleyTool.class, "mInstance", null);
    }

    @Test
    public void aColumnIsReadAloudToTheEndAndASecondTapWhileLoadingCancels() {
        newsserver.NewsServer.ensureStarted();
        MainPageActivity activity = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        View content = activity.findViewById(R.id.content_frame);
        // 导航条取到服务端的频道后重建；首页的新闻到了再点
        ServerSeed.waitUntil("the home column's news", () -> CenterImagesFragmentTest.texts(content).contains("财经新闻 3|"));
        // The wait above comes first because the tap has to hit the rebuilt bar.
        CenterImagesFragmentTest.navItem(content, "听新闻").performClick();
        ServerSeed.waitUntil("the listen columns",
                () -> CenterImagesFragmentTest.texts(content).contains("每日三分钟|听头条|听科技|听体育|"));
        // The listen page is a child of the current tab fragment, not the tab itself, so it is
        // searched for among that fragment's children. If no child matches, listen stays null and
        // the next line throws.
        CenterListenNewsFragment listen = null;
        for (Fragment f : UIFragmentManager.getInstance().getCurrentFragment().getChildFragmentManager().getFragments()) {
            if (f instanceof CenterListenNewsFragment) {
                listen = (CenterListenNewsFragment) f;
            }
        }
        View page = listen.getView();
        View speaking = page.findViewById(R.id.xunfei_lly);
        // This holds the map object that is in the field right now, so entries added to it later
        // are seen here, as long as the field is not replaced.
        Map<String, String> spoken = ReflectionHelpers.getField(listen, "playContentMap");

        // 没点过的播放键也有图
        assertNotNull(page.findViewById(R.id.news_iv).getBackground());
        // 听科技：取新闻时又点了一下，取消
        page.findViewById(R.id.entertainment_iv).performClick();
        // The bar appears as soon as loading starts, so its visibility marks the loading state.
        // The second tap must hide it at once.
        assertEquals(View.VISIBLE, speaking.getVisibility());
        page.findViewById(R.id.entertainment_iv).performClick();
        assertEquals(View.GONE, speaking.getVisibility());
        // Draining the looper delivers any response that was still in flight. Even so, the
        // cancelled column 102c must have no entry.
        ShadowLooper.idleMainLooper();
        assertFalse(spoken.containsKey("102c"));

        // 听头条：取来头条的新闻，新的在前，念完后播放条收起
        page.findViewById(R.id.news_iv).performClick();
        assertEquals(View.VISIBLE, speaking.getVisibility());
        ServerSeed.waitUntil("the reading done", () -> speaking.getVisibility() == View.GONE);
        // This traces as each item's title followed by its summary, newest first: "头条新闻 3" then
        // "头条新闻 3888", then item 2, then item 1. The parts are joined with no separator and stored
        // under 101c.
        assertEquals("头条新闻 3头条新闻 3888头条新闻 2头条新闻 2888头条新闻 1头条新闻 1888", spoken.get("101c"));
        // Once reading has ended, mCurrentPlayEndPos holds -1.
        assertTrue(ReflectionHelpers.<Integer>getField(listen, "mCurrentPlayEndPos") == -1);
        // 念完后再点一下：重新念一遍，不是去接着念已经念完的
        page.findViewById(R.id.news_iv).performClick();
        assertEquals(View.VISIBLE, speaking.getVisibility());
        // The bar hiding again shows that the second reading also ran to its end.
        ServerSeed.waitUntil("the second reading done", () -> speaking.getVisibility() == View.GONE);
    }
}
