/*
 * Builds an article on the server and has users sign it through mark/add calls. A fourth user
 * opens the author screen for that article. The test waits for the activity's authors field to
 * fill, then checks its order and the adapter's count and state.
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
import com.cn21.android.news.view.adapter.AuthorAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class ArticleAuthorActivityTest {

    @BeforeClass
    public static void startServer() {
        // Started before any test, so the ServerSeed calls have a server to reach.
        newsserver.NewsServer.ensureStarted();
    }

    /**
     * Signs in a user with the given nickname and returns its openid; the device id is built from
     * the phone, so repeat calls use the same device.
     */
    private static String namedUser(String phone, String nickName) {
        return ServerSeed.call("api/v5/user/login.do", "deviceId", "dev" + phone, "phone", phone, "nickName", nickName)
                .getAsJsonObject("user").get("openid").getAsString();
    }

    @Test
    public void listsEachUserWhoSignedTheArticleOnce() {
        String author = ServerSeed.newUser("13900000791");
        // The article's id is read from the publish answer and used for every signing.
        String article = ServerSeed.call("api/v5/publish/publishArticle.do", "openid", author, "title", "Old mill restored",
                "content", "<p>Mill</p>").get("id").getAsString();
        String ming = namedUser("13900000792", "Ming");
        String hua = namedUser("13900000793", "Hua");
        ServerSeed.call("api/v5/mark/add.do", "openid", ming, "objId", article, "comment", "worth a read");
        ServerSeed.call("api/v5/mark/add.do", "openid", hua, "objId", article, "comment", "lovely");
        // Ming signs it a second time: still one author.
        ServerSeed.call("api/v5/mark/add.do", "openid", ming, "objId", article, "comment", "again");
        // The viewer is a fourth user who neither wrote nor signed the article.
        UserInfoUtil.saveOpenId(ServerSeed.newUser("13900000794"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleAuthorActivity.class);
        // The activity takes the article under the "article_id" extra.
        intent.putExtra("article_id", article);
        final ArticleAuthorActivity activity = Robolectric.buildActivity(ArticleAuthorActivity.class, intent)
                .setup().get();
        // The toolbar's centre title must be the signed_authors string.
        assertEquals(activity.getString(R.string.signed_authors),
                ((ToolBarView) activity.findViewById(R.id.toolbar_article_author)).getCenterTv().getText().toString());
        // The list arrives asynchronously; the wait ends only when exactly two authors are held,
        // so a duplicate Ming would keep it waiting and fail.
        ServerSeed.waitUntil("the authors", () -> activity.authors != null && activity.authors.size() == 2);
        // Ming comes before Hua, the order of their first signings; his later signing does not
        // move him.
        assertEquals("Ming", activity.authors.get(0).nickName);
        assertEquals("Hua", activity.authors.get(1).nickName);
        AuthorAdapter adapter = (AuthorAdapter) ((RecyclerView) activity.findViewById(R.id.recycler_article_author))
                .getAdapter();
        // The adapter holds the same two authors the activity received.
        assertEquals(2, adapter.getDataCount());
        // Two is short of a page of 20: the list ends there.
        assertEquals(2, adapter.footerState);
        assertEquals(0, ((CommonStateView) activity.findViewById(R.id.common_state_article_author)).getPageState());
    }
}
