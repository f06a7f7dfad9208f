/*
 * Tests the channel screen against the local news server. The test waits for the server's
 * channels, checks their titles and order, taps 科技 and waits for its three news rows. It then
 * checks that a tap on a header row starts nothing and that a tap on a news row starts
 * NewsArticleActivity with that row's url. channelTitles and newsRows read the adapter and keep
 * only items of the matching entity type, so header or extra entries are skipped, and an adapter
 * that is still null yields an empty list.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.dao.entity.ChannelListNewsEntity;
import com.cn21.android.news.dao.entity.NavColumnEntity;

import newsserver.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class NewsAppActivity2Test {

    @Test
    public void aChannelPickedFromTheServersListShowsItsNewsAndOpensAnArticle() {
        NewsServer.ensureStarted();
        NewsAppActivity2 activity = Robolectric.buildActivity(NewsAppActivity2.class).setup().get();
        final ListView channels = (ListView) activity.findViewById(R.id.content);
        // Channels load asynchronously, so the test waits for one known title before comparing the
        // whole list.
        ServerSeed.waitUntil("the channels", () -> channelTitles(channels).contains("科技"));
        // The server's four channels, then the two the screen adds.
        assertEquals("[头条, 科技, 体育, 财经, 美女, 订阅更多]", channelTitles(channels).toString());

        // The index in the filtered titles is used as the list position, which matches only while
        // no item of another type sits before it.
        channels.performItemClick(null, channelTitles(channels).indexOf("科技"), 0);
        final ListView news = (ListView) activity.findViewById(R.id.mainListView);
        // A tap on a channel loads its news into mainListView; the test waits until three news
        // entities are present.
        ServerSeed.waitUntil("the channel's news", () -> newsRows(news).size() == 3);
        assertEquals("科技", ((TextView) activity.findViewById(R.id.header_title)).getText().toString());
        for (ChannelListNewsEntity row : newsRows(news)) {
            assertTrue(row.title, row.title.startsWith("科技新闻 "));
        }

        // A tap on a header row above the news opens nothing.
        if (news.getHeaderViewsCount() > 0) {
            news.performItemClick(null, 0, 0);
            assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        }
        // Header views come first in list positions, so getHeaderViewsCount() + 1 is the second
        // news row, which matches newsRows(news).get(1) below.
        news.performItemClick(null, news.getHeaderViewsCount() + 1, 0);
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsArticleActivity.class.getName(), opened.getComponent().getClassName());
        // The article url travels inside the "bundle" extra rather than as a top-level extra.
        assertEquals(newsRows(news).get(1).articleUrl, opened.getBundleExtra("bundle").getString("articleUrl"));
    }

    private static List<String> channelTitles(ListView list) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof NavColumnEntity) {
                titles.add(((NavColumnEntity) adapter.getItem(i)).title);
            }
        }
        return titles;
    }

    private static List<ChannelListNewsEntity> newsRows(ListView list) {
        List<ChannelListNewsEntity> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof ChannelListNewsEntity) {
                rows.add((ChannelListNewsEntity) adapter.getItem(i));
            }
        }
        return rows;
    }
}
