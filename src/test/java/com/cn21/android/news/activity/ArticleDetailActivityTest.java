package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.view.CommonStateView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class ArticleDetailActivityTest {

    @BeforeClass
    public static void startServer() {
        newsserver.NewsServer.ensureStarted();
    }

    private static String publish(String openid, String title, String url) {
        return ServerSeed.call("api/v5/publish/publishArticle.do", "openid", openid, "title", title,
                "content", "<p>" + title + "</p>", "originalUrl", url).get("id").getAsString();
    }

    private static ArticleDetailActivity open(String articleId, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class);
        intent.putExtra("articleId", articleId);
        intent.putExtra("article_url", url);
        return Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
    }

    @Test
    public void opensTheChosenArticleFromTheServer() {
        String author = ServerSeed.newUser("13900000701");
        publish(author, "River festival opens", "http://www.news.example/river.html");
        String second = publish(author, "Night market returns", "http://www.news.example/market.html");
        String reader = ServerSeed.newUser("13900000702");
        UserInfoUtil.saveOpenId(reader);
        ServerSeed.call("api/v5/store/update.do", "openid", reader, "docIds", second, "state", "1");

        final ArticleDetailActivity activity = open(second, "");
        ServerSeed.waitUntil("the article", () -> activity.articleContent != null);
        assertEquals("Night market returns", activity.articleContent.title);

        TextView address = (TextView) activity.findViewById(R.id.articleUrlAddress);
        assertEquals("http://www.news.example/market.html", address.getText().toString());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        assertEquals(1, pager.getAdapter().getCount());
        final WebView page = (WebView) pager.findViewById(R.id.article_reader_web);
        ServerSeed.waitUntil("the page", () -> page != null
                && "http://www.news.example/market.html".equals(Shadows.shadowOf(page).getLastLoadedUrl()));

        // The related info the server answers for this reader: no comments yet, and stored.
        final TextView comments = (TextView) activity.findViewById(R.id.article_detail_bottom_comment_sum);
        ServerSeed.waitUntil("the related info", () -> "0".equals(comments.getText().toString()));
        assertEquals(0, ((CommonStateView) activity.findViewById(R.id.state_view)).getPageState());
    }

    @Test
    public void anArticleTheServerDoesNotHaveShowsTheRemovedState() {
        UserInfoUtil.saveOpenId(ServerSeed.newUser("13900000703"));
        final ArticleDetailActivity activity = open("no-such-article", "");
        final CommonStateView state = (CommonStateView) activity.findViewById(R.id.state_view);
        ServerSeed.waitUntil("the refusal", () -> state.getPageState() == 4);
        assertTrue(activity.articleContent == null);
        assertNotEquals(null, state);
    }
}
