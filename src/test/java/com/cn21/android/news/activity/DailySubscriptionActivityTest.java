/*
 * Opens DailySubscriptionActivity after clearing the shared subscription list, then checks its
 * header and the URL its WebView loaded. It calls the object registered as "jsInterface" the way
 * the page's script would. Subscribing three columns and unsubscribing one must show up both in
 * getSubscribedColumns and in GetPressSubscriptionsManager's added list, a singleton that outlives
 * the activity. Pressing back must broadcast the press-subscription refresh action and finish.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.business.GetPressSubscriptionsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class DailySubscriptionActivityTest {

    @Test
    public void thePageSubscribesColumnsAndLeavingAsksTheListsToRefresh() {
        // Clearing the singleton keeps ids left by earlier work out of the comma list checked
        // below.
        GetPressSubscriptionsManager.getInstance().setSubsList(null);
        DailySubscriptionActivity activity = Robolectric.buildActivity(DailySubscriptionActivity.class).setup().get();
        assertEquals("每日订阅", ((TextView) activity.findViewById(R.id.header_title)).getText().toString());
        WebView web = (WebView) activity.findViewById(R.id.browserWebView);
        assertEquals("http://portal.example/zy/zt/2014/toubandy/", Shadows.shadowOf(web).getLastLoadedUrl());

        // What the page's script calls through its "jsInterface".
        DailySubscriptionActivity.ArticleJsInterface page =
                (DailySubscriptionActivity.ArticleJsInterface) Shadows.shadowOf(web).getJavascriptInterface("jsInterface");
        // The arguments are column id, an empty second value, title and description; each call
        // must return true.
        assertTrue(page.subScribeColumn("301", "", "Morning brief", "News at seven"));
        assertTrue(page.subScribeColumn("302", "", "Evening brief", "News at six"));
        assertTrue(page.subScribeColumn("303", "", "Weekend", "Long reads"));
        // Ids are joined with commas in subscription order.
        assertEquals("301,302,303", page.getSubscribedColumns());
        page.unsubscribeColumn("302");
        // A column that was never subscribed changes nothing.
        page.unsubscribeColumn("999");
        assertEquals("301,303", page.getSubscribedColumns());
        List<com.cn21.android.news.dao.entity.SubscriptionDetailEntity> kept =
                GetPressSubscriptionsManager.getInstance().getSubsAddedList();
        // With 302 removed, index 1 of the kept list is column 303, "Weekend".
        assertEquals("Weekend", kept.get(1).title);

        activity.findViewById(R.id.article_back_btn).performClick();
        List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the last broadcast is checked, since others may have been sent before it.
        assertEquals("com.cn21.android.news.presssubs.refresh", sent.get(sent.size() - 1).getAction());
        assertTrue(activity.isFinishing());
    }
}
