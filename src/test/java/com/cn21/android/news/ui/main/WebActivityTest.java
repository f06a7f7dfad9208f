/*
 * Launches the web screen with a title, a URL and an isLoadContent flag. With the flag false, the
 * URL is loaded and the toolbar shows the title; a share broadcast then makes the page run a
 * JavaScript callback, and going back sets result code 102 and finishes the screen. With the flag
 * true, the screen loads data rather than a URL, and an empty URL extra gives a fixed placeholder
 * body.
 */
package com.cn21.android.news.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class WebActivityTest {

    private static WebActivity open(String title, String url, boolean content) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
        intent.putExtra("key_browser_title", title);
        intent.putExtra("key_browser_url", url);
        intent.putExtra("isLoadContent", content);
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheArticlePageAndTellsItAboutASuccessfulShare() {
        WebActivity activity = open("Kite day", "http://www.news.example/kites.html", false);
        assertEquals("Kite day", ((ToolBarView) activity.findViewById(R.id.browser_header)).getCenterTv().getText()
                .toString());
        WebView web = (WebView) activity.findViewById(R.id.browser_webview);
        assertEquals("http://www.news.example/kites.html", Shadows.shadowOf(web).getLastLoadedUrl());

        // The broadcast is sent through the activity's own context, and the receiver's effect is
        // only seen after the main looper is idled below.
        activity.sendBroadcast(new Intent("com.cn21.breaking.news.activity.share.broadcast"));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // Only the prefix is checked, since the argument passed to shareToFriendIsOK is not fixed
        // by this test.
        assertTrue(Shadows.shadowOf(web).getLastLoadedUrl().startsWith("javascript:shareToFriendIsOK('"));

        activity.onBackPressed();
        // Result code 102 is set on back press before the screen finishes.
        assertEquals(102, Shadows.shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyIntroductionShowsThePlaceholderText() {
        WebActivity activity = open("About", "", true);
        ShadowWebView.LoadData data = Shadows.shadowOf((WebView) activity.findViewById(R.id.browser_webview))
                .getLastLoadData();
        // Compares the whole HTML string, including the 320px width, so any change to the wrapper
        // markup breaks this check.
        assertEquals("<body width=320px style='word-wrap:break-word;'><p>暂无介绍</p>", data.data);
    }
}
