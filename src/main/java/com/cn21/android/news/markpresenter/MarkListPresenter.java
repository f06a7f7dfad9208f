/*
 * Presenter contract for editing, subscribing to, leaving and deleting mark lists, changing a
 * list's type and loading a list's ad. All methods return void.
 */
package com.cn21.android.news.markpresenter;

import android.content.Context;

public interface MarkListPresenter extends BasePresenter {
    void updateMarkList(Context context, String uid, String listId, String listName,
                        String listProfile, String cover, int hasQR,
                        int canBeEditor, int listType, int pushSwitch);

    /**
     * discount is not part of the request; the implementation only copies it into the success
     * event.
     */
    void subscribeList(Context context, String uid, String listId, String cardId, int discount);

    void quitList(Context context, String uid, String listId, int type);

    void deleteList(Context context, String uid, String listId, int type);

    void updateListType(Context context, String openid, String listId, int type);

    void loadListAd(String listId);
}
