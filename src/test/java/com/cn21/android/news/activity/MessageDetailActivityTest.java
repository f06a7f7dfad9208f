/*
 * Checks the message detail screen end to end. A bare host activity calls
 * MessageDetailActivity.start, the intent that call launched is used to build the detail activity,
 * and the title and summary views must then show exactly the strings passed to start. Clicking the
 * left icon must finish the screen.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cn21.android.news.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 消息详情: 从消息列表打开时显示传来的标题和内容; 左上角关闭。
 */
@RunWith(RobolectricTestRunner.class)
public class MessageDetailActivityTest {

    @Test
    public void showsTheMessageItWasOpenedWith() {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        MessageDetailActivity.start(list, "系统通知", "你的文章已通过审核，快去看看吧");
        // getNextStartedActivity returns the intent that start issued, so the detail activity
        // receives exactly the extras that start packed.
        Intent intent = shadowOf(list).getNextStartedActivity();

        MessageDetailActivity activity = Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();

        assertEquals("系统通知", ((TextView) activity.findViewById(R.id.message_title)).getText().toString());
        assertEquals("你的文章已通过审核，快去看看吧",
                ((TextView) activity.findViewById(R.id.message_summary)).getText().toString());
        activity.findViewById(R.id.left_iv).performClick();
        assertTrue(activity.isFinishing());
    }
}
