/*
 * Singleton that keeps the blackboard unread flag in preferences. setUnreadState stores the value
 * and posts a MaterialEvent2 of type 18 carrying it; hasRedPoint reads the stored value back.
 */
package com.cn21.android.news.manage.core;

import com.cn21.android.news.material.event.EventBusHelper;
import com.cn21.android.news.material.event.MaterialEvent2;
import com.cn21.android.news.utils.PrefsUtils;

/**
 * 黑板报红点：推送告知有未读时保存状态，并通知主页刷新红点（MaterialEvent2 type 18）
 */
public class BlackboardRedPointManager {

    private static final String KEY_UNREAD = "key_blackboard_unread";

    private static BlackboardRedPointManager instance;

    private BlackboardRedPointManager() {
    }

    public static synchronized BlackboardRedPointManager getInstance() {
        if (instance == null) {
            instance = new BlackboardRedPointManager();
        }
        return instance;
    }

    /**
     * @param hasUnread 1 有未读，0 没有
     */
    public void setUnreadState(int hasUnread) {
        PrefsUtils.putInt(KEY_UNREAD, hasUnread);
        MaterialEvent2 event = new MaterialEvent2();
        event.type = 18;
        event.value = hasUnread;
        EventBusHelper.post(event);
    }

    public boolean hasRedPoint() {
        // Only a stored 1 counts as a red point. A missing key defaults to 0, and any other value,
        // such as 2, reads as false.
        return PrefsUtils.getInt(KEY_UNREAD, 0) == 1;
    }
}
