/*
 * Opens BrowserActivity with a title, a URL and a go-back flag passed as intent extras. It checks
 * the toolbar title, the URL the WebView loaded, and how the back key behaves. With the flag on,
 * back calls the WebView's goBack while it can go back, and finishes the page only once it cannot.
 * With the flag off, back finishes at once and never calls goBack.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class BrowserActivityTest {

    /**
     * The three extras carry the title, the URL and the go-back flag. setup() runs the lifecycle,
     * so the WebView has already been asked to load the URL when this returns.
     */
    private static BrowserActivity open(String title, String url, boolean needGoBack) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class);
        intent.putExtra("key_browser_title", title);
        intent.putExtra("key_browser_url", url);
        intent.putExtra("key_is_need_go_back", needGoBack);
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheAddressUnderItsTitleAndBackWalksThePagesFirst() {
        BrowserActivity activity = open("View article", "http://www.news.example/harbour.html", true);
        assertEquals("View article", ((ToolBarView) activity.findViewById(R.id.browser_toolbar)).getCenterTv()
                .getText().toString());
        WebView web = (WebView) activity.findViewById(R.id.webview);
        assertEquals("http://www.news.example/harbour.html", Shadows.shadowOf(web).getLastLoadedUrl());

        // The reader followed a link inside the page; back returns to the first page.
        Shadows.shadowOf(web).setCanGoBack(true);
        // canGoBack was set to true, so this press goes back inside the WebView, counts one
        // goBack, and leaves the page open.
        activity.onBackPressed();
        assertEquals(1, Shadows.shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // Once the WebView cannot go back, the next press closes the page instead.
        Shadows.shadowOf(web).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutGoBackTheBackKeyClosesAtOnce() {
        BrowserActivity activity = open("View article", "http://www.news.example/one.html", false);
        WebView web = (WebView) activity.findViewById(R.id.webview);
        // Even though the WebView has history, a false flag makes back skip it entirely: goBack
        // stays at 0 calls and the page finishes.
        Shadows.shadowOf(web).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(0, Shadows.shadowOf(web).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }
}
