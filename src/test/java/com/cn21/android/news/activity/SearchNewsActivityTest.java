/*
 * Checks the news search screen against the in-process server. The typing hints are fetched from
 * server titles, an empty search only toasts and leaves the list hidden, a keyword lists the
 * matching articles, and a tap opens the article screen. The second test publishes 16 articles to
 * exercise paging: the first page holds 15 rows, the footer fetches the 16th, and a new keyword
 * must replace the rows rather than append to them. rows subtracts header and footer views from
 * the adapter count, since the list adds both around the data.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.entity.SearchNewsListItemEntity;
import com.cn21.android.news.view.XListView;

import newsserver.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class SearchNewsActivityTest {

    @Test
    public void aKeywordFindsTheServersArticlesAndATapOpensOne() {
        // The assertions below expect the server to hold exactly three titles containing 科技.
        NewsServer.ensureStarted();
        SearchNewsActivity activity = Robolectric.buildActivity(SearchNewsActivity.class).setup().get();
        final XListView list = (XListView) activity.findViewById(R.id.search_news_list);
        // The typing hints come from the server: the titles it holds.
        ServerSeed.waitUntil("the search hints", () -> Arrays.asList(activity.searchKeywords).contains("科技新闻 1"));

        // Searching with nothing typed only asks for a word.
        activity.findViewById(R.id.search_icon).performClick();
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, list.getVisibility());

        ((EditText) activity.findViewById(R.id.search_edit)).setText("科技");
        activity.findViewById(R.id.search_icon).performClick();
        ServerSeed.waitUntil("the found articles", () -> list.getVisibility() == View.VISIBLE);
        int first = list.getHeaderViewsCount();
        // Data rows are the adapter count minus headers and footers; 3 are expected.
        assertEquals(3, list.getAdapter().getCount() - first - list.getFooterViewsCount());
        for (int i = 0; i < 3; i++) {
            assertTrue(((SearchNewsListItemEntity) list.getItemAtPosition(first + i)).title.startsWith("科技新闻 "));
        }
        // The word is kept in the history list.
        assertEquals("科技", ((ListView) activity.findViewById(R.id.keyword_history)).getAdapter().getItem(0));

        SearchNewsListItemEntity picked = (SearchNewsListItemEntity) list.getItemAtPosition(first + 2);
        // Position first + 2 is the third data row, the same item read as picked; a null view is
        // enough for the click listener here.
        list.performItemClick(null, first + 2, 0);
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsArticleActivity.class.getName(), opened.getComponent().getClassName());
        // The list gives the page's address; the article screen reads its client version.
        assertEquals(picked.articleUrl.replace("/a/", "/client/"), opened.getBundleExtra("bundle").getString("articleUrl"));
        assertEquals(picked.title, opened.getBundleExtra("bundle").getString("title"));
    }

    @Test
    public void aNewSearchAfterLoadingMoreStartsFromItsFirstPage() {
        NewsServer.ensureStarted();
        String openid = ServerSeed.newUser("13900000891");
        // Sixteen articles are one more than the first page of 15 holds, so exactly one row
        // arrives with the next page.
        for (int i = 1; i <= 16; i++) {
            ServerSeed.publish(openid, "游记 " + i);
        }
        SearchNewsActivity activity = Robolectric.buildActivity(SearchNewsActivity.class).setup().get();
        final XListView list = (XListView) activity.findViewById(R.id.search_news_list);
        ((EditText) activity.findViewById(R.id.search_edit)).setText("游记");
        activity.findViewById(R.id.search_icon).performClick();
        ServerSeed.waitUntil("the first page", () -> rows(list) == 15);
        // the footer loads the next page
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        ServerSeed.waitUntil("the second page", () -> rows(list) == 16);

        ((EditText) activity.findViewById(R.id.search_edit)).setText("科技");
        activity.findViewById(R.id.search_icon).performClick();
        // Waiting for the loading mask to go, then expecting 3 rows, shows that the earlier 16
        // were dropped rather than the 3 being appended to them.
        ServerSeed.waitUntil("the new search", () -> activity.findViewById(R.id.LoadingMask).getVisibility() != View.VISIBLE);
        assertEquals(3, rows(list));
    }

    private static int rows(XListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
