/*
 * Exercises the article reading screen against the in-process news server. Tests seed users and
 * articles through ServerSeed and start the screen with its static launch helpers. They pop the
 * launch intent from the application shadow and build the activity from it. Loading is
 * asynchronous, so each check polls with ServerSeed.waitUntil until the fetched content, the
 * templated WebView page or the state panel appears. Every built controller is kept in OPENED and
 * torn down after each test.
 */
package com.cn21.android.news.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.Touch;
import com.cn21.android.news.utils.DefaultShared;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.view.CommonStateView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class ArticleDetailActivityTest {

    @BeforeClass
    public static void startServer() {
        // Starts the server once for the whole class, before any test seeds data or opens a page.
        newsserver.NewsServer.ensureStarted();
    }

    /**
     * Goes through startArticle instead of a hand-built intent, so the extras the screen reads are
     * the ones its own launcher writes; the result is registered for teardown.
     */
    private static ArticleDetailActivity open(String articleId) {
        ArticleDetailActivity.startArticle(RuntimeEnvironment.getApplication(), articleId);
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return opened(Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup());
    }

    /**
     * Static list shared by every test in the class; closePages empties it after each test.
     */
    private static final List<ActivityController<ArticleDetailActivity>> OPENED = new ArrayList<>();

    /**
     * Every activity built in this class must pass through here, or it is never paused, stopped
     * and destroyed.
     */
    private static ArticleDetailActivity opened(ActivityController<ArticleDetailActivity> controller) {
        OPENED.add(controller);
        return controller.get();
    }

    /** Closed as a user leaves them: an open page stays on the app's event bus and would take later tests' events */
    @After
    public void closePages() {
        for (ActivityController<ArticleDetailActivity> controller : OPENED) {
            // Runs the lifecycle in the order a departing user triggers it: pause, then stop, then
            // destroy.
            controller.pause().stop().destroy();
        }
        OPENED.clear();
    }

    @Test
    public void loadsTheChosenArticleFromTheServer() {
        // The same author publishes two articles, so a page that loaded the other one would fail
        // the title and id checks.
        String author = ServerSeed.newUser("13900000861");
        ServerSeed.call("api/v5/publish/publishArticle.do", "openid", author, "title", "Lighthouse keeper retires",
                "content", "<p>Forty years</p>");
        String chosen = ServerSeed.call("api/v5/publish/publishArticle.do", "openid", author, "title", "Snow on the pass",
                "content", "<p>Roads closed</p>").get("id").getAsString();
        // The reader is logged in as a second user, not the author.
        UserInfoUtil.saveOpenId(ServerSeed.newUser("13900000862"));

        final ArticleDetailActivity activity = open(chosen);
        // articleContent is read straight from the activity and stays null until the server's
        // answer arrives.
        ServerSeed.waitUntil("the article", () -> activity.articleContent != null);
        assertEquals("Snow on the pass", activity.articleContent.title);
        assertEquals(chosen, activity.articleContent.id);
        // 没有原文网址: 阅读页按模板排出标题和正文; 另一屏的状态面板不显示
        final ViewGroup pager = (ViewGroup) activity.findViewById(R.id.article_detail_viewpager);
        // Polls the pager until one of its WebViews has been given templated HTML.
        ServerSeed.waitUntil("the laid-out article", () -> templatedPage(pager) != null);
        assertTrue(templatedPage(pager), templatedPage(pager).contains("Snow on the pass") && templatedPage(pager).contains("<p>Roads closed</p>"));
        // State 0 on the state view, together with the second state_view being GONE, means no
        // loading or error panel covers the article.
        assertEquals(0, ((CommonStateView) activity.findViewById(R.id.stateView)).getPageState());
        assertEquals(View.GONE, activity.findViewById(R.id.state_view).getVisibility());
    }

    @Test
    public void aDraftPreviewIsLaidOutWithTheBundledArticleTemplate() {
        // 圈亮预览不问服务端: 标题和正文填进 assets 里的 HtmlTemplate/android.html
        ArticleDetailActivity.startMarkArticle(RuntimeEnvironment.getApplication(), true, "Harbour at dawn",
                "<p>Boats go out</p><p>Gulls follow</p>", "");
        // startMarkArticle records its intent on the application shadow; the intent is popped here
        // and used to build the screen.
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ArticleDetailActivity activity = opened(Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup());
        final ViewGroup pager = (ViewGroup) activity.findViewById(R.id.article_detail_viewpager);
        ServerSeed.waitUntil("the laid-out draft", () -> templatedPage(pager) != null);
        String page = templatedPage(pager);
        assertTrue(page, page.contains("<h1 id=\"article-title\">Harbour at dawn</h1>"));
        assertTrue(page, page.contains("<p>Boats go out</p>"));
        assertTrue(page, page.contains("<p>Gulls follow</p>"));
        // "bridge" appears in neither the draft's title nor its body, so finding it shows the
        // bundled template wrapped them.
        assertTrue(page, page.contains("bridge"));
    }

    @Test
    public void aTouchOnTheLikeIconLikesTheArticle() {
        String author = ServerSeed.newUser("13900000864");
        String id = ServerSeed.call("api/v5/publish/publishArticle.do", "openid", author, "title", "Tide tables",
                "content", "<p>High at noon</p>").get("id").getAsString();
        // A mark on the article supplies the markId that the source-aware launcher needs.
        String markId = ServerSeed.call("api/v5/mark/add.do", "openid", author, "objId", id, "comment", "worth it")
                .getAsJsonObject("markResult").get("markId").getAsString();
        // Waiting until is_first_use is cleared keeps the first-start clean-up from wiping the
        // reader saved next.
        ServerSeed.waitUntil("the first-start wipe", () -> !DefaultShared.getBoolean("is_first_use", true));
        UserInfoUtil.saveOpenId(ServerSeed.newUser("13900000865"));
        UserInfoUtil.saveUserLoginedType(1);
        // 从圈子里的摘打开, 如列表的卡片那样
        ArticleDetailActivity.startArticleFromSource(RuntimeEnvironment.getApplication(), id, markId, "marklist");
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ArticleDetailActivity activity = opened(Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup());
        final TextView likes = (TextView) activity.findViewById(R.id.article_detail_bottom_zan_sum);
        // 相关信息到了: 没人赞过, 赞数藏起
        ServerSeed.waitUntil("the related info", () -> likes.getVisibility() == View.INVISIBLE);
        Touch.tapCentre(activity.findViewById(R.id.article_detail_bottom_zan_icon));
        // The count is checked right after the tap, with no wait on the server: it must be visible
        // and read 1.
        assertEquals(View.VISIBLE, likes.getVisibility());
        assertEquals("1", likes.getText().toString());
    }

    /**
     * Returns the HTML of the first WebView child whose shadow recorded a loadDataWithBaseURL
     * call. It returns null until some page has been laid out, which is what the waits poll on.
     */
    private static String templatedPage(ViewGroup pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child instanceof WebView && Shadows.shadowOf((WebView) child).getLastLoadDataWithBaseURL() != null) {
                return Shadows.shadowOf((WebView) child).getLastLoadDataWithBaseURL().data;
            }
        }
        return null;
    }

    @Test
    public void anArticleTheServerDoesNotHaveShowsItsMessage() {
        UserInfoUtil.saveOpenId(ServerSeed.newUser("13900000863"));
        // "no-such-article" is an id the server has never issued.
        final ArticleDetailActivity activity = open("no-such-article");
        final CommonStateView state = (CommonStateView) activity.findViewById(R.id.stateView);
        // Page state 4 is the refusal panel, whose tip title must carry the server's message.
        ServerSeed.waitUntil("the refusal", () -> state.getPageState() == 4);
        assertEquals("文章不存在", ((TextView) state.findViewById(R.id.tipTitle)).getText().toString());
    }
}
