/*
 * Follows a promotion push from the broadcast to the screen it opens. PromoteActiveMessageReceiver
 * posts a notification built from the title and summary extras. The notification's content
 * PendingIntent wraps an intent addressed to PromoteActiveMessageClickReceiver. When that intent
 * is handed to the click receiver, jumpType 1 starts ArticleDetailActivity with jumpContent as its
 * articleId. A broadcast with a different action posts no notification and starts no activity.
 */
package com.cn21.android.news.manage.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cn21.android.news.activity.ArticleDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * 运营推送: 收到推送广播后发通知, 点通知按跳转类型打开页面; 其他广播不发通知。
 */
@RunWith(RobolectricTestRunner.class)
public class PromoteActiveMessageReceiverTest {
    private Context context;
    private NotificationManager manager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The shadow of this manager records every notification that is posted, so the test can
        // read them back.
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void pushedMessageNotifiesAndItsClickOpensTheArticle() {
        Intent push = new Intent("com.cn21.android.news.PROMOTE_ACTIVE_MSG_ACTION");
        push.putExtra("title", "周末活动");
        push.putExtra("summary", "来读三篇好文");
        // Jump type 1 selects the article page, and jumpContent becomes that page's articleId
        // extra, as checked at the end.
        push.putExtra("jumpType", 1);
        push.putExtra("jumpContent", "article-42");
        new PromoteActiveMessageReceiver().onReceive(context, push);

        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("周末活动", shadowOf(n).getContentTitle().toString());
        assertEquals("来读三篇好文", shadowOf(n).getContentText().toString());

        // Reads the intent stored inside the PendingIntent without sending it, so the click can be
        // replayed by hand.
        Intent click = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("com.cn21.android.news.PROMOTE_ACTIVE_MSG_CLICK_ACTION", click.getAction());
        assertEquals(PromoteActiveMessageClickReceiver.class.getName(), click.getComponent().getClassName());

        // Calls the click receiver directly with the saved intent, standing in for the tap that
        // would fire the PendingIntent.
        new PromoteActiveMessageClickReceiver().onReceive(context, click);
        // getNextStartedActivity takes the oldest recorded activity start from the application's
        // queue.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("article-42", started.getStringExtra("articleId"));
    }

    @Test
    public void otherBroadcastPostsNothing() {
        Intent other = new Intent("com.cn21.android.news.MSG_ACTION");
        other.putExtra("title", "不该出现");
        new PromoteActiveMessageReceiver().onReceive(context, other);

        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        // A null here means the receiver queued no activity start at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
