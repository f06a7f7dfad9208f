/*
 * Publishes articles on the server and opens the detail screen for one of them by id. The test
 * then polls until the server's answers reach the views. The pager's two pages are told apart
 * through ArticleReaderFragment.isReadPage. Robolectric's WebView shadow reports what each page
 * loaded: a URL for the original page, data with a base URL for the reading page.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.manage.stats.ArticleReaderFragment;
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
        // Started before any test, so the publish and sign-in calls have a server to reach.
        newsserver.NewsServer.ensureStarted();
    }

    /**
     * The body is the title wrapped in <p>, and an empty url publishes an article with no source
     * address; returns the new article's id.
     */
    private static String publish(String openid, String title, String url) {
        return ServerSeed.call("api/v5/publish/publishArticle.do", "openid", openid, "title", title,
                "content", "<p>" + title + "</p>", "originalUrl", url).get("id").getAsString();
    }

    /**
     * The article goes in under "articleId", and the caller passes an empty "article_url" so the
     * address must come from the server.
     */
    private static ArticleDetailActivity open(String articleId, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class);
        intent.putExtra("articleId", articleId);
        intent.putExtra("article_url", url);
        return Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
    }

    @Test
    public void opensTheChosenArticleFromTheServer() {
        String author = ServerSeed.newUser("13900000701");
        // A first article is published so the screen must load the chosen id, not just any
        // article.
        publish(author, "River festival opens", "http://www.news.example/river.html");
        String second = publish(author, "Night market returns", "http://www.news.example/market.html");
        String reader = ServerSeed.newUser("13900000702");
        UserInfoUtil.saveOpenId(reader);
        // State 1 on store/update stores the second article for the reader, which the related-info
        // answer then reflects.
        ServerSeed.call("api/v5/store/update.do", "openid", reader, "docIds", second, "state", "1");

        final ArticleDetailActivity activity = open(second, "");
        // The article arrives asynchronously, so articleContent stays null until the server's
        // answer is handled.
        ServerSeed.waitUntil("the article", () -> activity.articleContent != null);
        assertEquals("Night market returns", activity.articleContent.title);

        TextView address = (TextView) activity.findViewById(R.id.articleUrlAddress);
        // The intent carried no URL, so this address is the originalUrl the server returned.
        assertEquals("http://www.news.example/market.html", address.getText().toString());
        // 有原文网址又有正文: 原文页打开网址, 阅读页显示标题和正文; 另一屏的状态面板不显示
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        ServerSeed.waitUntil("the reading page", () -> readPage(pager) != null);
        // readPage joins the title view's text and the loaded HTML with one space.
        assertEquals("Night market returns <p>Night market returns</p>", readPage(pager));
        final WebView page = (WebView) page(pager, false).findViewById(R.id.article_reader_web);
        // The original page is loaded with loadUrl, so the shadow's last loaded URL is compared.
        ServerSeed.waitUntil("the page", () -> "http://www.news.example/market.html".equals(Shadows.shadowOf(page).getLastLoadedUrl()));
        assertEquals(View.GONE, activity.findViewById(R.id.stateView).getVisibility());

        // The related info the server answers for this reader: no comments yet, and stored.
        final TextView comments = (TextView) activity.findViewById(R.id.article_detail_bottom_comment_sum);
        // The comment count is awaited as the text "0", because it is filled in by a separate
        // answer.
        ServerSeed.waitUntil("the related info", () -> "0".equals(comments.getText().toString()));
        assertEquals(0, ((CommonStateView) activity.findViewById(R.id.state_view)).getPageState());
    }

    @Test
    public void anArticleWithoutSourceUrlIsReadInTheReadingPage() {
        // An empty url publishes an article with no source address, so only its reading page can
        // show it.
        String id = publish(ServerSeed.newUser("13900000704"), "Ferry timetable changes", "");
        UserInfoUtil.saveOpenId(ServerSeed.newUser("13900000705"));
        final ViewPager pager = (ViewPager) open(id, "").findViewById(R.id.viewPager);
        ServerSeed.waitUntil("the reading page", () -> readPage(pager) != null);
        assertEquals("Ferry timetable changes <p>Ferry timetable changes</p>", readPage(pager));
    }

    /** 阅读页显示的标题和正文, 未显示时为 null */
    private static String readPage(ViewPager pager) {
        // page() can return null before the fragment has a view, so both v and web are checked
        // before the text is read.
        View v = page(pager, true);
        WebView web = v == null ? null : (WebView) v.findViewById(R.id.article_reader_web);
        return web == null || Shadows.shadowOf(web).getLastLoadDataWithBaseURL() == null ? null
                : ((TextView) v.findViewById(R.id.article_reader_title)).getText() + " "
                + Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Returns the view of the first pager item whose isReadPage equals readPage. It returns null
     * when the pager has no adapter or no item matches, and the view itself is null until that
     * fragment has created it.
     */
    private static View page(ViewPager pager, boolean readPage) {
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) pager.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (((ArticleReaderFragment) adapter.getItem(i)).isReadPage() == readPage) {
                return adapter.getItem(i).getView();
            }
        }
        return null;
    }

    @Test
    public void anArticleTheServerDoesNotHaveShowsTheRemovedState() {
        UserInfoUtil.saveOpenId(ServerSeed.newUser("13900000703"));
        // The id is one the server never issued.
        final ArticleDetailActivity activity = open("no-such-article", "");
        final CommonStateView state = (CommonStateView) activity.findViewById(R.id.state_view);
        // The page state is awaited at 4, and articleContent stays null because no article was
        // received.
        ServerSeed.waitUntil("the refusal", () -> state.getPageState() == 4);
        assertTrue(activity.articleContent == null);
        assertNotEquals(null, state);
    }
}
