/*
 * Sends one chat message to the server and reports the outcome to the two optional listeners
 * attached to the ChatEntity. It also publishes chat events through BusProvider. sendMessage
 * builds the openid, targetOpenid and msgContent parameters, signs them with SignUtil2, and
 * enqueues the call on the hosting PayBaseActivity's news API. Each outcome goes to mListener and
 * mBackUpListener alike: code 0 with the message id as text, or code 1 with an error message.
 */
package com.cn21.android.news.manage;

import android.content.Context;

import com.cn21.android.news.base.PayBaseActivity;
import com.cn21.android.news.material.events.BusProvider;
import com.cn21.android.news.material.events.ChatEvent;
import com.cn21.android.news.model.ChatEntity;
import com.cn21.android.news.model.ChatSendEntity;
import com.cn21.android.news.net.api.ResponseCallback;
import com.cn21.android.news.utils.SignUtil2;
import com.cn21.android.news.utils.UserInfoUtil;

import java.util.HashMap;
import java.util.Map;

public class ChatMessageSender {

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object.
     */
    private static volatile ChatMessageSender instance;

    public static ChatMessageSender getInstance() {
        if (instance == null) {
            synchronized (ChatMessageSender.class) {
                if (instance == null) {
                    instance = new ChatMessageSender();
                }
            }
        }
        return instance;
    }

    /**
     * The context must be a PayBaseActivity, or the cast below throws ClassCastException. The lock
     * covers only building and enqueuing the request; the reply is handled later, outside it.
     */
    public synchronized void sendMessage(final Context context, final ChatEntity chat) {
        Map<String, String> params = new HashMap<>();
        params.put("openid", UserInfoUtil.getOpenId());
        params.put("targetOpenid", chat.toOpenid);
        params.put("msgContent", chat.text);

        PayBaseActivity messageActivity = (PayBaseActivity)context;
        messageActivity.getmNewsApi().sendMessage(SignUtil2.buildRequestParams(context,params)).enqueue(new ResponseCallback<ChatSendEntity>() {

            @Override
            public void onResponse(ChatSendEntity response) {
                handleChatSend(response);
            }

            // There are three outcomes. succeed() gives code 0 with the id. A reply that did not
            // succeed gives code 1 with the server's msg. A null reply gives code 1 with "发送失败"
            // and no reply message.
            public void handleChatSend(ChatSendEntity entity) {

                if (entity != null) {
                    if (entity.succeed()) {
                        if (chat.mListener != null) {
                            // The numeric messageId is turned into text by concatenating it with
                            // an empty string.
                            chat.mListener.onCallBack(0, entity.messageId+"", entity.replyMessage);
                        }
                        if (chat.mBackUpListener != null) {
                            chat.mBackUpListener.onCallBack(0, entity.messageId+"", entity.replyMessage);
                        }
                    } else {
                        if (chat.mListener != null) {
                            chat.mListener.onCallBack(1, entity.msg, entity.replyMessage);
                        }
                        if (chat.mBackUpListener != null){
                            chat.mBackUpListener.onCallBack(1, entity.msg, entity.replyMessage);
                        }
                    }
                } else {
                    if (chat.mListener != null) {
                        chat.mListener.onCallBack(1,"发送失败",null);
                    }
                    if (chat.mBackUpListener != null){
                        chat.mBackUpListener.onCallBack(1,"发送失败",null);
                    }
                }
            }

            // A transport failure is reported exactly like a null reply: code 1, "发送失败", no reply
            // message.
            @Override
            public void onFailure() {
                if (chat.mListener != null) {
                    chat.mListener.onCallBack(1,"发送失败",null);
                }
                if (chat.mBackUpListener != null){
                    chat.mBackUpListener.onCallBack(1,"发送失败",null);
                }
            }

            });
        }

    /**
     * Stamps the event with the given position, content and the current time before handing it to
     * BusProvider.setChatEvent.
     */
    public void postChatEvent(int position,String data){
        ChatEvent event = new ChatEvent();
        event.position = position;
        event.content = data;
        event.createTime = System.currentTimeMillis();
        BusProvider.setChatEvent(event);
    }

}
