/*
 * Builds the main activity, waits until the home column's news is shown, then clicks the 体育 label
 * in the nav bar and waits for the sports page of the view pager to show its items. texts and
 * navItem repeat the helpers of CenterImagesFragmentTest: the first flattens a view tree into
 * '|'-terminated text, and the second finds a nav label by its exact text. The pager can hold
 * several pages as children, so the sports page is picked by its content and then checked to hold
 * only its own column's rows.
 */
package com.cn21.android.news.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.activity.MainPageActivity;
import com.cn21.android.news.activity.manage.UIFragmentManager;
import com.cn21.android.news.net.volley.VolleyTool;
import com.cn21.android.news.view.pullToRefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * 频道新闻列表：点顶部的频道名换到那个频道，列出服务端这个频道的新闻，别的频道的不列。
 */
@RunWith(RobolectricTestRunner.class)
public class NewsListFragmentTest {

    @Before
    @After
    public void freshTabs() {
        // 选项卡管理器和 Volley 队列是单例：留着别的测试里主界面的页面，和没送达的同一请求（同样的请求会一直等它）
        ReflectionHelpers.setStaticField(UIFragmentManager.class, "instance", null);
        ReflectionHelpers.setStaticField(VolleyTool.class, "mInstance", null);
    }

    /**
     * Depth-first join of every TextView's text, each followed by '|'; two labels "a" and "b" give
     * "a|b|".
     */
    private static String texts(View view) {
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

    /**
     * Returns the first TextView, searching depth-first, with id nav_bar_txt and text equal to
     * title, or null.
     */
    private static TextView navItem(View view, String title) {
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

    @Test
    public void tappingAColumnListsThatColumnsNews() {
        newsserver.NewsServer.ensureStarted();
        MainPageActivity activity = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        View content = activity.findViewById(R.id.content_frame);
        // 导航条先按本地的频道建一次，取到服务端的频道后重建；首页的新闻到了再点
        ServerSeed.waitUntil("the home column's news", () -> texts(content).contains("财经新闻 3|"));

        navItem(content, "体育").performClick();
        View pager = content.findViewById(R.id.viewpager);
        // The trailing '|' makes the match exact. "体育新闻 30|" contains "体育新闻 3" but not "体育新闻 3|".
        ServerSeed.waitUntil("the sports news", () -> texts(pager).contains("体育新闻 3|"));
        View sports = null;
        // The pager's children are scanned by content. If several match, the last one wins; if
        // none matches, sports stays null and the next line throws.
        for (int i = 0; i < ((ViewGroup) pager).getChildCount(); i++) {
            if (texts(((ViewGroup) pager).getChildAt(i)).contains("体育新闻 3|")) {
                sports = ((ViewGroup) pager).getChildAt(i);
            }
        }
        assertFalse(texts(sports).contains("财经新闻"));
        // A ListView with headers or footers wraps its adapter in a HeaderViewListAdapter.
        // Unwrapping it counts only the data rows, so the count is exactly this column's three
        // items.
        ListView list = ((PullToRefreshListView) sports.findViewById(R.id.mainListView)).getRefreshableView();
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(3, rows.getCount()); // 这个频道的三条，别的频道的不列
    }
}
