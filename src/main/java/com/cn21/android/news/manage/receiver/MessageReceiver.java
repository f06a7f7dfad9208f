/*
 * Counts incoming message broadcasts per message type in preferences and posts a red-point event
 * for each one. The msgType extra picks the counter: 1 and 2 have their own, and any other value,
 * including a missing extra read as 0, goes to the chat counter.
 */
package com.cn21.android.news.manage.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cn21.android.news.material.events.BusProvider;
import com.cn21.android.news.material.events.RedPointEvent;
import com.cn21.android.news.utils.PrefsHelper;

public class MessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.cn21.android.news.MSG_ACTION".equals(action)) {
            int type = intent.getIntExtra("msgType", 0);
            RedPointEvent event = new RedPointEvent();
            // Every handled broadcast sets showType 1; only location differs, being 2, 3 or 4 by
            // type.
            event.showType = 1;
            if (type == 1) {
                // Read-then-write increment, starting from 0 when the key is absent.
                PrefsHelper.putInt("key_msg_comment_amount",
                        PrefsHelper.getInt("key_msg_comment_amount", 0) + 1);
                event.location = 2;
            } else if (type == 2) {
                PrefsHelper.putInt("key_msg_notification_amount",
                        PrefsHelper.getInt("key_msg_notification_amount", 0) + 1);
                event.location = 3;
            } else {
                PrefsHelper.putInt("key_msg_chat_amount",
                        PrefsHelper.getInt("key_msg_chat_amount", 0) + 1);
                event.location = 4;
            }
            BusProvider.setRedPoint(event);
        }
    }

}
