/*
 * Decides whether the two bottom-tab red dots show, by asking MessageManager for unread items in
 * categories 0, 1 and 2, and ProfitRedPointManager for the profile tab.
 */
package com.cn21.android.news.manage;

/**
 * 底部 tab 的红点：消息红点看私信、评论消息、通知的未读数，"我的"红点看收益和任务
 */
public class RedPointManager {

    private static RedPointManager instance;

    private RedPointManager() {
    }

    public static synchronized RedPointManager getInstance() {
        if (instance == null) {
            instance = new RedPointManager();
        }
        return instance;
    }

    /**
     * 消息红点
     */
    public boolean hasRedPoint() {
        MessageManager messages = MessageManager.getInstance();
        // Short-circuits, so later categories are not queried once one reports unread.
        return messages.hasUnread(0) || messages.hasUnread(1) || messages.hasUnread(2);
    }

    /**
     * "我的"红点
     */
    public boolean isMyRedpointVisible() {
        return ProfitRedPointManager.getInstance().hasRedPoint();
    }
}
