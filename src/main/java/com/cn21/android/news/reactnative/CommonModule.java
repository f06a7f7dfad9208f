/*
 * Lets React Native scripts drive native screens and app state: closing the current activity, a
 * shared loading dialog, K-coin recharge, payment-method and purchase dialogs, bus events for
 * follow, tab, selection, delete and update actions, and reading and writing user info and
 * preferences. Most UI methods do nothing when getCurrentActivity() is null, and several cast it
 * to PayBaseActivity or RNUserInfoDetailActivity. The last purchase dialog is kept in a field so a
 * later call with a discount can update it. A successful subscription emits purchaseCircleSuccess
 * or purchaseListingSuccess back to JavaScript.
 */
package com.cn21.android.news.reactnative;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.base.PayBaseActivity;
import com.cn21.android.news.dialog.ChoosePayMethodDialog;
import com.cn21.android.news.dialog.KCoinRechargeDialog;
import com.cn21.android.news.dialog.KCoinPayDialog;
import com.cn21.android.news.flowcon.FlowConManager;
import com.cn21.android.news.manage.ScoreManager;
import com.cn21.android.news.markapi.MarkApiImpl;
import com.cn21.android.news.material.events.BusProvider;
import com.cn21.android.news.material.events.DeleteMarkListEvent;
import com.cn21.android.news.material.events.HomeEvent;
import com.cn21.android.news.material.events.MainTabEvent;
import com.cn21.android.news.material.events.PayBackEvent;
import com.cn21.android.news.material.events.UpdateMarkListEvent;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.model.KCoinEntity;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.net.api.ResponseCallback;
import com.cn21.android.news.ui.mine.RNUserInfoDetailActivity;
import com.cn21.android.news.utils.ActionConstants;
import com.cn21.android.news.utils.LoginManager;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.PrefsHelper;
import com.cn21.android.news.utils.PushOpenIdHelper;
import com.cn21.android.news.utils.UserInfoUtil;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class CommonModule extends ReactContextBaseJavaModule {

    /**
     * Single dialog shared by showLoadingProgress and dismissLoadingProgress; each show replaces
     * it with a new instance.
     */
    protected ProgressDialog progressDialog;
    /**
     * Last purchase dialog created by showPurchaseBottomDialog; kept so a follow-up call with a
     * non-zero discount updates it instead of opening another.
     */
    protected KCoinPayDialog mPayBottomDialog;
    /**
     * Used from async callbacks for toasts, the network check and emitting JavaScript events,
     * where no activity is needed.
     */
    private ReactApplicationContext mContext;

    public CommonModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    @Override
    public String getName() {
        // Scripts reach these methods under this name, so changing the string breaks every call
        // from JavaScript.
        return "CommonModule";
    }

    @ReactMethod
    public void goBack() {
        // finish comes before overridePendingTransition so the closing activity uses the
        // slide-right exit animation instead of the default one.
        if (getCurrentActivity() != null) {
            getCurrentActivity().finish();
            getCurrentActivity().overridePendingTransition(R.anim.activity_notmove, R.anim.push_right_out);
        }
    }

    @ReactMethod
    public void showRNLoadingProgress(String msg) {
        showLoadingProgress(msg);
    }

    @ReactMethod
    public void dismissRNLoadingProgress() {
        dismissLoadingProgress();
    }

    /*
    K币底部弹窗
     */
    @ReactMethod
    public void showPayKcoinBottomDialog() {
        // The cast assumes the host is a PayBaseActivity; its fragment manager shows the dialog,
        // and the pay click hands the chosen item to that activity's doPayResponse.
        if (getCurrentActivity() != null) {
            FragmentManager fragmentManager = ((PayBaseActivity) getCurrentActivity()).getSupportFragmentManager();
            KCoinRechargeDialog mKCoinDialog = new KCoinRechargeDialog();
            mKCoinDialog.show(fragmentManager, "payDetail");
            mKCoinDialog.setListener(new KCoinRechargeDialog.KCoinRechargeListener() {
                @Override
                public void setOnPayClick(KCoinEntity.KCoinBean item) {
                    ((PayBaseActivity) getCurrentActivity()).doPayResponse(getCurrentActivity(), item);
                }

                // Selecting an item alone does nothing; only the pay button acts.
                @Override
                public void setOnItemClick(KCoinEntity.KCoinBean bean) {

                }
            });
        }
    }

    /**
     * 选择支付方式底部弹窗
     *
     * @param price
     */
    @ReactMethod
    public void showChoosePayMethodDialog(String price, Promise pro) {
        // The promise is resolved only from these three callbacks, with 1 for monthly, 2 for
        // yearly and 0 for free, each after the dialog has been dismissed.
        ChoosePayMethodDialog dialog = new ChoosePayMethodDialog(getCurrentActivity(), price);
        dialog.setListener(new ChoosePayMethodDialog.OnPayMethodClickListener() {
            @Override
            public void setOnMonthClick() {
                dialog.dismissDialog();
                pro.resolve(1);
            }

            @Override
            public void setOnYearClick() {
                dialog.dismissDialog();
                pro.resolve(2);
            }

            @Override
            public void setOnFreeClick() {
                dialog.dismissDialog();
                pro.resolve(0);
            }
        });
    }

    /**
     * 圈子是否开启优惠底部弹窗
     *
     * @param listId
     * @param listType
     * @param listTitle
     * @param type
     * @param price
     * @param cardId
     * @param discount
     * @param payResult
     */
    @ReactMethod
    public void showPurchaseBottomDialog(final String listId, final String listType, String listTitle,
                                         String type, String price, String cardId, String discount, String payResult) {
        //不需要支付，直接返回成功
        if (Integer.parseInt(payResult) == 0) {
            // payResult, discount, listType and price arrive as strings and go through
            // Integer.parseInt, so a non-numeric value throws NumberFormatException. When
            // payResult is "0" no dialog opens, and the cardId and discount go straight to
            // payBack2 listeners as a success.
            PayBackEvent event = new PayBackEvent();
            event.isSuccess = true;
            event.cardId = cardId;
            event.discount = Integer.parseInt(discount);
            BusProvider.payBack2(event);
        } else {
            // Both branches below need a PayBaseActivity host for its fragment manager.
            if (getCurrentActivity() != null) {
                FragmentManager manager = ((PayBaseActivity) getCurrentActivity()).getSupportFragmentManager();
                if (manager != null) {
                    // Reuse path: with an existing dialog and, for example, discount "20", the
                    // dialog gets applyDiscount(20) and a new listener passes "20" on to
                    // subscribeCircle. A zero discount, or no earlier dialog, builds a new dialog
                    // instead.
                    if (mPayBottomDialog != null && Integer.parseInt(discount) != 0) {
                        //已创建，修改价格弹窗
                        getCurrentActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Posted to the UI thread because React methods run on the
                                // native-modules thread, not the main thread, and this changes a
                                // visible dialog.
                                mPayBottomDialog.applyDiscount(Integer.parseInt(discount));
                                mPayBottomDialog.setListener(new KCoinPayDialog.OnPayClickListener() {
                                    @Override
                                    public void setOnPayClick(boolean isBalancePay) {
                                        //true-K币支付，否则直接订阅
                                        if (isBalancePay) {
                                            showPayKcoinBottomDialog();
                                        } else {
                                            subscribeCircle(mContext, UserInfoUtil.getOpenId(), listId, listType,
                                                    cardId, discount, mPayBottomDialog);
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        // The new dialog replaces the field, and its last argument is fixed at 1.
                        // Its listener subscribes with discount "0" because no discount has been
                        // applied to a fresh dialog.
                        mPayBottomDialog = new KCoinPayDialog(listId, Integer.parseInt(listType),
                                type, listTitle, Integer.parseInt(price), 1);
                        mPayBottomDialog.show(manager, "payDetail");
                        mPayBottomDialog.setListener(new KCoinPayDialog.OnPayClickListener() {
                            @Override
                            public void setOnPayClick(boolean isBalancePay) {
                                //true-K币支付，否则直接订阅
                                if (isBalancePay) {
                                    showPayKcoinBottomDialog();
                                } else {
                                    subscribeCircle(mContext, UserInfoUtil.getOpenId(), listId, listType,
                                            cardId, "0", mPayBottomDialog);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    // 发送关注事件，并通知刷新主页
    @ReactMethod
    public void sendConcernEvent(String listId, int listType) {
        if (getCurrentActivity() != null) {
            try {
                // getPageFlag comes from the PayBaseActivity host. Any exception here, including a
                // failed cast, is printed and swallowed, so the call from JavaScript still returns
                // normally.
                BusProvider.follow(true, listId, listType, ((PayBaseActivity)getCurrentActivity()).getPageFlag());
                AppApplication.instance.getEventSender().sendEvent("refreshHomeFromNet", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 主页切换
    @ReactMethod
    public void postMainTabEvent(int index) {
        // The index is passed through unchecked; bus listeners decide what each value means.
        MainTabEvent event = new MainTabEvent();
        event.tab = index;
        BusProvider.postMainTabEvent(event);
    }

    // RN 选择圈子
    @ReactMethod
    public void sendChooseMarkEvent(String topicType, String id, int index, String logo_src) {
        BusProvider.chooseMarkEvent(topicType, id, index, logo_src);
    }

    // RN 文章选择
    @ReactMethod
    public void sendChooseArticleEvent(String articleId, String articleJson) {
        BusProvider.chooseArticleEvent(articleId, articleJson);
    }

    @ReactMethod
    public void sendDeleteCircleEvent(ReadableMap readableMap) {
        // Creators get a delete event and other users an unsubscribe update. A null map skips
        // both, but the home refresh below is still posted.
        if (readableMap != null) {
            if (readableMap.getBoolean("isCreator")) {
                DeleteMarkListEvent event = new DeleteMarkListEvent();
                event.isSuccess = true;
                event.isCreator = true;
                BusProvider.postDeleteMarkListEvent(event);
            } else {
                UpdateMarkListEvent event = new UpdateMarkListEvent();
                event.isSuccess = true;
                event.isSubscribe = false;//取消订阅
                BusProvider.postUpdateMarkListEvent(event);
            }
        }
        //通知主页刷新数据
        HomeEvent event = new HomeEvent();
        event.isNeedToReloadUpdate = true;
        BusProvider.postHomeEvent(event);
    }

    //同步圈子信息更新
    @ReactMethod
    public void sendUpdateCircleInfoEvent() {
        // Only isSuccess is set on this update, unlike the delete and subscribe paths, which also
        // set isSubscribe.
        UpdateMarkListEvent event = new UpdateMarkListEvent();
        event.isSuccess = true;
        BusProvider.postUpdateMarkListEvent(event);
        //通知主页刷新数据
        HomeEvent event2 = new HomeEvent();
        event2.isNeedToReloadUpdate = true;
        BusProvider.postHomeEvent(event2);
    }

    @ReactMethod
    public void getUserInfoFromCache(Promise promise) {
        // The bridge receives whatever UserInfoUtil.getUserInfo returns; no fields are picked or
        // converted here.
        promise.resolve(UserInfoUtil.getUserInfo());
    }

    // RN 保存信息
    @ReactMethod
    public void saveUserInfoFromRN(ReadableMap readableMap) {
        try {
            // A map with openid is treated as a full profile, and every field present in it is
            // saved. Without openid, only the first key found in the order sex, nickName,
            // signature, job, occupation, age is saved, so {sex:"1", job:"x"} stores only the sex.
            if (readableMap.hasKey("openid")) {
                if (readableMap.hasKey("phone")) {
                    UserInfoUtil.saveUserMobile(readableMap.getString("phone"));
                }
                if (readableMap.hasKey("nickName")) {
                    UserInfoUtil.saveUserNickName(readableMap.getString("nickName"));
                }
                if (readableMap.hasKey("iconUrl")) {
                    UserInfoUtil.saveUserIconUrl(readableMap.getString("iconUrl"));
                }

                if (readableMap.hasKey("identityStatus")) {
                    UserInfoUtil.saveIdentityStatus(readableMap.getInt("identityStatus"));
                }

                if (readableMap.hasKey("kcoin")) {
                    UserInfoUtil.saveKcoin(readableMap.getInt("kcoin"));
                }

                if (readableMap.hasKey("fansCount")) {
                    UserInfoUtil.saveMyFansNum(readableMap.getInt("fansCount"));
                }

                if (readableMap.hasKey("profit")) {
                    UserInfoUtil.saveRevenue(readableMap.getInt("profit"));
                }

                if (readableMap.hasKey("totalCredit")) {
                    UserInfoUtil.saveUserTotalCredit(readableMap.getInt("totalCredit"));
                }

                if (readableMap.hasKey("identityStatus")) {
                    UserInfoUtil.saveIdentityStatus(readableMap.getInt("identityStatus"));
                }
            } else if (readableMap.hasKey("sex")) {
                // sex arrives as a string and is parsed, while the numeric fields of a full
                // profile are read with getInt.
                UserInfoUtil.saveUserSex(Integer.parseInt(readableMap.getString("sex")));
            } else if (readableMap.hasKey("nickName")) {
                UserInfoUtil.saveUserNickName(readableMap.getString("nickName"));
            } else if (readableMap.hasKey("signature")) {
                UserInfoUtil.saveUserSign(readableMap.getString("signature"));
            } else if (readableMap.hasKey("job")) {
                UserInfoUtil.saveUserJob(readableMap.getString("job"));
            } else if (readableMap.hasKey("occupation")) {
                UserInfoUtil.saveUserOccupation(readableMap.getString("occupation"));
            } else if (readableMap.hasKey("age")) {
                UserInfoUtil.saveUserAge(readableMap.getString("age"));
            }
        } catch (Exception e) {
            // Any exception, such as a type mismatch, is printed and ends the method, so fields
            // after the failing one are not saved.
            e.printStackTrace();
        }
    }

    // APP选取头像
    @ReactMethod
    public void getAvatarFromNative() {
        // Only works when the host is RNUserInfoDetailActivity; any other host makes the cast
        // throw, and the exception is printed and ignored.
        if (getCurrentActivity() != null) {
            try {
                ((RNUserInfoDetailActivity) getCurrentActivity()).pickAvatar(getCurrentActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //从缓存中取值
    @ReactMethod
    public void getDataFromNativeCache(String keyString, String valueType, Promise promise) {
        //三个传递的参数，第一个表示键，第二个表示值的类型，用来区分调用getString还是getInt等
        //最后一个是传递的Promise
        if ("boolean".equals(valueType)) {
            // A missing key resolves to the default given here, so JavaScript cannot tell an
            // absent key from a stored default.
            promise.resolve(PrefsHelper.getBoolean(keyString, false));
        } else if ("int".equals(valueType)) {
            promise.resolve(PrefsHelper.getInt(keyString, 0));
        } else if ("long".equals(valueType)) {
            // Converted to double because the bridge has no long type; values beyond 2^53 lose
            // precision.
            promise.resolve((double) PrefsHelper.getLong(keyString, 0L));
        } else {
            //default是String类型
            promise.resolve(PrefsHelper.getString(keyString, ""));
        }
    }

    //保存值到缓存
    @ReactMethod
    public void saveDataToNativeCache(ReadableMap readableMap, String valueType) {
        //key和value是一个键值对
        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        //逐个取出
        while (iterator.hasNextKey()) {
            // One valueType applies to every key in the map. int and long values are read with
            // getString and parsed, so {"count":"5"} with "int" stores 5. A non-numeric string
            // throws NumberFormatException and stops the loop, leaving earlier keys already saved.
            String key = iterator.nextKey();
            Log.i("ReactMethod", "saveDataToNativeCache: " + key);
            if ("boolean".equals(valueType)) {
                PrefsHelper.putBoolean2(key, readableMap.getBoolean(key));
            } else if ("int".equals(valueType)) {
                PrefsHelper.putInt2(key, Integer.parseInt(readableMap.getString(key)));
            } else if ("long".equals(valueType)) {
                PrefsHelper.putLong2(key, Long.parseLong(readableMap.getString(key)));
            } else {
                //default是String类型
                PrefsHelper.putString2(key, readableMap.getString(key));
            }
        }
    }

    /**
     * Logs the user out. It shows the loading dialog, cancels the notification, resets login state
     * and reports the logout for push. It then clears stored user info on a background thread and,
     * back on the main thread, stops FlowCon, hides the dialog and resolves the promise with true.
     * It has no ReactMethod annotation, so scripts cannot call it directly.
     */
    public void onPositiveClick(final Promise promise) {
        //showProgressDialog，展示加载框防止用户误操作
        showLoadingProgress("");

        if (getCurrentActivity() != null) {
            NotificationManager notificationManager = (NotificationManager) getCurrentActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // The notification cancelled is the one whose id is the app_name string resource
                // id.
                notificationManager.cancel(R.string.app_name);
            }
        }

        LoginManager.notifyLoginReset();
        ApiService service = ApiClient.createService(ApiService.class);
        PushOpenIdHelper.submitPushOpenId(getCurrentActivity(), PushOpenIdHelper.LoginAction.LOG_OUT, 3275649L, PushOpenIdHelper.getSubscribeState(getCurrentActivity(), 3275649L), service);

        new AsyncTask<Void, Void, Void>() {

            // Clears preferences-backed login and user state off the main thread; the guest openid
            // is written after clearAllUserInfo.
            @Override
            protected Void doInBackground(Void... params) {
                // 标记“退出登录”
                ScoreManager.setUserFlag(ActionConstants.LOGIN_FLAG, false);
                // 记录退出前的登录类型
                LoginManager.markOtherLoginRecord(UserInfoUtil.getUserLoginedType());
                LoginManager.setLoginEnabled(false);
                UserInfoUtil.clearAllUserInfo();
                UserInfoUtil.saveOpenId(UserInfoUtil.getGuestOpenId());
                return null;
            }

            // Runs on the main thread. The dialog is dismissed only while the activity is alive,
            // but the promise resolves either way.
            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                FlowConManager.getInstance().stopFlowCon();
                FlowConManager.getInstance().setToastShown(false);

                if (getCurrentActivity() != null && !getCurrentActivity().isFinishing())
                    dismissLoadingProgress();

                promise.resolve(true);
            }

        }.execute();
    }

    public void showLoadingProgress(String msg) {
        // Each call creates a new dialog and overwrites the field; a dialog still showing is
        // dismissed first.
        if (getCurrentActivity() == null) {
            // Without an activity no dialog can be built, so the call does nothing and the field
            // keeps its previous dialog.
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(getCurrentActivity());

        // A null or empty message falls back to the common_waiting string.
        if (!TextUtils.isEmpty(msg)) {
            progressDialog.setMessage(msg);
        } else {
            progressDialog.setMessage(getCurrentActivity().getResources().getString(R.string.common_waiting));
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Cancelable, so the user can back out of the wait; a later dismissLoadingProgress then
        // finds it not showing and does nothing.
        progressDialog.setCancelable(true);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    /**
     * 取消等待
     */
    public void dismissLoadingProgress() {
        // Skipped when there is no activity or it is finishing. The field is not cleared either
        // way, so the next show replaces the dialog.
        if (getCurrentActivity() == null || getCurrentActivity().isFinishing()) {
            return;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 订阅圈子
     *
     * @param openId
     * @param listId
     * @param listType
     */
    private void subscribeCircle(Context context, String openId, final String listId, final String listType,
                                 String itemId, final String discount, final KCoinPayDialog dialog) {
        // Without a network connection only a toast is shown; the pay dialog stays open and no
        // event is posted.
        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            Toast.makeText(mContext, mContext.getString(R.string.net_not_available), Toast.LENGTH_SHORT).show();
        } else {
            //调用接口订阅圈子
            new MarkApiImpl().subscribeList(context, openId, listId, itemId, new ResponseCallback<BaseEntity>() {
                @Override
                public void onResponse(BaseEntity response) {
                    dialog.dismiss();
                    // A non-null response with a non-zero ret shows the server's msg. A null
                    // response, or ret 0, is treated as success.
                    if (response != null && response.ret != 0) {
                        Toast.makeText(mContext, response.msg, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.subscription_successful), Toast.LENGTH_SHORT).show();
                        //订阅圈子，我的订阅列表需要刷新
                        UpdateMarkListEvent event = new UpdateMarkListEvent();
                        event.isSuccess = true;
                        event.isSubscribe = true;
                        // The discount is parsed here, so "20" gives 20 on the event. The reuse
                        // path passes the caller's discount, and the new-dialog path passes "0".
                        event.discount = Integer.parseInt(discount);
                        BusProvider.postUpdateMarkListEvent(event);
                        //刷新主页数据
                        HomeEvent event2 = new HomeEvent();
                        event2.isNeedToReloadUpdate = true;
                        event2.isNeedToReloadFollow = true;
                        BusProvider.postHomeEvent(event2);

                        if (("1").equals(listType)) {
                            //通知前端界面购买成功,1是圈子，其他是listing
                            mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("purchaseCircleSuccess", null);
                        } else {
                            mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("purchaseListingSuccess", null);
                        }
                    }
                }

                @Override
                public void onFailure() {
                    // On failure the dialog is dismissed and an update is posted with both
                    // isSuccess and isSubscribe false.
                    dialog.dismiss();
                    Toast.makeText(mContext, mContext.getString(R.string.subscription_failded), Toast.LENGTH_SHORT).show();
                    UpdateMarkListEvent event = new UpdateMarkListEvent();
                    event.isSuccess = false;
                    event.isSubscribe = false;//取消订阅
                    BusProvider.postUpdateMarkListEvent(event);
                }
            });
        }
    }
}
