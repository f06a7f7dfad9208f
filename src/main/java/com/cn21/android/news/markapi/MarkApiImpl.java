/*
 * Implements MarkApi by turning each call into a signed request map and queuing it on an
 * ApiService built through ApiClient. Every method follows the same order: a RequestParams builder
 * makes the map, ApiClient creates the service, SignUtil2 signs the map with the caller's Context,
 * and the matching service call is enqueued with the caller's callback. No state is kept between
 * calls, and results reach the caller only through that callback.
 */
package com.cn21.android.news.markapi;

import android.content.Context;

import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.net.api.ResponseCallback;
import com.cn21.android.news.params.RequestParams;
import com.cn21.android.news.utils.SignUtil2;

import java.util.Map;

public class MarkApiImpl implements MarkApi {
    @Override
    public void updateMarkList(Context context, String openid, String listId, String listName, String listProfile, String cover,
                               int hasQR, int canBeEditor, int type, int pushSwitch, ResponseCallback<BaseEntity> callback) {
        Map<String, String> m = RequestParams.buildListCreateParams(openid, listId, listName, listProfile, cover,
                hasQR, canBeEditor, type, pushSwitch);
        ApiService service = ApiClient.createService(ApiService.class);
        // The map returned by signParams replaces m, so the request carries what signing produced
        // rather than the raw builder output.
        m = SignUtil2.signParams(context, m);
        service.updateMarkList(m).enqueue(callback);
    }

    @Override
    public void subscribeList(Context context, String uid, String listId, String cardId,
                              ResponseCallback<BaseEntity> callback) {
        Map<String, String> m = RequestParams.buildListCardParams(uid, listId, cardId);
        ApiService service = ApiClient.createService(ApiService.class);
        m = SignUtil2.signParams(context, m);
        service.subscribeMarkList(m).enqueue(callback);
    }

    @Override
    public void quitList(Context context, String uid, String listId, ResponseCallback<BaseEntity> callback) {
        Map<String, String> params = RequestParams.buildListIdParams(uid, listId);
        ApiService service = ApiClient.createService(ApiService.class);
        params = SignUtil2.signParams(context, params);
        // Leaving a list goes to unsubscribeMarkList with the uid and listId map from
        // buildListIdParams.
        service.unsubscribeMarkList(params).enqueue(callback);
    }

    @Override
    public void deleteList(Context context, String uid, String listId, ResponseCallback<BaseEntity> callback) {
        Map<String, String> params = RequestParams.buildListQueryParams(uid, listId);
        ApiService service = ApiClient.createService(ApiService.class);
        params = SignUtil2.signParams(context, params);
        service.deleteMarkList(params).enqueue(callback);
    }

    @Override
    public void updateListType(Context context, String openid, String listId, int type, ResponseCallback<BaseEntity> callback) {
        Map<String, String> params = RequestParams.buildListSwitchParams(openid, listId, type);
        ApiService service = ApiClient.createService(ApiService.class);
        params = SignUtil2.signParams(context, params);
        // The type chosen by the caller is sent through setMarkListPushSwitch, using the map built
        // by buildListSwitchParams.
        service.setMarkListPushSwitch(params).enqueue(callback);
    }
}
