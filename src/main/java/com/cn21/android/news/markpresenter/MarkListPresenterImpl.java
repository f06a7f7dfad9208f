/*
 * Runs mark-list actions for a screen. Each action method first checks the network with the stored
 * Context, then calls MarkApi and, in an anonymous ResponseCallback, turns the server's BaseEntity
 * into a message on the StartAdCallback view plus bus events and event-sender events that ask
 * other parts of the app to reload. A null response is ignored, a non-zero ret shows the server's
 * msg, and ret 0 counts as success. The Context passed into each method only goes to MarkApi for
 * signing. loadListAd bypasses MarkApi, talks to ApiService directly and caches the last ad per
 * list in preferences.
 */
package com.cn21.android.news.markpresenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.base.PayBaseActivity;
import com.cn21.android.news.markapi.MarkApi;
import com.cn21.android.news.markapi.MarkApiImpl;
import com.cn21.android.news.ad.callback.StartAdCallback;
import com.cn21.android.news.material.events.BusProvider;
import com.cn21.android.news.material.events.DeleteMarkListEvent;
import com.cn21.android.news.material.events.HomeEvent;
import com.cn21.android.news.material.events.UpdateMarkListEvent;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.model.StartAdEntity;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.net.api.ResponseCallback;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.PrefsHelper;
import com.cn21.android.news.utils.SignUtil2;
import com.cn21.android.news.utils.UserInfoUtil;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class MarkListPresenterImpl implements MarkListPresenter {
    /**
     * Set once in the constructor and used for strings, network checks and casts in callbacks:
     * loadListAd casts it to Activity, and the changeMarkBg path casts it to PayBaseActivity
     * inside a try.
     */
    private Context context;
    /**
     * Receives every user-facing message, plus the results of onListTypeUpdated and showListAd.
     */
    private StartAdCallback view;
    /**
     * Created in the constructor as MarkApiImpl; every action except loadListAd goes through it.
     */
    private MarkApi api;

    public MarkListPresenterImpl(Context context, StartAdCallback view) {
        this.context = context;
        this.view = view;
        api = new MarkApiImpl();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void updateMarkList(final Context context, String openid, final String listId, final String listName,
                               final String listProfile, final String cover, int hasQR, final int canBeEditor,
                               final int type, int pushSwitch) {
        // The check uses the stored context field, not the parameter. When offline, a message is
        // shown and no request or event is sent.
        if (!NetworkUtil.isNetworkAvailable(this.context)) {
            view.showMessage(this.context.getString(R.string.net_not_available));
            return;
        }

        // The parameter context goes to the API for signing. hasQR and pushSwitch are only
        // forwarded, while listId, cover and type are captured for the success branch.
        api.updateMarkList(context, openid, listId, listName, listProfile, cover, hasQR, canBeEditor, type, pushSwitch, new ResponseCallback<BaseEntity>() {
            @Override
            public void onResponse(BaseEntity resp) {
                handleResponse(resp);
            }

            public void handleResponse(BaseEntity baseEntity) {
                // A null response shows nothing and posts no events.
                if (baseEntity != null) {
                    if (baseEntity.ret != 0) {
                        // Unlike the other actions, an error with an empty msg still shows the
                        // update_circle_failed string.
                        view.showMessage(!TextUtils.isEmpty(baseEntity.msg) ? baseEntity.msg : MarkListPresenterImpl.this.context.getString(R.string.update_circle_failed));
                    } else {
                        view.showMessage(MarkListPresenterImpl.this.context.getString(R.string.update_circle_success));
                        // Success posts UpdateMarkListEvent with isSuccess true, then a HomeEvent
                        // asking for both update and follow data to reload.
                        UpdateMarkListEvent event = new UpdateMarkListEvent();
                        event.isSuccess = true;
                        BusProvider.postUpdateMarkListEvent(event);
                        HomeEvent homeEvent = new HomeEvent();
                        homeEvent.isNeedToReloadUpdate = true;
                        homeEvent.isNeedToReloadFollow = true;
                        BusProvider.postHomeEvent(homeEvent);

                        //有新背景图时发送changeMarkBg事件
                        if (!TextUtils.isEmpty(cover)) {
                            // The map carries listId, the cover as newBgImg and type as listType.
                            // For example, listId "a1", cover "x.jpg" and type 1 give {listId: a1,
                            // newBgImg: x.jpg, listType: 1}.
                            WritableMap params = Arguments.createMap();
                            params.putString("listId", listId);
                            params.putString("newBgImg", cover);
                            params.putInt("listType", type);
                            // The context is cast to PayBaseActivity to reach AppApplication. Any
                            // failure here is only logged, after the message and bus events have
                            // already gone out.
                            try {
                                ((AppApplication) ((PayBaseActivity) MarkListPresenterImpl.this.context).getApplication()).getEventSender().sendEvent("changeMarkBg", params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure() {
                // A transport failure posts UpdateMarkListEvent with isSuccess false; no HomeEvent
                // and no changeMarkBg event are sent.
                view.showMessage(MarkListPresenterImpl.this.context.getString(R.string.update_circle_failed));
                UpdateMarkListEvent event = new UpdateMarkListEvent();
                event.isSuccess = false;
                BusProvider.postUpdateMarkListEvent(event);
            }
        });
    }

    @Override
    public void subscribeList(Context context, String uid, String listId, String cardId, int discount) {
        if (!NetworkUtil.isNetworkAvailable(this.context)) {
            view.showMessage(this.context.getString(R.string.net_not_available));
            return;
        }

        // discount is not sent to the server; it is captured only to be copied onto the success
        // event.
        api.subscribeList(context, uid, listId, cardId, new ResponseCallback<BaseEntity>() {
            @Override
            public void onResponse(BaseEntity resp) {
                handleResponse(resp);
            }

            public void handleResponse(BaseEntity baseEntity) {
                if (baseEntity != null) {
                    if (baseEntity.ret != 0) {
                        // An error with an empty msg is silent: no message and no event.
                        if (!TextUtils.isEmpty(baseEntity.msg)) {
                            view.showMessage(baseEntity.msg);
                        }
                    } else {
                        view.showMessage(MarkListPresenterImpl.this.context.getString(R.string.subscription_successful));
                        UpdateMarkListEvent event = new UpdateMarkListEvent();
                        event.isSuccess = true;
                        event.isSubscribe = true;
                        // This event differs from the one sent after an edit by isSubscribe true
                        // and the caller's discount.
                        event.discount = discount;
                        BusProvider.postUpdateMarkListEvent(event);
                        HomeEvent homeEvent = new HomeEvent();
                        homeEvent.isNeedToReloadUpdate = true;
                        homeEvent.isNeedToReloadFollow = true;
                        BusProvider.postHomeEvent(homeEvent);

                        // Here the application comes from AppApplication.instance, not from the
                        // context. Subscribing asks only home to refresh from the network.
                        AppApplication application = AppApplication.instance;
                        application.getEventSender().sendEvent("refreshHomeFromNet", null);
                    }
                }
            }

            @Override
            public void onFailure() {
                // Failure sets isSubscribe false as well as isSuccess false, and posts no
                // HomeEvent.
                view.showMessage(MarkListPresenterImpl.this.context.getString(R.string.subscription_failded));
                UpdateMarkListEvent event = new UpdateMarkListEvent();
                event.isSuccess = false;
                event.isSubscribe = false;
                BusProvider.postUpdateMarkListEvent(event);
            }
        });
    }

    @Override
    public void quitList(Context context, String uid, String listId, final int type) {
        if (!NetworkUtil.isNetworkAvailable(this.context)) {
            view.showMessage(this.context.getString(R.string.net_not_available));
            return;
        }

        api.quitList(context, uid, listId, new ResponseCallback<BaseEntity>() {
            @Override
            public void onResponse(BaseEntity resp) {
                handleResponse(resp);
            }

            public void handleResponse(BaseEntity baseEntity) {
                if (baseEntity != null) {
                    if (baseEntity.ret != 0) {
                        if (!TextUtils.isEmpty(baseEntity.msg)) {
                            view.showMessage(baseEntity.msg);
                        }
                    } else {
                        // type only picks the message: 0 uses the list strings, 1 uses the circle
                        // strings, and any other value shows nothing, yet the events below are
                        // still posted.
                        if (type == 0) {    //如果是栏目
                            view.showMessage(MarkListPresenterImpl.this.context.getString(R.string.quit_list_success));
                        } else if (1 == type) {            //如果是圈子
                            view.showMessage(MarkListPresenterImpl.this.context.getString(R.string.quit_circle_success));
                        }
                        // Quitting posts the same DeleteMarkListEvent type as deleting, with no
                        // field telling the two apart.
                        DeleteMarkListEvent event = new DeleteMarkListEvent();
                        event.isSuccess = true;
                        BusProvider.postDeleteMarkListEvent(event);
                        HomeEvent homeEvent = new HomeEvent();
                        homeEvent.isNeedToReloadUpdate = true;
                        homeEvent.isNeedToReloadFollow = true;
                        BusProvider.postHomeEvent(homeEvent);

                        // Unlike subscribing, quitting sends both refreshHomeFromNet and
                        // refreshMineFromNet.
                        AppApplication application = AppApplication.instance;
                        application.getEventSender().sendEvent("refreshHomeFromNet", null);
                        application.getEventSender().sendEvent("refreshMineFromNet", null);
                    }
                }
            }

            @Override
            public void onFailure() {
                // As on success, a type other than 0 or 1 shows no message, while the failure
                // event is posted either way.
                if (type == 0) {    //如果是栏目
                    view.showMessage(MarkListPresenterImpl.this.context.getString(R.string.quit_list_failed));
                } else if (1 == type) {            //如果是圈子
                    view.showMessage(MarkListPresenterImpl.this.context.getString(R.string.quit_circle_failed));
                }
                DeleteMarkListEvent event = new DeleteMarkListEvent();
                event.isSuccess = false;
                BusProvider.postDeleteMarkListEvent(event);
            }
        });
    }

    @Override
    public void deleteList(Context context, String uid, String listId, final int type) {
        if (!NetworkUtil.isNetworkAvailable(this.context)) {
            view.showMessage(this.context.getString(R.string.net_not_available));
            return;
        }

        // Deleting mirrors quitList step for step and differs only in the endpoint and the message
        // strings.
        api.deleteList(context, uid, listId, new ResponseCallback<BaseEntity>() {
            @Override
            public void onResponse(BaseEntity resp) {
                handleResponse(resp);
            }

            public void handleResponse(BaseEntity baseEntity) {
                if (baseEntity != null) {
                    if (baseEntity.ret != 0) {
                        if (!TextUtils.isEmpty(baseEntity.msg)) {
                            view.showMessage(baseEntity.msg);
                        }
                    } else {
                        if (type == 0) {    //如果是栏目
                            view.showMessage(MarkListPresenterImpl.this.context.getString(R.string.delete_list_success));
                        } else if (1 == type) {            //如果是圈子
                            view.showMessage(MarkListPresenterImpl.this.context.getString(R.string.delete_circle_success));
                        }
                        DeleteMarkListEvent event = new DeleteMarkListEvent();
                        event.isSuccess = true;
                        BusProvider.postDeleteMarkListEvent(event);
                        HomeEvent homeEvent = new HomeEvent();
                        homeEvent.isNeedToReloadUpdate = true;
                        homeEvent.isNeedToReloadFollow = true;
                        BusProvider.postHomeEvent(homeEvent);

                        AppApplication application = AppApplication.instance;
                        application.getEventSender().sendEvent("refreshHomeFromNet", null);
                        application.getEventSender().sendEvent("refreshMineFromNet", null);

                    }
                }
            }

            @Override
            public void onFailure() {
                if (type == 0) {    //如果是栏目
                    view.showMessage(MarkListPresenterImpl.this.context.getString(R.string.delete_list_failed));
                } else if (1 == type) {            //如果是圈子
                    view.showMessage(MarkListPresenterImpl.this.context.getString(R.string.delete_circle_failed));
                }
                DeleteMarkListEvent event = new DeleteMarkListEvent();
                event.isSuccess = false;
                BusProvider.postDeleteMarkListEvent(event);
            }
        });
    }

    @Override
    public void updateListType(Context context, String openid, String listId, final int type) {
        if (!NetworkUtil.isNetworkAvailable(this.context)) {
            view.showMessage(this.context.getString(R.string.net_not_available));
            return;
        }
        api.updateListType(context, openid, listId, type, new ResponseCallback<BaseEntity>() {
            @Override
            public void onResponse(BaseEntity resp) {
                handleResponse(resp);
            }

            // Only ret 0 reaches the view, through onListTypeUpdated with the type passed in
            // rather than one read from the response.
            public void handleResponse(BaseEntity baseEntity) {
                if (baseEntity != null) {
                    if (baseEntity.ret != 0) {
                        if (!TextUtils.isEmpty(baseEntity.msg)) {
                            view.showMessage(baseEntity.msg);
                        }
                    } else {
                        view.onListTypeUpdated(type);
                    }
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * 获取栏目的广告
     * @param listId 栏目id
     */
    @Override
    public void loadListAd(final String listId){

        // Built by hand rather than through RequestParams: openid comes from UserInfoUtil, type
        // and showPlace are fixed strings, and listId names the list whose ad is wanted.
        Map<String, String> m = new HashMap<>();
        m.put("openid", UserInfoUtil.getOpenId());
        m.put("type", "2");
        m.put("showPlace", "7");
        m.put("listId", listId);
        //给参数签名
        m = SignUtil2.signParams(context, m);

        // A fresh ApiService is created on each call, as in MarkApiImpl.
        ApiService service = ApiClient.createService(ApiService.class);
        service.getOperatingAd(m).enqueue(new ResponseCallback<StartAdEntity>() {
            @Override
            public void onResponse(StartAdEntity resp) {
                handleStartAd(resp);
            }

            public void handleStartAd(StartAdEntity startAd) {
                // The stored context is cast to Activity. If that Activity is finishing, the
                // response is dropped before any caching or view call.
                if(((Activity)MarkListPresenterImpl.this.context).isFinishing()) {
                    return;
                }
                // A null or unsuccessful ad leaves the cache unchanged and shows nothing.
                if(startAd != null && startAd.succeed()) {
                    // The cache key is per list, so listId "a1" reads and writes "markListAd_a1";
                    // an empty value means no ad is cached yet.
                    String oldAdJson = PrefsHelper.getString("markListAd_" + listId, "");
                    if (TextUtils.isEmpty(oldAdJson)) {
                        // For the first ad of this list, store the response as JSON and then show
                        // it.
                        PrefsHelper.putString2("markListAd_" + listId, new Gson().toJson(startAd));
                        view.showListAd(startAd, listId);
                    } else {
                        StartAdEntity oldStartAd = new Gson().fromJson(oldAdJson, StartAdEntity.class);
                        // A different id overwrites the cached JSON and shows the response. A
                        // matching id shows the deserialized cached copy and writes nothing.
                        if (oldStartAd.id != startAd.id) {
                            PrefsHelper.putString2("markListAd_" + listId, new Gson().toJson(startAd));
                            view.showListAd(startAd, listId);
                        }else{
                            view.showListAd(oldStartAd,listId);
                        }
                    }
                }
            }

            @Override
            public void onFailure() {
                if(((Activity)MarkListPresenterImpl.this.context).isFinishing()) {
                    return;
                }
            }
        });
    }

}
