/*
 * Seeds an article with an original URL and two comments, then opens the URL detail screen for it
 * as a reader. It waits until the WebView has loaded that URL, then checks the toolbar title, the
 * author name and the comment count. A second test opens an unknown id and waits for the error
 * view.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.view.ToolBarView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class ArticleDetailUrlActivityTest {

    @BeforeClass
    public static void startServer() {
        newsserver.NewsServer.ensureStarted();
    }

    /**
     * Besides the article id, the helper passes -1 for fromView, position and article_weight and
     * an empty article_url, so the page address must come from the server.
     */
    private static ArticleDetailUrlActivity open(String articleId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailUrlActivity.class);
        intent.putExtra("articleId", articleId);
        intent.putExtra("fromView", -1);
        intent.putExtra("position", -1);
        intent.putExtra("article_weight", -1);
        intent.putExtra("article_url", "");
        return Robolectric.buildActivity(ArticleDetailUrlActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheArticlesHeadAndThenItsOriginalPage() {
        // The author signs in with the nickname Wei, which the author line must show.
        String author = ServerSeed.call("api/v5/user/login.do", "deviceId", "dev13900000841", "phone", "13900000841",
                "nickName", "Wei").getAsJsonObject("user").get("openid").getAsString();
        // The originalUrl given here is the address the screen is expected to load.
        String article = ServerSeed.call("api/v5/publish/publishArticle.do", "openid", author, "title", "Ferry timetable",
                "content", "<p>Ferry</p>", "originalUrl", "http://www.news.example/ferry.html").get("id").getAsString();
        String reader = ServerSeed.newUser("13900000842");
        // The reader comments, and so does the author: both count, giving a count of "2".
        ServerSeed.call("api/comment/add.do", "openid", reader, "articleId", article, "content", "Useful");
        ServerSeed.call("api/comment/add.do", "openid", author, "articleId", article, "content", "Thanks");
        UserInfoUtil.saveOpenId(reader);

        final ArticleDetailUrlActivity activity = open(article);
        final WebView page = (WebView) activity.findViewById(R.id.article_content);
        // The wait ends when the shadow's last loaded URL is the article's originalUrl; the
        // toolbar and author checks follow it.
        ServerSeed.waitUntil("the original page",
                () -> "http://www.news.example/ferry.html".equals(Shadows.shadowOf(page).getLastLoadedUrl()));
        assertEquals("Ferry timetable", ((ToolBarView) activity.findViewById(R.id.article_url_toolbar)).getCenterTv()
                .getText().toString());
        assertEquals("Wei", ((TextView) activity.findViewById(R.id.article_url_author)).getText().toString());
        assertEquals("2", ((TextView) activity.findViewById(R.id.article_url_comment_sum)).getText().toString());
    }

    @Test
    public void anArticleTheServerDoesNotHaveShowsTheErrorView() {
        UserInfoUtil.saveOpenId(ServerSeed.newUser("13900000843"));
        // The id is one the server never issued.
        final ArticleDetailUrlActivity activity = open("no-such-article");
        // Nothing else is asserted here: the test passes once the error view becomes visible.
        ServerSeed.waitUntil("the error view",
                () -> activity.findViewById(R.id.article_url_error).getVisibility() == View.VISIBLE);
    }
}
