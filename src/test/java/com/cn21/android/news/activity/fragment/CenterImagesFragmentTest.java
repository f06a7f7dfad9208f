/*
 * Drives the main activity under Robolectric into the picture tab and checks the tab's column bar,
 * header, pager and child pages against the running news server. The tab manager and Volley
 * singletons are cleared by reflection around each test. openPictures clicks the left-menu picture
 * entry, drains the main looper, takes the current fragment from the tab manager and polls until
 * the first column's list holds eight titles. The static helpers texts, titles, navItem and
 * openPictures are also called from the listen and picture-list tests in this package, so those
 * tests depend on how these helpers behave.
 */
package com.cn21.android.news.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.activity.MainPageActivity;
import com.cn21.android.news.activity.manage.UIFragmentManager;
import com.cn21.android.news.dao.entity.ChannelListNewsEntity;
import com.cn21.android.news.net.volley.VolleyTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片页：顶部列出服务端图片地区（1506）的栏目，每个栏目一页图片列表；点栏目名翻到那一页。
 */
@RunWith(RobolectricTestRunner.class)
public class CenterImagesFragmentTest {

    /**
     * The reset runs both before and after each test, so neither an earlier test's leftovers nor
     * this test's own state reach the next test.
     */
    @Before
    @After
    public void freshTabs() {
        // 选项卡管理器和 Volley 队列是单例：留着别的测试里主界面的页面，和没送达的同一请求
        ReflectionHelpers.setStaticField(UIFragmentManager.class, "instance", null);
        ReflectionHelpers.setStaticField(VolleyTool.class, "mInstance", null);
    }

    /**
     * Flattens a view tree depth-first into the text of every TextView, each followed by '|', so a
     * bar holding the labels 美图 and 风景 yields "美图|风景|". A TextView that is also a ViewGroup adds
     * its own text before its children's text, and views without text add nothing.
     */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** 打开主界面，从左侧菜单换到图片页，等第一栏的图片列出来 */
    static CenterImagesFragment openPictures() {
        // The server is started before the activity is built, so requests sent while the activity
        // is set up and shown can be answered.
        newsserver.NewsServer.ensureStarted();
        MainPageActivity activity = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        activity.findViewById(R.id.left_item_picture).performClick();
        // Draining the main looper lets the tab switch caused by the click take effect, so the
        // cast below finds the picture fragment.
        ShadowLooper.idleMainLooper();
        CenterImagesFragment images = (CenterImagesFragment) UIFragmentManager.getInstance().getCurrentFragment();
        // Loads arrive asynchronously, so the condition is polled. Eight is the number of entries
        // in column 141c, which PicListFragmentTest lists as 美图 1 to 美图 8.
        ServerSeed.waitUntil("the first picture column", () -> titles(images, "141c").size() == 8);
        return images;
    }

    @Test
    public void picturesTabListsThePictureColumnsAndATabTurnsToItsPage() {
        CenterImagesFragment images = openPictures();
        View view = images.getView();
        // texts joins every label in the bar, so this exact string checks the column names and
        // their order, and it fails on any extra label.
        String bar = texts(view.findViewById(R.id.topNavBarLinearLayout));
        assertEquals("美图|风景|", bar);
        assertEquals("看图", ((TextView) view.findViewById(R.id.header_title)).getText().toString());
        ViewPager pager = (ViewPager) view.findViewById(R.id.viewpager);
        // The pager has one page per column, so two columns give a count of 2, and the pager
        // starts on the first page.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // Null entries in the child fragment list are allowed, but every real page must be a
        // PicListFragment.
        for (Fragment page : images.getChildFragmentManager().getFragments()) {
            assertTrue(page == null || page instanceof PicListFragment);
        }

        // After the looper runs, clicking the second label must move the pager to index 1, and
        // column 142c must then fill with five titles.
        navItem(view, "风景").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
        ServerSeed.waitUntil("the second picture column", () -> titles(images, "142c").size() == 5);
    }

    /** 一个图片栏目页的列表里列出的标题 */
    static List<String> titles(CenterImagesFragment images, String listId) {
        // Only PicListFragments with a matching listId argument and an existing view are read, so
        // a page that has not been created yet gives an empty list instead of throwing. Items that
        // are not ChannelListNewsEntity are skipped.
        List<String> out = new ArrayList<>();
        for (Fragment f : images.getChildFragmentManager().getFragments()) {
            if (f instanceof PicListFragment && listId.equals(f.getArguments().getString("listId")) && f.getView() != null) {
                ListView list = (ListView) f.getView().findViewById(R.id.mainListView);
                for (int i = 0; i < list.getCount(); i++) {
                    if (list.getItemAtPosition(i) instanceof ChannelListNewsEntity) {
                        out.add(((ChannelListNewsEntity) list.getItemAtPosition(i)).title);
                    }
                }
            }
        }
        return out;
    }

    /**
     * Searches depth-first and returns the first TextView with id nav_bar_txt whose text equals
     * title exactly, or null. Callers click the result directly, so a missing label makes the
     * click throw.
     */
    static TextView navItem(View view, String title) {
        if (view instanceof TextView && view.getId() == R.id.nav_bar_txt && title.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = navItem(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
