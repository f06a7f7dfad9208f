/*
 * Robolectric tests that star articles on their own NewsArticleActivity and then check what
 * CollectListActivity lists. The collect helper opens each page, clicks its star and asserts the
 * success toast; the list activity is then built and polled until its adapter holds CollectEntity
 * rows. The first test covers local favourites, un-starring, the hidden empty-state view and that
 * tapping a row starts the article page again. The second test signs in through the seeded server
 * and adds a server-side favourite, then checks that both the list and the server end up with the
 * union. State is shared through DefaultShared preferences and the seeded server, so the user id
 * must be stored only after the first-start wipe has finished.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.entity.CollectEntity;
import com.cn21.android.news.utils.DefaultShared;
import com.cn21.android.news.view.pullToRefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class CollectListActivityTest {

    @Test
    public void articlesCollectedOnTheirPagesAreListedAndOpenAgain() {
        collect("1002", "头条新闻 1");
        collect("1005", "科技新闻 1");
        // Tapping the star a second time takes the article out again.
        NewsArticleActivity changedMind = collect("1008", "体育新闻 1");
        // A second click on the same star toggles it off, so article 1008 must be missing from the
        // list below.
        changedMind.findViewById(R.id.collect_article).performClick();
        assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());

        CollectListActivity activity = Robolectric.buildActivity(CollectListActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.myCollectListView)).getRefreshableView();
        // The list loads asynchronously; waiting only for a non-null adapter could read it before
        // any entity arrives.
        ServerSeed.waitUntil("the collected articles", () -> list.getAdapter() != null && !titles(list).isEmpty());
        // The entries appear in the order they were collected, 1002 then 1005, and the un-starred
        // 1008 is gone.
        assertEquals("[头条新闻 1, 科技新闻 1]", titles(list).toString());
        assertEquals(View.GONE, activity.findViewById(R.id.no_collection_lly).getVisibility());

        // The assertions below show that position 1 opens the second collected entry, 1005.
        list.performItemClick(null, 1, 0);
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsArticleActivity.class.getName(), opened.getComponent().getClassName());
        // The URL is the one collect() built from the id, carried back through the stored
        // favourite.
        assertEquals("http://news-api.example/a/1005.html", opened.getBundleExtra("bundle").getString("articleUrl"));
    }

    @Test
    public void signedInTheServersFavouritesAndTheLocalOnesAreJoined() {
        String phone = "13900000891";
        // The id used for the favourite calls is the login's kjToken with its first two characters
        // dropped.
        String userId = ServerSeed.call("api/v5/user/login.do", "deviceId", "dev" + phone, "phone", phone)
                .getAsJsonObject("user").get("kjToken").getAsString().substring(2);
        // Collected earlier on another phone: the server keeps it.
        ServerSeed.call("api/subscribe/addFav.do", "userId", userId, "articleId", "1008");
        // A first start wipes the stored account in the background: wait for it before storing one.
        ServerSeed.waitUntil("the first-start wipe", () -> !DefaultShared.getBoolean("is_first_use", true));
        // Storing the id under UP_USER_ID before collecting and opening the list is what the
        // joined result below relies on.
        DefaultShared.putString("UP_USER_ID", userId);
        collect("1002", "头条新闻 1");

        CollectListActivity activity = Robolectric.buildActivity(CollectListActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.myCollectListView)).getRefreshableView();
        // Waiting for exactly two titles means both the local and the server favourite have been
        // merged in.
        ServerSeed.waitUntil("both favourites", () -> titles(list).size() == 2);
        // The local favourite 1002 comes first and the server's 1008 second.
        assertEquals("[头条新闻 1, 体育新闻 1]", titles(list).toString());
        // The server now holds both as well.
        assertEquals(2, ServerSeed.call("api/subscribe/getUserFavList.do", "userId", userId).getAsJsonArray("Rows").size());
    }

    /**
     * Walks every adapter position and keeps only CollectEntity items, so other row types are
     * skipped. An empty adapter gives an empty list. The adapter must already be set, which is why
     * the wait above checks it first.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof CollectEntity) {
                titles.add(((CollectEntity) list.getAdapter().getItem(i)).title);
            }
        }
        return titles;
    }

    /**
     * Passes the id, a URL derived from the id and the title in a "bundle" extra, sets the page up
     * and clicks its star. The page is returned so that a caller can click the star again.
     */
    private static NewsArticleActivity collect(String id, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("articleId", id);
        bundle.putString("articleUrl", "http://news-api.example/a/" + id + ".html");
        bundle.putString("title", title);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsArticleActivity.class).putExtra("bundle", bundle);
        NewsArticleActivity page = Robolectric.buildActivity(NewsArticleActivity.class, intent).setup().get();
        page.findViewById(R.id.collect_article).performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        return page;
    }
}
