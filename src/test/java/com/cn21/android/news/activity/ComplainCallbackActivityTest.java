/*
 * Starts ComplainCallbackActivity with no extras and checks that the link starts an ACTION_VIEW
 * intent for the portal address while the page stays open, and that close finishes the page.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cn21.android.news.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 举报成功页: 链接打开网站（页面留着）, "关闭"离开页面。
 */
@RunWith(RobolectricTestRunner.class)
public class ComplainCallbackActivityTest {

    @Test
    public void linkOpensTheSiteAndCloseLeaves() {
        ComplainCallbackActivity activity = Robolectric.buildActivity(ComplainCallbackActivity.class).setup().get();

        activity.findViewById(R.id.link_text).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://portal.example", web.getDataString());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.close_text).performClick();
        assertTrue(activity.isFinishing());
    }
}
