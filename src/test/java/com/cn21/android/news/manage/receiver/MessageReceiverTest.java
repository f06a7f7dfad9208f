/*
 * Checks that a new-message broadcast raises one stored counter per message type and posts a
 * red-point event for that type, while a broadcast with another action does neither. A RedPoints
 * recorder is subscribed to the BusProvider bus around each test and collects the location of
 * every RedPointEvent in arrival order. The first test delivers real broadcasts through the
 * context and drains the main looper after each one. The second test calls onReceive directly.
 */
package com.cn21.android.news.manage.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cn21.android.news.material.events.BusProvider;
import com.cn21.android.news.material.events.RedPointEvent;
import com.cn21.android.news.utils.PrefsHelper;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * 新消息广播: 按消息类型给评论、通知、私信计数加一, 并发出对应位置的红点; 别的广播不计数。
 */
@RunWith(RobolectricTestRunner.class)
public class MessageReceiverTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each test runs on a fresh instance, so every test starts with an empty list of locations.
     */
    private final RedPoints redPoints = new RedPoints();

    public static class RedPoints {
        final List<Integer> locations = new ArrayList<Integer>();

        @Subscribe
        public void onRedPoint(RedPointEvent event) {
            // Keeps the events in delivery order, so the list's string form can be compared
            // against the order of the sends.
            locations.add(event.location);
        }
    }

    @Before
    public void listen() {
        BusProvider.register(redPoints);
    }

    @After
    public void stop() {
        // Unsubscribes this test's recorder so that later tests on the shared bus no longer reach
        // it.
        BusProvider.unregister(redPoints);
    }

    @Test
    public void eachMessageTypeCountsAndLightsItsRedPoint() {
        send("com.cn21.android.news.MSG_ACTION", 1);
        send("com.cn21.android.news.MSG_ACTION", 1);
        send("com.cn21.android.news.MSG_ACTION", 2);
        // Types 1, 1, 2 and 5: the two type-1 messages count as comments (2), and the other two
        // types each raise one of the remaining counters (1 each).
        send("com.cn21.android.news.MSG_ACTION", 5);

        assertEquals(2, PrefsHelper.getInt("key_msg_comment_amount", 0));
        assertEquals(1, PrefsHelper.getInt("key_msg_notification_amount", 0));
        assertEquals(1, PrefsHelper.getInt("key_msg_chat_amount", 0));
        // One location is recorded per send, in send order: type 1 twice gives 2 and 2, then type
        // 2 gives 3 and type 5 gives 4.
        assertEquals("[2, 2, 3, 4]", redPoints.locations.toString());
    }

    @Test
    public void otherBroadcastCountsNothing() {
        // Uses msgType 1, which counts as a comment under the message action, so a zero count here
        // shows that the receiver checks the action.
        new MessageReceiver().onReceive(context, new Intent("com.cn21.android.news.OTHER_ACTION").putExtra("msgType", 1));

        assertEquals(0, PrefsHelper.getInt("key_msg_comment_amount", 0));
        assertEquals(0, redPoints.locations.size());
    }

    private void send(String action, int type) {
        // setPackage limits delivery to receivers in this app's package.
        context.sendBroadcast(new Intent(action).putExtra("msgType", type).setPackage(context.getPackageName()));
        // Delivery runs on the main looper, so it must be idled or the receiver will not have run
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
