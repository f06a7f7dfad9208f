/*
 * Checks the blackboard unread receiver: the unread broadcast stores its hasUnread flag in
 * BlackboardRedPointManager and posts a MaterialEvent2 of type 18 with that value on the event
 * bus, while an intent with another action changes neither. Events records what the bus delivers,
 * and it is registered before and unregistered after each test.
 */
package com.cn21.android.news.manage.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cn21.android.news.manage.core.BlackboardRedPointManager;
import com.cn21.android.news.material.event.EventBusHelper;
import com.cn21.android.news.material.event.MaterialEvent2;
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
 * 黑板未读广播: 记下有没有未读并通知首页（类型 18）; 别的广播不改。
 */
@RunWith(RobolectricTestRunner.class)
public class BlackboardRedPointReceiverTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Events events = new Events();

    /**
     * Keeps each delivered event as type:value, so the whole sequence can be compared as one
     * string.
     */
    public static class Events {
        final List<String> seen = new ArrayList<String>();

        @Subscribe
        public void onEvent(MaterialEvent2 event) {
            seen.add(event.type + ":" + event.value);
        }
    }

    @Before
    public void listen() {
        EventBusHelper.register(events);
    }

    @After
    public void stop() {
        // Unregistering stops this test's recorder from seeing events posted by later tests.
        EventBusHelper.unregister(events);
    }

    @Test
    public void unreadStateIsStoredAndAnnounced() {
        send("com.cn21.android.news.BLACK_BOARD_UNREAD_ACTION", 1);
        assertTrue(BlackboardRedPointManager.getInstance().hasRedPoint());
        send("com.cn21.android.news.BLACK_BOARD_UNREAD_ACTION", 0);
        assertFalse(BlackboardRedPointManager.getInstance().hasRedPoint());

        // One event per broadcast, in order, each carrying the value taken from hasUnread.
        assertEquals("[18:1, 18:0]", events.seen.toString());
    }

    @Test
    public void otherBroadcastChangesNothing() {
        // Sets the flag first, so that a wrong change back to no-unread would show.
        send("com.cn21.android.news.BLACK_BOARD_UNREAD_ACTION", 1);
        // Calls onReceive directly with the other action instead of broadcasting it, so the
        // receiver's own action check is what gets tested.
        new BlackboardRedPointReceiver().onReceive(context, new Intent("com.cn21.android.news.MSG_ACTION").putExtra("hasUnread", 0));

        assertTrue(BlackboardRedPointManager.getInstance().hasRedPoint());
        // Only the event from the first send was seen.
        assertEquals(1, events.seen.size());
    }

    /**
     * Sends within the app's package and idles the main looper, so the receiver and the bus post
     * have run by the time this returns.
     */
    private void send(String action, int hasUnread) {
        context.sendBroadcast(new Intent(action).putExtra("hasUnread", hasUnread).setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
