/*
 * Tests the topic page, opened with group_id and group_name extras. With articles, it must list
 * the topic's articles from the server under a header showing the name and count. An empty topic
 * must reach state 2, and an id the server lacks must reach state 3. Config runs the app's own
 * AppApplication for these tests.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.view.CommonStateView;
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
public class TopicArticleActivityTest {

    @BeforeClass
    public static void startServer() {
        newsserver.NewsServer.ensureStarted();
    }

    private static TopicArticleActivity open(int topicId, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicArticleActivity.class);
        intent.putExtra("group_id", topicId);
        intent.putExtra("group_name", name);
        return Robolectric.buildActivity(TopicArticleActivity.class, intent).setup().get();
    }

    /**
     * Publishes an article on the server and returns its id as a string.
     */
    private static String publish(String openid, String title) {
        return ServerSeed.call("api/v5/publish/publishArticle.do", "openid", openid, "title", title,
                "content", "<p>" + title + "</p>").get("id").getAsString();
    }

    @Test
    public void listsTheTopicsArticlesUnderItsHeader() {
        String owner = ServerSeed.newUser("13900000781");
        // The topic id comes back as a string but is passed as an int extra, so it is parsed when
        // the page opens.
        String tpid = ServerSeed.call("api/v5/topic/create.do", "openid", owner, "topicName", "Lake walks")
                .get("tpid").getAsString();
        String first = publish(owner, "North shore path");
        String second = publish(owner, "Reed beds in spring");
        ServerSeed.call("api/v5/topic/submitArticle.do", "openid", owner, "tpIds", tpid, "articleIds", first);
        ServerSeed.call("api/v5/topic/submitArticle.do", "openid", owner, "tpIds", tpid, "articleIds", second);
        // The page is viewed by a second user, not the topic owner.
        UserInfoUtil.saveOpenId(ServerSeed.newUser("13900000782"));

        TopicArticleActivity activity = open(Integer.parseInt(tpid), "Lake walks");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        final ArticleListAdapter3 adapter = (ArticleListAdapter3) list.getAdapter();
        // getDataCount counts only articles, while the header takes adapter position 0.
        ServerSeed.waitUntil("the topic's articles", () -> adapter.getDataCount() == 2);
        // The article submitted last is listed first.
        assertEquals("Reed beds in spring", adapter.getItem(0).title);
        assertEquals("North shore path", adapter.getItem(1).title);
        // Plain ints are UNSPECIFIED measure specs, since that mode's bits are 0. The layout pass
        // binds the header so findViewHolderForAdapterPosition(0) returns it.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        android.view.View header = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Lake walks", ((TextView) header.findViewById(R.id.topic_header_title)).getText().toString());
        // The header count matches the two submitted articles, and state 0 means the list is
        // shown.
        assertEquals("2", ((TextView) header.findViewById(R.id.topic_header_count)).getText().toString());
        assertEquals(0, ((CommonStateView) activity.findViewById(R.id.state_view)).getPageState());
    }

    @Test
    public void aTopicWithNoArticlesShowsTheEmptyPage() {
        String owner = ServerSeed.newUser("13900000784");
        String tpid = ServerSeed.call("api/v5/topic/create.do", "openid", owner, "topicName", "Quiet bay")
                .get("tpid").getAsString();
        UserInfoUtil.saveOpenId(owner);
        TopicArticleActivity activity = open(Integer.parseInt(tpid), "Quiet bay");
        final CommonStateView state = (CommonStateView) activity.findViewById(R.id.state_view);
        ServerSeed.waitUntil("the empty page", () -> state.getPageState() == 2);
    }

    @Test
    public void aTopicTheServerDoesNotHaveShowsTheErrorPage() {
        UserInfoUtil.saveOpenId(ServerSeed.newUser("13900000783"));
        // The test relies on the server having no topic with id 1.
        TopicArticleActivity activity = open(1, "Gone");
        final CommonStateView state = (CommonStateView) activity.findViewById(R.id.state_view);
        // No assertion follows, so reaching state 3 within the wait is the whole check.
        ServerSeed.waitUntil("the refusal", () -> state.getPageState() == 3);
    }
}
