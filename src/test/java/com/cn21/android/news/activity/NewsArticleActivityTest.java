package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.TextView;

import com.cn21.android.cloundappFramework.business.WebappUpdate;
import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;

import newsserver.NewsServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class NewsArticleActivityTest {

    @Before
    public void webappUpdateOfThisApplication() {
        // The WebappUpdate singleton outlives a test: it unpacks the page styles into this test's files directory.
        ReflectionHelpers.setField(WebappUpdate.getInstance(), "m_Context", RuntimeEnvironment.getApplication());
    }

    @Test
    public void theArticleIsLoadedFromTheServerShownAndItsPicturesGoToTheViewer() throws Exception {
        NewsServer.ensureStarted();
        // An article the server does not hold: the retry page shows.
        NewsArticleActivity missing = open("99999", "不存在");
        // The failure is reported asynchronously, so the test waits until loadingFail turns
        // visible.
        ServerSeed.waitUntil("the retry page", () -> missing.findViewById(R.id.loadingFail).getVisibility() == View.VISIBLE);

        // Two readers commented on the article's page.
        for (String phone : new String[]{"13900000881", "13900000882"}) {
            // Login returns a kjToken, which addReview takes as accessToken; the contentUrl is the
            // same url open("1002") builds, so both reviews count for that article.
            String token = ServerSeed.call("api/v5/user/login.do", "deviceId", "dev" + phone, "phone", phone)
                    .getAsJsonObject("user").get("kjToken").getAsString();
            ServerSeed.call("api/client/v2/addReview.do", "accessToken", token,
                    "contentUrl", "http://news-api.example/a/1002.html", "content", "好文 " + phone);
        }
        NewsArticleActivity activity = open("1002", "头条新闻 1");
        final WebView web = (WebView) activity.findViewById(R.id.article_web);
        // String.valueOf turns a null last url into "null", so the wait keeps polling instead of
        // throwing before any page is loaded.
        ServerSeed.waitUntil("the article page", () -> String.valueOf(Shadows.shadowOf(web).getLastLoadedUrl()).startsWith("file://"));
        String page = new String(Files.readAllBytes(new File(Shadows.shadowOf(web).getLastLoadedUrl().substring(7)).toPath()),
                StandardCharsets.UTF_8);
        assertTrue(page, page.contains("<h1>头条新闻 1</h1>"));
        // The stylesheet placeholder must have been replaced in the written page.
        assertTrue(page, !page.contains("<!--client.cssUrl-->"));
        // The page's styles and script come from the app's own webapps package, unpacked on first use.
        assertTrue(page, page.contains("/webapps/css/article.css' rel='stylesheet'/>") && page.contains("/webapps/js/article.js'></script>"));
        final TextView comments = (TextView) activity.findViewById(R.id.article_review_num);
        // Two reviews were added above, so the count text must read "2".
        ServerSeed.waitUntil("the comment count", () -> "2".equals(comments.getText().toString()));

        // The page's script hands two pictures to the viewer, the second one tapped.
        Object js = Shadows.shadowOf(web).getJavascriptInterface("jsInterface");
        // The interface object is called by reflection through its openAlbum(String) method;
        // currentPicture 1 in the JSON selects the second picture, which the viewer intent must
        // carry as activeImageIndex 1.
        js.getClass().getMethod("openAlbum", String.class).invoke(js,
                "{\"title\":\"头条新闻 1\",\"currentPicture\":1,\"pictureList\":[{\"pictureUrl\":\"http://news-api.example/a.png\"},"
                        + "{\"pictureUrl\":\"http://news-api.example/b.png\"}]}");
        Intent viewer = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(DisplayMyPic.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("activeImageIndex", 0));
        // The viewer's SHARE_BUNDLE carries the article url that open() built for id 1002.
        assertEquals("http://news-api.example/a/1002.html",
                viewer.getBundleExtra("SHARE_BUNDLE").getString("articleUrl"));

        // A link in the article opens in the web screen.
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.news.example/more.html");
        Intent link = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("http://www.news.example/more.html", link.getStringExtra("outUrl"));
    }

    @Test
    public void anArticleReadOnceOpensFromItsSavedPageWithoutTheNetwork() {
        NewsServer.ensureStarted();
        NewsArticleActivity first = open("1005", "科技新闻 1");
        final WebView web = (WebView) first.findViewById(R.id.article_web);
        ServerSeed.waitUntil("the article page", () -> String.valueOf(Shadows.shadowOf(web).getLastLoadedUrl()).startsWith("file://"));
        String saved = Shadows.shadowOf(web).getLastLoadedUrl();

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection for the second open.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        NewsArticleActivity again = open("1005", "科技新闻 1");
        // Offline, the same saved file url must load at once, with no retry page.
        assertEquals(saved, Shadows.shadowOf((WebView) again.findViewById(R.id.article_web)).getLastLoadedUrl());
        assertEquals(View.GONE, again.findViewById(R.id.loadingFail).getVisibility());
    }

    private static NewsArticleActivity open(String id, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("articleId", id);
        bundle.putString("articleUrl", "http://news-api.example/a/" + id + ".html");
        bundle.putString("title", title);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsArticleActivity.class).putExtra("bundle", bundle);
        return Robolectric.buildActivity(NewsArticleActivity.class, intent).setup().get();
    }

    @Test
    public void aScriptErrorOfTheArticlePageDoesNotHoldTheScreen() {
        NewsServer.ensureStarted();
        WebView web = (WebView) open("1002", "头条新闻 1").findViewById(R.id.article_web);
        // Wall-clock time around the console callback must stay under two seconds for the test to
        // pass.
        long start = System.currentTimeMillis();
        Shadows.shadowOf(web).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("Uncaught TypeError: x is undefined", "article.js", 3, ConsoleMessage.MessageLevel.ERROR));
        assertTrue(System.currentTimeMillis() - start < 2000);
    }
}
