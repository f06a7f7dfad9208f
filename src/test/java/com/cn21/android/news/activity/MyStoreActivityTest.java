/*
 * Tests of the stored-articles screen against the local news server, which is started once before
 * the class. The first test publishes two articles, stores both for a reader and expects the
 * adapter to list them last stored first, with page state 0. The second clears the openid and
 * expects page state 2 right after setup, without waiting on the server.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.adapter.ArticleListAdapter2;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class MyStoreActivityTest {

    @BeforeClass
    public static void startServer() {
        newsserver.NewsServer.ensureStarted();
    }

    @Test
    public void listsTheStoredArticlesLastStoredFirst() {
        String author = ServerSeed.newUser("13900000851");
        String orchard = ServerSeed.call("api/v5/publish/publishArticle.do", "openid", author, "title", "Orchard in bloom",
                "content", "<p>Orchard</p>").get("id").getAsString();
        String lantern = ServerSeed.call("api/v5/publish/publishArticle.do", "openid", author, "title", "Lantern night",
                "content", "<p>Lantern</p>").get("id").getAsString();
        String reader = ServerSeed.newUser("13900000852");
        // Orchard is stored before Lantern, so the expected order Lantern then Orchard means last
        // stored first.
        ServerSeed.call("api/v5/store/update.do", "openid", reader, "docIds", orchard, "state", "1");
        ServerSeed.call("api/v5/store/update.do", "openid", reader, "docIds", lantern, "state", "1");
        UserInfoUtil.saveOpenId(reader);
        // The login type is saved together with the reader's openid before the screen is built.
        UserInfoUtil.saveUserLoginedType(1);

        MyStoreActivity activity = Robolectric.buildActivity(MyStoreActivity.class).setup().get();
        final ArticleListAdapter2 adapter = (ArticleListAdapter2) ((RecyclerView) activity.findViewById(R.id.my_store_rv))
                .getAdapter();
        // The list arrives asynchronously, so the test polls until the adapter holds both
        // articles.
        ServerSeed.waitUntil("the stored articles", () -> adapter.getDataCount() == 2);
        assertEquals("Lantern night", adapter.getItem(0).title);
        assertEquals("Orchard in bloom", adapter.getItem(1).title);
        // Page state 0 goes with a filled list, as opposed to 2 for the guest case below.
        assertEquals(0, ((CommonStateView) activity.findViewById(R.id.my_store_state_view)).getPageState());
    }

    @Test
    public void aGuestSeesTheEmptyPageWithoutAsking() {
        // An empty openid is the guest case; the assertion runs straight after setup, so the empty
        // page must be set without any request.
        UserInfoUtil.saveOpenId("");
        MyStoreActivity activity = Robolectric.buildActivity(MyStoreActivity.class).setup().get();
        assertEquals(2, ((CommonStateView) activity.findViewById(R.id.my_store_state_view)).getPageState());
    }
}
