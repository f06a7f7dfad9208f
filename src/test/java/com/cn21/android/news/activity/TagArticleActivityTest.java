/*
 * Publishes two articles to group 2 through the news server as one user, then opens
 * TagArticleActivity as another signed-in user, passing group_id and group_name. The tests check
 * the toolbar title, that the newest articles come first, that every item belongs to the tag, and
 * the page state. An unknown tag id is expected to reach page state 3.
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
import com.cn21.android.news.view.adapter.ArticleListAdapter3;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class TagArticleActivityTest {

    @BeforeClass
    public static void startServer() {
        newsserver.NewsServer.ensureStarted();
    }

    private static TagArticleActivity open(int tagId, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagArticleActivity.class);
        intent.putExtra("group_id", tagId);
        intent.putExtra("group_name", name);
        return Robolectric.buildActivity(TagArticleActivity.class, intent).setup().get();
    }

    @Test
    public void listsTheTagsArticlesNewestFirst() {
        // The author is a separate user from the one whose openid the screen runs with.
        String author = ServerSeed.newUser("13900000751");
        ServerSeed.call("api/v5/publish/publishArticle.do", "openid", author, "title", "Chip plant opens",
                "content", "<p>Chip</p>", "groupId", "2");
        // Published second, so it is expected at the top of the newest-first list.
        ServerSeed.call("api/v5/publish/publishArticle.do", "openid", author, "title", "Robot tutors tried",
                "content", "<p>Robot</p>", "groupId", "2");
        UserInfoUtil.saveOpenId(ServerSeed.newUser("13900000752"));

        TagArticleActivity activity = open(2, "Tech");
        assertEquals("Tech", ((ToolBarView) activity.findViewById(R.id.tool_bar)).getCenterTv().getText().toString());
        final ArticleListAdapter3 adapter = (ArticleListAdapter3) ((RecyclerView) activity
                .findViewById(R.id.base_recyclerview)).getAdapter();
        // At least five items are awaited, three more than published here, so the tag already
        // holds other articles on the server.
        ServerSeed.waitUntil("the tag's articles", () -> adapter.getDataCount() >= 5);
        assertEquals("Robot tutors tried", adapter.getItem(0).title);
        assertEquals("Chip plant opens", adapter.getItem(1).title);
        // Every loaded item, not only the two published here, must carry groupId 2.
        for (int i = 0; i < adapter.getDataCount(); i++) {
            assertEquals(2, adapter.getItem(i).groupId);
        }
        assertEquals(0, ((CommonStateView) activity.findViewById(R.id.tag_state_view)).getPageState());
    }

    @Test
    public void aTagTheServerDoesNotKnowShowsTheErrorPage() {
        UserInfoUtil.saveOpenId(ServerSeed.newUser("13900000753"));
        TagArticleActivity activity = open(777, "Nothing");
        final CommonStateView state = (CommonStateView) activity.findViewById(R.id.tag_state_view);
        // The test passes once the state view shows 3 for this unknown tag.
        ServerSeed.waitUntil("the refusal", () -> state.getPageState() == 3);
    }
}
