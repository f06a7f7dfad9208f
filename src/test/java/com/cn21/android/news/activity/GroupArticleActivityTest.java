/*
 * Checks the group article list against the test server: one test adds a heavily read article to
 * group 3 and expects it first among that group's articles, and the other asks for an unknown
 * group and expects the error page with an empty list. Both open the page through the same helper,
 * which sets the group id and name extras and the from_group_hot flag.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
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

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class GroupArticleActivityTest {

    /**
     * The server is started once before any test here, since every test talks to it.
     */
    @BeforeClass
    public static void startServer() {
        newsserver.NewsServer.ensureStarted();
    }

    /**
     * Opens the page the way a hot-group entry would, with the group id, its display name for the
     * toolbar and from_group_hot set.
     */
    private static GroupArticleActivity open(int groupId, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupArticleActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", name);
        intent.putExtra("from_group_hot", true);
        return Robolectric.buildActivity(GroupArticleActivity.class, intent).setup().get();
    }

    @Test
    public void listsTheGroupsArticlesMostReadFirst() {
        String author = ServerSeed.newUser("13900000741");
        // Published with groupId 3, so it belongs to the group opened below.
        String id = ServerSeed.call("api/v5/publish/publishArticle.do", "openid", author, "title", "Derby ends level",
                "content", "<p>Derby</p>", "groupId", "3").get("id").getAsString();
        // Thirty content fetches raise this article's read count, which is why it is expected in
        // position 0.
        for (int i = 0; i < 30; i++) {
            ServerSeed.call("api/v5/publish/getArticleContent.do", "articleId", id);
        }
        // A different user views the list, so the author's own state plays no part.
        UserInfoUtil.saveOpenId(ServerSeed.newUser("13900000742"));

        GroupArticleActivity activity = open(3, "Sports");
        assertEquals("Sports", ((ToolBarView) activity.findViewById(R.id.toolBar)).getCenterTv().getText().toString());
        final ArticleListAdapter adapter = (ArticleListAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerView))
                .getAdapter();
        // The checks wait until at least four articles have arrived.
        ServerSeed.waitUntil("the group's articles", () -> adapter.getArticleCount() >= 4);
        assertEquals("Derby ends level", adapter.getItem(0).title);
        // Every loaded item must carry group 3; nothing from another group may leak in.
        for (int i = 0; i < adapter.getArticleCount(); i++) {
            assertEquals(3, adapter.getItem(i).groupId);
        }
        // Page state 0 is the state the page ends in after a successful load.
        assertEquals(0, ((CommonStateView) activity.findViewById(R.id.stateView)).getPageState());
    }

    @Test
    public void aGroupTheServerDoesNotHaveShowsTheErrorPage() {
        UserInfoUtil.saveOpenId(ServerSeed.newUser("13900000743"));
        GroupArticleActivity activity = open(999, "Gone");
        final CommonStateView state = (CommonStateView) activity.findViewById(R.id.stateView);
        // Group 999 is unknown to the server, and the page is expected to reach state 3 and to
        // show no articles.
        ServerSeed.waitUntil("the refusal", () -> state.getPageState() == 3);
        assertEquals(0, ((ArticleListAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter())
                .getArticleCount());
    }
}
