/*
 * Opens the complaint guide screen through its launch helper from a plain host activity, then
 * clicks its guide text and its confirm button directly.
 */
package com.cn21.android.news.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cn21.android.news.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 投诉成功的指引页: 点指引文字打开指引网址（页面留着）, 点确认关闭。
 */
@RunWith(RobolectricTestRunner.class)
public class ComplainCallbackActivityTest {

    @Test
    public void guideOpensTheGuideSiteAndConfirmCloses() {
        Activity report = Robolectric.buildActivity(Activity.class).setup().get();
        // launch records the start on the host's shadow, and the intent popped from there builds
        // the screen.
        ComplainCallbackActivity.launch(report);
        Intent intent = shadowOf(report).getNextStartedActivity();
        ComplainCallbackActivity activity = Robolectric.buildActivity(ComplainCallbackActivity.class, intent).setup().get();

        activity.findViewById(R.id.complain_guide_step1_tv).performClick();
        // The guide click must leave a VIEW intent carrying the guide URL as its data.
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, guide.getAction());
        assertEquals("http://guide.example", guide.getDataString());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.complain_guide_ensure_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}
