/*
 * Checks the push-news service by publishing articles on the seeded server and building the
 * service, which fetches once on create and then stops itself. The first fetch must post a
 * notification titled with the newest article and store at least both articles. A second fetch
 * after one more publish must leave exactly one notification, now carrying the new title, and
 * exactly one more stored row. Finally push news is switched off in preferences, and a fresh
 * service must post nothing.
 */
package com.cn21.android.news.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.dao.PublishListEntityDAO;
import com.cn21.android.news.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 推送新闻: 服务取一次推送列表, 文章存进推送列表并发通知(标题取最新的文章), 然后自己停下; 下一次取到的
 * 通知替换上一条. 推送新闻关了就不取.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNewsServiceTest {

    @Test
    public void eachFetchStoresTheListAndReplacesTheNotification() throws Exception {
        String author = ServerSeed.newUser("13900000881");
        ServerSeed.publish(author, "Library opens late");
        ServerSeed.publish(author, "Harbour ferry resumes");
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is read from the same resource the service uses, so the lookups
        // below match its slot.
        int id = context.getResources().getInteger(R.integer.notifyPushNewsIndex);

        fetchOnce();
        Notification shown = shadowOf(notifications).getNotification(id);
        assertEquals("Harbour ferry resumes", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Harbour ferry resumes", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        int stored = PublishListEntityDAO.getInstance().getMsgTotalNum();
        // Only a lower bound is checked, since the push list may also hold other articles already
        // on the shared server.
        assertTrue(stored >= 2);

        ServerSeed.publish(author, "Night market returns");
        fetchOnce();
        // One notification after two fetches shows the second fetch replaced the first under the
        // same id instead of adding another.
        assertEquals(1, shadowOf(notifications).size());
        assertEquals("Night market returns", shadowOf(notifications).getNotification(id).extras
                .getCharSequence(Notification.EXTRA_TITLE).toString());
        // Exactly one more row means the second fetch added only the new article and did not store
        // the earlier ones again.
        assertEquals(stored + 1, PublishListEntityDAO.getInstance().getMsgTotalNum());

        // Push news turned off: the worker returns before asking the server.
        new Preferences(context).putString(R.string.pref_key_allowPushNews, "0");
        // Clearing first means any notification seen afterwards could only come from the disabled
        // run.
        notifications.cancelAll();
        Robolectric.buildService(PushNewsService.class).create();
        // The disabled worker gives no self-stop to wait on, so each thread named
        // PUSH_NEWS_SERVICE_THREAD is joined for up to five seconds instead.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("PUSH_NEWS_SERVICE_THREAD".equals(t.getName())) {
                t.join(5000);
            }
        }
        assertEquals(0, shadowOf(notifications).size());
    }

    /**
     * Building and creating a new service starts one fetch, and the service stopping itself marks
     * that fetch as done.
     */
    private static void fetchOnce() {
        final PushNewsService service = Robolectric.buildService(PushNewsService.class).create().get();
        ServerSeed.waitUntil("the push list", () -> shadowOf(service).isStoppedBySelf());
    }
}
