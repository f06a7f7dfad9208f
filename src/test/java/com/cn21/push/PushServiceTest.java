/*
 * Each test starts the local news server and MQTT broker and builds PushService. It registers the
 * service's binder with Robolectric so the bind triggered by the boot broadcast resolves to it.
 * Setup then waits until PushServiceManager reports the user online and connects a separate MQTT
 * client that publishes to the app topic. Delivery happens on other threads, so the tests poll for
 * notifications or online state instead of asserting at once. Teardown unregisters the app and
 * destroys the service, so each test starts unbound.
 */
package com.cn21.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.cn21.PushServiceManager;
import com.cn21.android.news.dao.PublishListEntityDAO;
import com.cn21.android.news.utils.ManifestMetaData;

import newsserver.Broker;
import newsserver.NewsServer;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * 推送: 开机广播重新绑定推送服务, 服务向推送服务端要 MQTT 服务器的地址后连上 mosquitto; 发到应用主题的新闻消息
 * 变成通知并存进推送列表. 不是 JSON 的消息被丢掉; 同一个消息号只处理一次;
 * 断开的连接在网络恢复时重新连上.
 */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    /**
     * Owned by the test; destroyed in teardown.
     */
    private ServiceController<PushService> service;
    private MqttClient publisher;
    /**
     * The app topic: a slash followed by the 21cn_apikey manifest metadata value.
     */
    private String topic;
    private NotificationManager notifications;

    /** The boot broadcast re-binds the push service, which asks the push server for the broker and connects */
    @Before
    public void bootAndConnect() throws Exception {
        NewsServer.ensureStarted();
        // Both servers must be up before the boot broadcast starts the service's broker lookup and
        // connection.
        Broker.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, PushService.class).setAction(IPushService.class.getName());
        service = Robolectric.buildService(PushService.class, bind).create();
        // Without this mapping Robolectric has no service to hand back for a bindService with this
        // intent, and the boot receiver's bind would connect nothing.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, PushService.class), service.get().onBind(bind));

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        // Polls up to 100 times, 100 ms apart (about 10 s), idling the main looper each time so
        // main-thread callbacks of the connection run.
        for (int i = 0; i < 100 && !PushServiceManager.getInstance().isUserOnline(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(PushServiceManager.getInstance().isUserOnline());
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        topic = "/" + ManifestMetaData.getString(app, "21cn_apikey");
        // The port comes from the newsserver.mqttPort system property, or 1883 if unset; the
        // in-memory persistence keeps nothing on disk.
        publisher = new MqttClient("tcp://127.0.0.1:" + Integer.getInteger("newsserver.mqttPort", 1883),
                "test-publisher", new MemoryPersistence());
        publisher.connect();
    }

    @After
    public void disconnect() throws Exception {
        publisher.disconnect();
        // The app's own detach: later tests find the manager unbound.
        PushServiceManager.getInstance().unRegisterApp();
        service.destroy();
    }

    @Test
    public void aNewsListPublishedToTheAppTopicIsStoredAndNotified() throws Exception {
        // A non-JSON message goes first; it must be dropped without a notification, which the
        // count of 1 below confirms.
        publisher.publish(topic, "not a push message".getBytes("UTF-8"), 0, false);
        String news = new JSONObject().put("pushType", "list").put("pushContent", new JSONArray()
                .put(row("a1", "Harbour ferry resumes", "Boats run again from Monday"))
                .put(row("a2", "Library opens late", "Until ten on Fridays"))).toString();
        // m-7 carries the news JSON as a string inside the envelope; polling stops once
        // notification 1 exists.
        publishUntilShown(message("m-7", news), 1);

        Notification shown = shadowOf(notifications).getNotification(1);
        // The notification shows the first row's title and summary.
        assertEquals("Harbour ferry resumes", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Boats run again from Monday", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1, shadowOf(notifications).size());
        // Both rows are stored, although only one notification is shown.
        assertEquals(2, PublishListEntityDAO.getInstance().getMsgTotalNum());
    }

    @Test
    public void aMessageIdAlreadyHandledIsNotHandledAgain() throws Exception {
        String list = new JSONObject().put("pushType", "list").put("pushContent", new JSONArray()
                .put(row("a1", "Harbour ferry resumes", "Boats run again from Monday"))).toString();
        publishUntilShown(message("m-8", list), 1);
        // Cancelled so that a second handling of m-8 would show notification 1 again.
        notifications.cancel(1);

        // m-8 once more, published before m-9.
        publisher.publish(topic, message("m-8", list).getBytes("UTF-8"), 0, false);
        // A single-article push with a modify time; it is expected as notification 2.
        JSONObject one = row("a3", "Night market returns", "Stalls open at six").put("modifyTime", "2026-12-16 10:00");
        publishUntilShown(message("m-9", new JSONObject().put("pushType", "one")
                .put("pushContent", new JSONArray().put(one)).toString()), 2);

        // Messages arrive in order: m-8 came again before m-9 and was dropped.
        assertNull(shadowOf(notifications).getNotification(1));
        assertEquals("Night market returns", shadowOf(notifications).getNotification(2).extras
                .getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void aStoppedConnectionIsOpenedAgainWhenTheNetworkComesBack() throws Exception {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // While connected, exactly one alarm is scheduled; stopping removes it.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        // ACTION_STOP through onStartCommand, start id 2.
        service.withIntent(new Intent(PushService.ACTION_STOP)).startCommand(0, 2);
        assertFalse(PushServiceManager.getInstance().isUserOnline());
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());

        // Only a connectivity broadcast is sent; the service must reconnect on its own within the
        // same 10 s poll.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        for (int i = 0; i < 100 && !PushServiceManager.getInstance().isUserOnline(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(PushServiceManager.getInstance().isUserOnline());
    }

    /** QoS 0 reaches only a subscribed client: repeats until it arrives; the same id is handled once. */
    private void publishUntilShown(String message, int id) throws Exception {
        // Up to 50 publishes 100 ms apart (about 5 s), stopping as soon as the notification with
        // this id exists; callers assert on the outcome.
        for (int i = 0; i < 50 && shadowOf(notifications).getNotification(id) == null; i++) {
            publisher.publish(topic, message.getBytes("UTF-8"), 0, false);
            Thread.sleep(100);
        }
    }

    private static String message(String id, String content) throws Exception {
        // The envelope: type 1, the message id used to drop repeats, and the content as a JSON
        // string.
        return new JSONObject().put("type", 1).put("id", id).put("content", content).toString();
    }

    private static JSONObject row(String id, String title, String summary) throws Exception {
        // An article row; every row has an empty thumbImgUrl and version "3".
        return new JSONObject().put("articleId", id).put("articleUrl", "http://news.example/a/" + id)
                .put("thumbImgUrl", "").put("title", title).put("version", "3").put("summary", summary);
    }
}
