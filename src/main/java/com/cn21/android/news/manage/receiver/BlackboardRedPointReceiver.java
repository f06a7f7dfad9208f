package com.cn21.android.news.manage.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cn21.android.news.manage.core.BlackboardRedPointManager;

public class BlackboardRedPointReceiver extends BroadcastReceiver {
	public BlackboardRedPointReceiver() {
	}

	/**
	 * 收到消息后，触发红点操作
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
        if("com.cn21.android.news.BLACK_BOARD_UNREAD_ACTION".equals(action)) {
            int hasUnread = intent.getIntExtra("hasUnread", 0);
			BlackboardRedPointManager.getInstance().setUnreadState(hasUnread);
		}
	}
}
