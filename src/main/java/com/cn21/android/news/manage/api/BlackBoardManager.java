/*
 * Lazily created singleton whose one method forwards a blackboard submission, with the same
 * context, entity and callback, to the BlackBoardSubmitManager singleton.
 */
package com.cn21.android.news.manage.api;

import android.content.Context;

import com.cn21.android.news.manage.blackboard.BlackBoardSubmitManager;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.model.SubmitToBlackBoardEntity;
import com.cn21.android.news.net.callback.ApiCallback;

/**
 * 黑板报请求，投稿由 {@link BlackBoardSubmitManager} 发出
 */
public class BlackBoardManager {

    private static BlackBoardManager instance;

    private BlackBoardManager() {
    }

    public static synchronized BlackBoardManager getInstance() {
        if (instance == null) {
            instance = new BlackBoardManager();
        }
        return instance;
    }

    /**
     * Adds no checks of its own; the callback hears whatever BlackBoardSubmitManager.submit
     * reports.
     */
    public void submitToBlackBoard(Context context, SubmitToBlackBoardEntity entity, ApiCallback<BaseEntity> callback) {
        BlackBoardSubmitManager.getInstance().submit(context, entity, callback);
    }
}
