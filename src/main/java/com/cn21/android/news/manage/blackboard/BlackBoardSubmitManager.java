/*
 * Singleton that submits articles to blackboards. It builds openid plus comma-joined id
 * parameters, signs them with SignUtil2, and enqueues the request with the caller's ApiCallback.
 */
package com.cn21.android.news.manage.blackboard;

import android.content.Context;
import android.text.TextUtils;

import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.model.SubmitToBlackBoardEntity;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.net.callback.ApiCallback;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.SignUtil2;

import java.util.HashMap;
import java.util.Map;

/**
 * 投稿文章到黑板报：黑板报 id 与文章 id 各以逗号连接，没有文章时不传文章 id。
 */
public class BlackBoardSubmitManager {

    private static BlackBoardSubmitManager instance;

    private BlackBoardSubmitManager() {
    }

    public static synchronized BlackBoardSubmitManager getInstance() {
        if (instance == null) {
            instance = new BlackBoardSubmitManager();
        }
        return instance;
    }

    public void submit(Context context, SubmitToBlackBoardEntity entity, ApiCallback<BaseEntity> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("openid", AccountUtils.getOpenId());
        // entity must be non-null, since its fields are read without a check. A null list omits
        // its parameter; for example, tpIdList ["a","b"] becomes tpIds "a,b", and an empty list
        // sends an empty string rather than omitting the parameter.
        if (entity.tpIdList != null) {
            params.put("tpIds", TextUtils.join(",", entity.tpIdList));
        }
        if (entity.articleIdList != null) {
            params.put("articleIds", TextUtils.join(",", entity.articleIdList));
        }
        // onStart runs on the caller's thread before the request is enqueued.
        callback.onStart();
        ApiClient.createService(ApiService.class).submitToBlackBoard(SignUtil2.sign(context, params)).enqueue(callback);
    }
}
