/*
 * Checks how the browser screen picks its toolbar title. The activity is launched with a title, a
 * URL and a go-back flag set to false. The test then feeds a page title through the
 * WebChromeClient that the activity installed on its WebView. With no title passed, the page's
 * title replaces the toolbar text; with one passed, it stays.
 */
package com.cn21.android.news.ui.main;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.webkit.WebView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.view.ToolBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class BrowserActivityTest {

    /**
     * The title may be null, and the go-back extra is always false here, so these tests never
     * exercise its other value.
     */
    private static BrowserActivity open(String title, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class);
        intent.putExtra("key_browser_title", title);
        intent.putExtra("key_browser_url", url);
        intent.putExtra("key_is_need_go_back", false);
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
    }

    private static String title(BrowserActivity activity) {
        // Reads the centre text of the custom toolbar, which is where the activity shows the
        // title.
        return ((ToolBarView) activity.findViewById(R.id.browser_header)).getCenterTv().getText().toString();
    }

    @Test
    public void anUntitledPageTakesTheTitleThePageGives() {
        BrowserActivity activity = open(null, "http://news-api.example/api/v5/article/view.do?articleId=1001");
        WebView web = (WebView) activity.findViewById(R.id.browser_webview);
        assertEquals("http://news-api.example/api/v5/article/view.do?articleId=1001",
                Shadows.shadowOf(web).getLastLoadedUrl());
        // Calls the activity's own chrome client directly, standing for the page reporting its
        // title without any real page load.
        Shadows.shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Harbour lights");
        assertEquals("Harbour lights", title(activity));
    }

    @Test
    public void aGivenTitleStaysWhenThePageNamesItself() {
        BrowserActivity activity = open("Feedback", "http://www.news.example/feedback.html");
        WebView web = (WebView) activity.findViewById(R.id.browser_webview);
        Shadows.shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Some other name");
        assertEquals("Feedback", title(activity));
    }
}
