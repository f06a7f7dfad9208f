/*
 * Checks the publish-protocol screen and the record it keeps of the reader's choice. start()
 * builds the activity and asserts that its WebView loaded the protocol URL. pageFinished() fakes
 * the end of loading by calling the installed WebViewClient directly. The choice is read back both
 * from PrefsUtils under KEY and from the result intent. Preferences outlive a single activity, and
 * the second half of the first test relies on that.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.cn21.android.news.R;
import com.cn21.android.news.utils.PrefsUtils;
import com.cn21.android.news.utils.UrlConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 发布协议: 页面加载完才出现同意/拒绝栏; 选择记进设置并以结果码 2 交回; 按返回键不记也不交回。
 */
@RunWith(RobolectricTestRunner.class)
public class PublishUserProtocolActivityTest {
    /**
     * Preference key under which the activity records agree (true) or refuse (false).
     */
    private static final String KEY = "key_publish_url_is_read_user_protocol";

    @Test
    public void agreeingAndRefusingAreRecordedAfterTheProtocolLoaded() {
        PublishUserProtocolActivity first = start();
        View bar = first.findViewById(R.id.publish_protocol_bottom_bar);
        // The agree/refuse bar stays INVISIBLE until the page reports that it has finished
        // loading.
        assertEquals(View.INVISIBLE, bar.getVisibility());
        pageFinished(first);
        assertEquals(View.VISIBLE, bar.getVisibility());

        first.findViewById(R.id.publish_protocol_agree).performClick();
        assertTrue(first.isFinishing());
        // Agreeing writes true to the preference and returns result code 2 with
        // "publish_user_protocol_is_read" true.
        assertTrue(PrefsUtils.getBoolean(KEY, false));
        assertEquals(2, shadowOf(first).getResultCode());
        assertTrue(shadowOf(first).getResultIntent().getBooleanExtra("publish_user_protocol_is_read", false));

        // 再来一次, 这回拒绝: 之前的同意被改掉
        PublishUserProtocolActivity second = start();
        pageFinished(second);
        second.findViewById(R.id.publish_protocol_refuse).performClick();
        // The defaults are the opposite of the expected value, so a value that was never written
        // fails the assertion.
        assertFalse(PrefsUtils.getBoolean(KEY, true));
        assertFalse(shadowOf(second).getResultIntent().getBooleanExtra("publish_user_protocol_is_read", true));
    }

    @Test
    public void backWithoutChoosingLeavesTheRecordAlone() {
        // Seeding true first shows that back leaves an existing record unchanged.
        PrefsUtils.putBoolean(KEY, true);
        PublishUserProtocolActivity activity = start();
        activity.onBackPressed();

        assertTrue(activity.isFinishing());
        // Back gives the default RESULT_CANCELED and no intent, unlike the code 2 that a choice
        // returns.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
        assertTrue(PrefsUtils.getBoolean(KEY, false));
    }

    private static PublishUserProtocolActivity start() {
        PublishUserProtocolActivity activity = Robolectric.buildActivity(PublishUserProtocolActivity.class).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        // Robolectric's WebView shadow only records the last URL passed to loadUrl; it does not
        // fetch the page.
        assertEquals(UrlConstants.PUBLISH_USER_PROTOCOL_URL, shadowOf(webView).getLastLoadedUrl());
        return activity;
    }

    private static void pageFinished(PublishUserProtocolActivity activity) {
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        // Because no page really loads, onPageFinished is called by hand on the client that the
        // activity installed.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, UrlConstants.PUBLISH_USER_PROTOCOL_URL);
    }
}
