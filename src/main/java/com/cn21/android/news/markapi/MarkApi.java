/*
 * Declares the mark-list server calls. Each takes a Context plus list identifiers or settings,
 * returns nothing, and reports its outcome through a ResponseCallback of BaseEntity.
 */
package com.cn21.android.news.markapi;

import android.content.Context;

import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.net.api.ResponseCallback;

public interface MarkApi {
    /**
     * hasQR, canBeEditor, type and pushSwitch are plain ints passed on as request parameters; the
     * interface sets no range on them.
     */
    void updateMarkList(Context context, String openid, String listId, String listName, String listProfile, String cover,
                        int hasQR, int canBeEditor, int type, int pushSwitch, ResponseCallback<BaseEntity> callback);

    void subscribeList(Context context, String uid, String listId, String cardId,
                       ResponseCallback<BaseEntity> callback);

    void quitList(Context context, String uid, String listId, ResponseCallback<BaseEntity> callback);

    void deleteList(Context context, String uid, String listId, ResponseCallback<BaseEntity> callback);

    void updateListType(Context context, String openid, String listId, int type, ResponseCallback<BaseEntity> callback);
}
