/*
 * Tests the column article list screen against the local news server. open(column) starts the
 * activity with EXTRA_TITLE 科技 and the given EXTRA_COLUMN, and open() uses column "102". rows()
 * counts adapter entries without header and footer views. The tests cover online listing and
 * opening an article, a tap with no network that only shows a toast, and a column read online that
 * shows its rows again offline while an unread column shows none.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.dao.entity.ChannelListNewsEntity;
import com.cn21.android.news.view.XListView;

import newsserver.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class NewsListActivityTest {

    @Test
    public void aColumnListsItsArticlesFromTheServerAndATapOpensTheArticle() {
        NewsServer.ensureStarted();
        NewsListActivity activity = open();
        assertEquals("科技", ((TextView) activity.findViewById(R.id.header_title)).getText().toString());
        final XListView list = (XListView) activity.findViewById(R.id.mainListView);
        // The articles arrive asynchronously, so the test polls until three rows sit between
        // headers and footers.
        ServerSeed.waitUntil("the column's articles", () -> rows(list) == 3);
        // List positions count the header views first, so the first article is at
        // getHeaderViewsCount().
        ChannelListNewsEntity first = (ChannelListNewsEntity) list.getItemAtPosition(list.getHeaderViewsCount());
        assertTrue(first.title.startsWith("科技新闻 "));
        assertEquals(View.GONE, activity.findViewById(R.id.loadingFail).getVisibility());

        // A tap on the pull-to-refresh header is no article: nothing opens.
        list.performItemClick(null, 0, 0);
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());

        // getHeaderViewsCount() + 1 is the second article; its id and url must reach the started
        // activity inside the "bundle" extra.
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        ChannelListNewsEntity second = (ChannelListNewsEntity) list.getItemAtPosition(list.getHeaderViewsCount() + 1);
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsArticleActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(second.articleId, opened.getBundleExtra("bundle").getString("articleId"));
        assertEquals(second.articleUrl, opened.getBundleExtra("bundle").getString("articleUrl"));
        // The tap also marks the entity itself as clicked.
        assertTrue(second.isClicked);
    }

    @Test
    public void withoutANetworkATapOnlyWarns() {
        NewsServer.ensureStarted();
        NewsListActivity activity = open();
        final XListView list = (XListView) activity.findViewById(R.id.mainListView);
        ServerSeed.waitUntil("the column's articles", () -> rows(list) == 3);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is removed only after the list has loaded, so the tap itself runs offline.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        assertEquals("网络不给力", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aColumnReadOnceOnlineShowsItsRowsAgainOffline() {
        NewsServer.ensureStarted();
        // The server's column lists answer column ids with the "c" suffix; the local cache looks rows up by it.
        XListView online = (XListView) open("102c").findViewById(R.id.mainListView);
        ServerSeed.waitUntil("the column's articles", () -> rows(online) == 3);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        // No wait here: offline, the three cached rows must be in the list right after setup.
        XListView offline = (XListView) open("102c").findViewById(R.id.mainListView);
        assertEquals(3, rows(offline));
        assertTrue(((ChannelListNewsEntity) offline.getItemAtPosition(offline.getHeaderViewsCount())).title.startsWith("科技新闻 "));
        // Another column was never read: nothing cached for it.
        assertEquals(0, rows((XListView) open("101c").findViewById(R.id.mainListView)));
    }

    private static NewsListActivity open() {
        return open("102");
    }

    private static NewsListActivity open(String column) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsListActivity.class);
        intent.putExtra("EXTRA_TITLE", "科技");
        intent.putExtra("EXTRA_COLUMN", column);
        return Robolectric.buildActivity(NewsListActivity.class, intent).setup().get();
    }

    private static int rows(XListView list) {
        // For example, an adapter count of 5 with one header and one footer gives 3 article rows.
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
