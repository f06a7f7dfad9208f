/*
 * Drives PushServiceManager without a real push service by calling its private callback, obtained
 * by reflection, with hand-built message Bundles. A topic listener matches only a TOPIC of "/"
 * plus the app's 21cn_apikey metadata plus its topic name, while getTopicMsgId is looked up by the
 * bare topic name.
 */
package com.cn21;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Bundle;

import com.cn21.android.news.utils.ManifestMetaData;
import com.cn21.push.IPushServiceCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 推送主题：消息按 "/apikey/主题" 交给订阅该主题的监听者，其余交给默认监听者，并记下消息号。
 */
@RunWith(RobolectricTestRunner.class)
public class PushServiceManagerTest {

    @Test
    public void messagesGoToTheTopicListenerElseToTheDefaultOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PushServiceManager manager = PushServiceManager.getInstance();
        manager.registerApp(context);
        final List<String> news = new ArrayList<String>();
        final List<String> others = new ArrayList<String>();
        manager.actionSubscribeTopic("news", new PushServiceManager.PushListener() {
            @Override
            public void onPushResponse(String data) {
                news.add(data);
            }
        });
        manager.registerPushListener(new PushServiceManager.PushListener() {
            @Override
            public void onPushResponse(String data) {
                others.add(data);
            }
        });

        // mCallBack is the callback the push service would invoke; reading it by reflection lets
        // the test call it directly and assert right after.
        Field f = PushServiceManager.class.getDeclaredField("mCallBack");
        f.setAccessible(true);
        IPushServiceCallback service = (IPushServiceCallback) f.get(manager);
        // "/" + apikey, so prefix + "/news" is the exact topic the news subscription matches.
        String prefix = "/" + ManifestMetaData.getString(context, "21cn_apikey");

        // No message id is stored for a topic before its first message.
        assertNull(manager.getTopicMsgId("news", context));
        // Only this message matches the news subscription; the sports topic has no topic listener,
        // so it goes to the default listener.
        service.response(message(prefix + "/news", "m1", "hello"));
        service.response(message(prefix + "/sports", "m2", "goal"));
        // The raw topic, without the app key prefix, reaches no topic listener.
        service.response(message("news", "m3", "raw"));

        // The default listener gets two messages in arrival order: the unsubscribed sports topic,
        // then the unprefixed raw one.
        assertEquals(1, news.size());
        assertEquals("hello", news.get(0));
        assertEquals(2, others.size());
        assertEquals("goal", others.get(0));
        assertEquals("raw", others.get(1));
        // The last message id is kept per prefixed topic.
        assertEquals("m1", manager.getTopicMsgId("news", context));
        assertEquals("m2", manager.getTopicMsgId("sports", context));
    }

    /**
     * Builds a push Bundle with the topic under TOPIC, the message id under a key equal to the
     * topic itself, and the payload under EXTRA_DATA.
     */
    private static Bundle message(String topic, String msgId, String data) {
        Bundle b = new Bundle();
        b.putString("TOPIC", topic);
        // Keying the id by the full topic is what lets the manager record m1 for the prefixed news
        // topic and m2 for the prefixed sports one.
        b.putString(topic, msgId);
        b.putString("EXTRA_DATA", data);
        b.putString("APP_KEY", "app");
        return b;
    }
}
