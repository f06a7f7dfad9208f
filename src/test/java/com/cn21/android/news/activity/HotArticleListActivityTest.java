/*
 * Checks the most-read list: one test publishes two articles with different read counts on the
 * test server and expects them ordered by reads, then posts read events to see that only one from
 * this list's source marks a row. The other test waits for the first load and then feeds
 * onArticleListLoaded by hand with built pages, to pin down paging: a full page of twenty keeps
 * loading, a refused page steps the page number back and offers a retry, and a short page ends the
 * list.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.material.event.ArticleReadEvent;
import com.cn21.android.news.material.event.EventBusHelper;
import com.cn21.android.news.model.HottestArticleEntity;
import com.cn21.android.news.model.HottestArticleListRes;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.ToolBarView;
import com.cn21.android.news.view.adapter.ArticleListAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class HotArticleListActivityTest {

    /**
     * Both tests need the server, so it is started once before them.
     */
    @BeforeClass
    public static void startServer() {
        newsserver.NewsServer.ensureStarted();
    }

    /**
     * Publishes an article for the given user and then fetches its content reads times, which
     * raises its read count by that amount; returns the new article id.
     */
    private static String publishAndRead(String openid, String title, int reads) {
        String id = ServerSeed.call("api/v5/publish/publishArticle.do", "openid", openid, "title", title,
                "content", "<p>" + title + "</p>").get("id").getAsString();
        for (int i = 0; i < reads; i++) {
            ServerSeed.call("api/v5/publish/getArticleContent.do", "articleId", id);
        }
        return id;
    }

    @Test
    public void listsTheMostReadArticlesFirstAndMarksTheOneReadFromThisList() {
        String author = ServerSeed.newUser("13900000731");
        // Eighty reads beat sixty, so "Tram line extended" is expected above "Harbour lights
        // festival".
        publishAndRead(author, "Harbour lights festival", 60);
        publishAndRead(author, "Tram line extended", 80);
        // The viewer is a second user, not the author.
        UserInfoUtil.saveOpenId(ServerSeed.newUser("13900000732"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotArticleListActivity.class);
        intent.putExtra("itemId", "hot");
        intent.putExtra("itemName", "Most read");
        final HotArticleListActivity activity = Robolectric.buildActivity(HotArticleListActivity.class, intent)
                .setup().get();
        assertEquals("Most read", ((ToolBarView) activity.findViewById(R.id.toolbar)).getCenterTv().getText().toString());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        final ArticleListAdapter adapter = (ArticleListAdapter) list.getAdapter();
        // Loading is asynchronous, so the order checks wait until at least two items are in the
        // adapter.
        ServerSeed.waitUntil("the hottest articles", () -> adapter.getListCount() >= 2);
        assertEquals("Tram line extended", adapter.getItem(0).title);
        assertEquals("Harbour lights festival", adapter.getItem(1).title);
        assertTrue(adapter.getItem(0).readNum >= adapter.getItem(1).readNum);
        assertEquals(0, ((CommonStateView) activity.findViewById(R.id.sv_hot_article)).getPageState());

        // A read event from another list (source 6) leaves this list alone; one from this list marks the row.
        ArticleReadEvent other = new ArticleReadEvent();
        other.position = 1;
        other.from = 6;
        other.hasRead = true;
        // The post goes through the app's event helper, and the row's flag is checked right after
        // it with no looper idle.
        EventBusHelper.post(other);
        assertFalse(adapter.getItem(1).hasRead);
        ArticleReadEvent mine = new ArticleReadEvent();
        mine.position = 1;
        // Source 5 is the one that marks this list's row: with the same position 1, item 1 must
        // now read as read.
        mine.from = 5;
        mine.hasRead = true;
        EventBusHelper.post(mine);
        assertTrue(adapter.getItem(1).hasRead);
    }

    /**
     * Builds a successful page of count items numbered from from, e.g. page(20, 5) gives ids p20
     * to p24 titled "Story 20" to "Story 24"; ret is left at its default.
     */
    private static HottestArticleListRes page(int from, int count) {
        HottestArticleListRes res = new HottestArticleListRes();
        res.list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            HottestArticleEntity e = new HottestArticleEntity();
            e.id = "p" + (from + i);
            e.title = "Story " + (from + i);
            res.list.add(e);
        }
        return res;
    }

    @Test
    public void aFullPageOfTwentyKeepsLoadingAndAShortOneEndsTheList() {
        UserInfoUtil.saveOpenId(ServerSeed.newUser("13900000733"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotArticleListActivity.class);
        intent.putExtra("itemId", "hot");
        intent.putExtra("itemName", "Most read");
        final HotArticleListActivity activity = Robolectric.buildActivity(HotArticleListActivity.class, intent)
                .setup().get();
        final CommonStateView state = (CommonStateView) activity.findViewById(R.id.sv_hot_article);
        // The first server load must be over before the built pages go in, so its own answer is
        // already applied and does not land in the middle of the checks.
        ServerSeed.waitUntil("the first answer", () -> state.getPageState() == 0);
        ArticleListAdapter adapter = (ArticleListAdapter) ((RecyclerView) activity.findViewById(R.id.recycler_view))
                .getAdapter();

        activity.currentPage = 1;
        // Twenty items on page 1 count as a full page: footer state 0 and hasMore stays true.
        activity.onArticleListLoaded(page(0, 20));
        assertEquals(20, adapter.getListCount());
        assertEquals(0, adapter.footerState);
        assertTrue(adapter.hasMore());

        // Page 3 fails: the footer offers a retry and the page number steps back to 2.
        activity.currentPage = 3;
        HottestArticleListRes refused = new HottestArticleListRes();
        // ret 1 with no list is a refused answer; the twenty rows already shown must stay.
        refused.ret = 1;
        activity.onArticleListLoaded(refused);
        assertEquals(3, adapter.footerState);
        assertEquals(2, activity.currentPage);
        assertEquals(20, adapter.getListCount());

        // currentPage is now 2 after the step back; five items are fewer than twenty, so they are
        // added (20 + 5 = 25) and footer state 2 ends the list, with the last item at index 24
        // being "Story 24".
        activity.onArticleListLoaded(page(20, 5));
        assertEquals(25, adapter.getListCount());
        assertEquals(2, adapter.footerState);
        assertEquals("Story 24", adapter.getItem(24).title);
    }
}
