/*
 * Hosts ExposureListFragment alone in a BaseActivity, drains the main looper, and waits until the
 * list holds eight articles between its header and footer rows. It then checks the first and last
 * titles. Clicking position 0 must start nothing, and clicking the second article must start
 * NewsArticleActivity with the article's title, its source tag and its column id in a bundle, and
 * must mark that entry as clicked.
 */
package com.cn21.android.news.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.activity.BaseActivity;
import com.cn21.android.news.activity.NewsArticleActivity;
import com.cn21.android.news.dao.entity.ChannelListNewsEntity;
import com.cn21.android.news.net.volley.VolleyTool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * 曝光页: 打开即刷新, 列出曝光栏目(100178c)的文章, 新的在前; 点下拉刷新的表头不打开什么, 点一条打开它的文章页。
 */
@RunWith(RobolectricTestRunner.class)
public class ExposureListFragmentTest {

    @Before
    public void freshVolley() {
        // Volley 队列是单例: 别的测试里没送达的同一请求会让这里的请求一直等它
        ReflectionHelpers.setStaticField(VolleyTool.class, "mInstance", null);
    }

    @Test
    public void listsTheExposuresAndOpensOne() {
        newsserver.NewsServer.ensureStarted();
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        ExposureListFragment fragment = new ExposureListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) fragment.getView().findViewById(R.id.mainListView);
        // Adapter positions include header views, so articles start at index first. Subtracting
        // both header and footer counts leaves only articles: with one header and one footer, an
        // adapter count of 10 means 8 articles.
        int first = list.getHeaderViewsCount();
        ServerSeed.waitUntil("the exposures", () -> list.getAdapter().getCount() - first - list.getFooterViewsCount() == 8);
        assertEquals("曝光 1", ((ChannelListNewsEntity) list.getAdapter().getItem(first)).title);
        assertEquals("曝光 8", ((ChannelListNewsEntity) list.getAdapter().getItem(first + 7)).title);
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.loadingFail).getVisibility());

        // Position 0 is the header row when there is one, and clicking it must not start any
        // activity.
        list.performItemClick(null, 0, 0);
        assertNull(shadowOf(host).getNextStartedActivity());

        // first + 1 is the second article, 曝光 2. The click must also set isClicked on that entity,
        // which is checked at the end.
        list.performItemClick(null, first + 1, first + 1);
        Intent article = shadowOf(host).getNextStartedActivity();
        assertEquals(NewsArticleActivity.class.getName(), article.getComponent().getClassName());
        Bundle bundle = article.getBundleExtra("bundle");
        assertEquals("曝光 2", bundle.getString("title"));
        assertEquals("exposure", bundle.getString("from"));
        assertEquals("100178c", bundle.getString("columnId"));
        assertTrue(((ChannelListNewsEntity) list.getAdapter().getItem(first + 1)).isClicked);
    }
}
