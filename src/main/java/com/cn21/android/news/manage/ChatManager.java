/*
 * Stores chat messages in the local ORMLite database and returns them to the UI. Writes, deletes
 * and loads all run on AsyncExecutor. A load queries messages sent from or to an openId, newest
 * first, rebuilds the parsed extra and action fields, and drops rows that do not involve the
 * signed-in user. mergeChats inserts remote messages with new ids and refreshes "money" messages
 * that already exist before running the same load. Results are posted through mainHandler, so
 * ChatsCallback runs on the main thread and receives null if the query throws SQLException.
 */
package com.cn21.android.news.manage;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cn21.android.news.database.DbOperations;
import com.cn21.android.news.model.ChatEntity;
import com.cn21.android.news.utils.GsonUtils;
import com.cn21.android.news.utils.UserInfoUtil;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ChatManager{

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object.
     */
    private static volatile ChatManager instance;

    public static ChatManager getInstance() {
        if (instance == null) {
            synchronized (ChatManager.class) {
                if (instance == null) {
                    instance = new ChatManager();
                }
            }
        }
        return instance;
    }

    /**
     * The query and its post-processing run off the main thread; the callback arrives via
     * mainHandler.
     */
    public void loadChatList(String openId, ChatsCallback callback){
       AsyncExecutor.execute(new LoadChatsTask(openId,callback));
    }

    /**
     * Persists the entity through DbOperations.update2 on a background thread.
     */
    public void saveChat(final ChatEntity entity){
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DbOperations.update2(entity);
            }
        });
    }

    /**
     * Deletes the entity's row through DbOperations.delete2 on a background thread.
     */
    public void updateChat(final ChatEntity entity){
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DbOperations.delete2(entity);
            }
        });
    }

    public void mergeChats(final List<ChatEntity> remoteChatList,final List<ChatEntity> localChatList,final String openId,final ChatsCallback callback){
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Local message ids are collected once so each remote message can be matched by
                // messageId; contains() scans this list for every remote item.
                List<Integer> localChatIdList = new ArrayList<Integer>();

                for(ChatEntity chat:localChatList){
                    localChatIdList.add(chat.messageId);
                }

               for(ChatEntity remoteChat:remoteChatList){
                   int id = remoteChat.messageId;
                   // The serialized forms are copied into their string fields before insert or
                   // update, because those fields are what the database row stores.
                   remoteChat.extraStr = remoteChat.getExtraStr();
                   remoteChat.actionsStr = remoteChat.getActionsStr();
                   remoteChat.textActionsStr = remoteChat.getTextActionsStr();

                   // An empty local list and an unknown id lead to the same result: the remote
                   // message is inserted.
                   if(localChatIdList.size()==0){
                       DbOperations.insert(remoteChat);
                   }else if(!localChatIdList.contains(id)){
                       DbOperations.insert(remoteChat);
                   }else if(localChatIdList.contains(id)){
                       for(ChatEntity localChat:localChatList){
                          if(localChat.messageId==id){
                              // Only local messages with style "money" take the remote extra and
                              // action strings; other existing messages keep their stored values.
                              if(localChat.style.equals("money")){
                                  localChat.extraStr = remoteChat.extraStr;
                                  localChat.actionsStr = remoteChat.actionsStr;
                                  localChat.textActionsStr = remoteChat.textActionsStr;
                                  DbOperations.update2(localChat);
                              }
                          }
                       }
                   }
               }

               //获取聊天数据
                QueryBuilder chatQueryBuilder = DbOperations.newQueryBuilder(ChatEntity.class);
                List<ChatEntity> list=null;
                try {
                    list = chatQueryBuilder.orderBy("createTime",false)
                                    .where()
                                    .eq("fromOpenid", openId).or().eq("toOpenid", openId).query();
                    // After the query, each row's extra is parsed from JSON, and actions and
                    // textActions become one-element arrays, or null when the stored string is
                    // empty.
                    for(int i=0;i<list.size();i++){
                        ChatEntity chat =  list.get(i);
                        chat.extra = GsonUtils.fromJsonClass(chat.extraStr, ChatEntity.Extra.class);
                        chat.actions = TextUtils.isEmpty(chat.actionsStr) ? null : new String[]{chat.actionsStr};
                        chat.textActions = TextUtils.isEmpty(chat.textActionsStr) ? null : new String[]{chat.textActionsStr};

                        // Rows where the signed-in user is neither sender nor receiver are
                        // removed. The i-- keeps the index on the element that shifted into the
                        // removed slot, so with rows [A,B,C] and B removed at i=1, C is checked
                        // next at i=1.
                        if(!(chat.fromOpenid.equals(UserInfoUtil.getOpenId()))&&!(chat.toOpenid.equals(UserInfoUtil.getOpenId()))){
                            list.remove(i);
                            i-- ;
                        }
                    }

                } catch (SQLException e) {
                    e.printStackTrace();
                }
                final List<ChatEntity> chatEntities = list;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onChatsLoaded(chatEntities);
                        }
                    }
                });



            }
        });
    }

    /**
     * Bound to the main looper so that every ChatsCallback call runs on the UI thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs the same query, parsing and filtering as the reload at the end of mergeChats, for a
     * given openId.
     */
    class LoadChatsTask implements Runnable{
        ChatsCallback callback;
        String openId;
        public LoadChatsTask(String openId,ChatsCallback callback){
            this.callback = callback;
            this.openId = openId;
        }
        @Override
        public void run() {
            QueryBuilder chatQueryBuilder = DbOperations.newQueryBuilder(ChatEntity.class);
            List<ChatEntity> list=null;
            try {
                list = chatQueryBuilder.orderBy("createTime",false)
                        .where()
                        .eq("fromOpenid", openId).or().eq("toOpenid", openId).query();
                for(int i=0;i<list.size();i++){
                    ChatEntity chat =  list.get(i);
                    chat.extra = GsonUtils.fromJsonClass(chat.extraStr, ChatEntity.Extra.class);
                    chat.actions = TextUtils.isEmpty(chat.actionsStr) ? null : new String[]{chat.actionsStr};
                    chat.textActions = TextUtils.isEmpty(chat.textActionsStr) ? null : new String[]{chat.textActionsStr};
                    if(!(chat.fromOpenid.equals(UserInfoUtil.getOpenId()))&&!(chat.toOpenid.equals(UserInfoUtil.getOpenId()))){
                        list.remove(i);
                        i-- ;
                    }
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }
            final List<ChatEntity> chatEntities = list;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onChatsLoaded(chatEntities);
                    }
                }
            });
        }
    }

    /**
     * Receives the processed list on the main thread; the list is null after a SQLException.
     */
    public interface ChatsCallback {

        void onChatsLoaded(List<ChatEntity> chatEntityList);

    }
}
