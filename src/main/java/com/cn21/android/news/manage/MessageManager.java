/*
 * Keeps message state in shared preferences: one unread count per message type and a JSON copy of
 * the first page of each type's message list. amountKey maps a type to its count key, which
 * hasUnread reads and saveUnreadCounts writes. cacheMessages stores a list with Gson. loadMessages
 * reads it back on a new thread and posts the result to the main thread through the handler.
 * sendMessageBroadcast only sends the new-message intent and does not touch the stored counts.
 */
package com.cn21.android.news.manage;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cn21.android.news.model.MessageEntity;
import com.cn21.android.news.model.MessageListEntity;
import com.cn21.android.news.utils.PrefsHelper;
import com.google.gson.Gson;

import java.util.List;

/**
 * 消息管理：未读数、新消息广播和消息列表的本地缓存。
 * 消息类型：0 私信，1 评论消息，2 通知（运营消息）。
 */
public class MessageManager {

    /** 新消息广播，由 MessageReceiver 接收 */
    public static final String ACTION_MESSAGE = "com.cn21.android.news.MSG_ACTION";

    private static final String KEY_COMMENT_AMOUNT = "key_msg_comment_amount";
    private static final String KEY_NOTIFICATION_AMOUNT = "key_msg_notification_amount";
    private static final String KEY_CHAT_AMOUNT = "key_msg_chat_amount";
    private static final String KEY_CACHE_PREFIX = "key_msg_cache_";

    public interface MessageListCallback {

        /**
         * @param entities 缓存的消息，没有缓存时为 null
         */
        void onMessagesLoaded(List<MessageEntity> entities, int messageType);
    }

    private static MessageManager instance;

    /**
     * Bound to the main looper, so loadMessages callbacks run on the UI thread whatever thread
     * started them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private MessageManager() {
    }

    public static synchronized MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }

    /**
     * Type 1 maps to the comment count and 2 to the notification count. Every other value,
     * including 0, maps to the chat count.
     */
    private static String amountKey(int type) {
        if (type == 1) {
            return KEY_COMMENT_AMOUNT;
        } else if (type == 2) {
            return KEY_NOTIFICATION_AMOUNT;
        }
        return KEY_CHAT_AMOUNT;
    }

    /**
     * 通知收到一条新消息（未读数加一、显示红点）
     */
    public void sendMessageBroadcast(Context context, int type) {
        Intent intent = new Intent(ACTION_MESSAGE);
        // Limits delivery to receivers in this app's own package.
        intent.setPackage(context.getPackageName());
        intent.putExtra("msgType", type);
        context.sendBroadcast(intent);
    }

    public boolean hasUnread(int type) {
        // A missing count reads as 0, so a type that was never saved shows no unread mark.
        return PrefsHelper.getInt(amountKey(type), 0) > 0;
    }

    /**
     * 保存服务器返回的未读数：评论消息、通知、私信
     */
    public void saveUnreadCounts(Context context, int msgCount, int adviceCount, int chatCount) {
        PrefsHelper.putInt(KEY_COMMENT_AMOUNT, msgCount);
        PrefsHelper.putInt(KEY_NOTIFICATION_AMOUNT, adviceCount);
        PrefsHelper.putInt(KEY_CHAT_AMOUNT, chatCount);
    }

    /**
     * 缓存第一页消息
     */
    public void cacheMessages(MessageListEntity entity, int type) {
        if (entity == null) {
            return;
        }
        // The key is the prefix plus the type, so type 1 is stored under key_msg_cache_1. Each
        // save replaces the one before it.
        PrefsHelper.putString(KEY_CACHE_PREFIX + type, new Gson().toJson(entity));
    }

    /**
     * 在后台读取缓存的消息，结果在主线程回调。只缓存第一页，其他页回调 null。
     */
    public void loadMessages(final int pageNum, final int type, final MessageListCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<MessageEntity> msgs = null;
                // Only page 1 is cached, so any other page gives null, as do a missing entry and
                // JSON that cannot be parsed.
                if (pageNum == 1) {
                    String json = PrefsHelper.getString(KEY_CACHE_PREFIX + type, "");
                    if (!TextUtils.isEmpty(json)) {
                        try {
                            MessageListEntity entity = new Gson().fromJson(json, MessageListEntity.class);
                            if (entity != null) {
                                msgs = entity.msgs;
                            }
                        } catch (Exception e) {
                            // Bad cached JSON is logged and treated as no cache, so the callback
                            // still runs.
                            e.printStackTrace();
                        }
                    }
                }
                // Copied into a final local so the posted Runnable can read it.
                final List<MessageEntity> result = msgs;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onMessagesLoaded(result, type);
                        }
                    }
                });
            }
        }).start();
    }
}
