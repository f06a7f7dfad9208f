/*
 * Talks to the favourites API: fetches a page of stored articles, and marks articles as stored or
 * unstored, signing each parameter map with SignUtil2. Replies go to the callbacks untouched, so
 * callers must check succeed() and handle a null entity themselves. The openid comes from the
 * caller rather than from AccountUtils.
 */
package com.cn21.android.news.manage.store;

import android.content.Context;

import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.model.StoreArticleListEntity;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.net.api.ResponseCallback;
import com.cn21.android.news.utils.SignUtil2;

import java.util.HashMap;
import java.util.Map;

/**
 * 收藏文章：分页获取收藏列表，收藏或取消收藏
 */
public class StoreRepository {

    private static StoreRepository instance;

    private StoreRepository() {
    }

    /**
     * Synchronized lazy singleton; it holds no request state.
     */
    public static synchronized StoreRepository getInstance() {
        if (instance == null) {
            instance = new StoreRepository();
        }
        return instance;
    }

    /**
     * @param pageNo 从 1 开始的页码
     */
    public void getStoreList(Context context, String openId, int pageSize, int pageNo, final ListCallback callback) {
        // Page numbers start at 1 and are sent unchanged, with pageSize, as decimal text.
        Map<String, String> params = new HashMap<>();
        params.put("openid", openId);
        params.put("pageSize", String.valueOf(pageSize));
        params.put("pageNo", String.valueOf(pageNo));
        ApiClient.createService(ApiService.class).getStoreList(SignUtil2.sign(context, params))
                .enqueue(new ResponseCallback<StoreArticleListEntity>() {
                    @Override
                    public void onResponse(StoreArticleListEntity entity) {
                        callback.onListLoaded(entity);
                    }

                    @Override
                    public void onFailure() {
                        callback.onListFailed();
                    }
                });
    }

    /**
     * @param docIds 文章 id，多个以逗号分隔
     * @param store  true 收藏，false 取消收藏
     */
    public void updateStoreState(Context context, String openId, String docIds, boolean store,
                                 final DeleteCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("openid", openId);
        params.put("docIds", docIds);
        // true is sent as state 1 and false as 0. Both directions report through DeleteCallback,
        // whose method names refer to unstoring.
        params.put("state", store ? "1" : "0");
        ApiClient.createService(ApiService.class).updateStoreState(SignUtil2.sign(context, params))
                .enqueue(new ResponseCallback<BaseEntity>() {
                    @Override
                    public void onResponse(BaseEntity entity) {
                        // Any reply goes to onDeleteSuccess, including a non-zero ret or a null
                        // body; only a request failure reaches onDeleteError.
                        callback.onDeleteSuccess(entity);
                    }

                    @Override
                    public void onFailure() {
                        callback.onDeleteError();
                    }
                });
    }
}
