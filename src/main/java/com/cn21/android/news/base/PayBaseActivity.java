/*
 * Base activity that styles the status bar, keeps a static list of live activities, polls the
 * login token, offers loading dialogs and toasts, and runs K-coin purchases. In a purchase,
 * doPayResponse either pays from revenue (payMethod 2) or calls getPayData. getPayData creates an
 * order, keeps the returned PaymentEntity and hands off to payMode, which starts Alipay or WeChat.
 * The Alipay result comes back through mHandler on the main thread, which reads the static amounts
 * that getPayData stored. Results go to the React layer as "payKCoinBack" events carrying
 * isPaySuccess 1 or 0.
 */
package com.cn21.android.news.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.material.events.BusProvider;
import com.cn21.android.news.material.view.MaterialProgressWheel;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.model.KCoinEntity;
import com.cn21.android.news.model.PaymentEntity;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.net.api.ResponseCallback;
import com.cn21.android.news.params.RequestParams;
import com.cn21.android.news.ui.main.PermissionActivity;
import com.cn21.android.news.ui.mine.SettingActivity;
import com.cn21.android.news.utils.DebugLog;
import com.cn21.android.news.utils.LoginManager;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.PayResult;
import com.cn21.android.news.utils.SignUtil2;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.utils.UserInfoUtil;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 *
 * <br/>
 * <b>功能：</b>Activity基类<br/>
 */

public class PayBaseActivity extends PermissionActivity {
    /**
     * Set in onCreate to the runtime subclass's simple name, so logs from these shared methods
     * carry the subclass name.
     */
    protected String TAG;

    protected Context mContext = null;

    protected ApiService mNewsApi;

    protected MaterialProgressWheel mLoadingView;

    protected TextView mLoadFailView;

    protected View mNoDataLayout;

    protected View mLoadingLayout;

    /**
     * A fresh random UUID for each instance, so each activity object gets a distinct flag from
     * getPageFlag.
     */
    public String PAGE_FLAG = UUID.randomUUID().toString();

    public static boolean isAuth = false;

    private IWXAPI wxApi;

    /**
     * Static and shared by every instance: onCreate adds the activity and onDestroy removes it, so
     * it holds activities created but not yet destroyed.
     */
    public static List<Activity> activities = new ArrayList<Activity>();

    private static final int SDK_PAY_FLAG = 1;
    /**
     * 60 * 1000 = 60000 ms between token checks.
     */
    private static final int DEFAULT_DELAY_MILLIS = 60 * 1000;   //60秒
    /**
     * Filled by getPayData's success callback and read by payMode; payMode dereferences it, so it
     * must be set first.
     */
    private PaymentEntity paymentEntity;
    /**
     * Static, so all activities share these amounts: getPayData writes them and the Alipay result
     * handler reads them, then zeroes them on success.
     */
    public static int kCoinAmount = 0;
    public static int moneyAmount = 0;
    /**
     * Kept so verifyToken can skip a check while the dialog is already on screen.
     */
    private AlertDialog mReLoginDialog;
    /**
     * Built during construction on the main thread, so posted runnables run on the main thread.
     */
    private Handler mVerifyTokenHandler = new Handler();
    /**
     * 定时调用获取token验证接口的任务
     */
    Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            // Each run checks the token and then reposts itself, so once posted it repeats every
            // 60 seconds until onDestroy removes it.
            DebugLog.debug(TAG, "启动获取toke验证接口的轮询");
            verifyToken();

            mVerifyTokenHandler.postDelayed(this, DEFAULT_DELAY_MILLIS);

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getClass() returns the concrete subclass, not PayBaseActivity.
        TAG = getClass().getSimpleName();
        mContext = this;
        activities.add(this);

        mNewsApi = ApiClient.createService(ApiService.class);
        // Any reflection failure inside processMIUI falls through to processFlyMe.
        processMIUI(true, this);
    }

    /**
     * Returns early when finishing, offline, logged out or while the relogin dialog shows;
     * otherwise sends a signed openId/token check. Only ret -1 opens the relogin dialog; other
     * results are logged or ignored.
     */
    private void verifyToken() {
        if (isFinishing()) {
            DebugLog.warn(TAG, "Activity is isFinishing，不验证token");
            return;
        }

        if (!NetworkUtil.isNetworkAvailable(this)) {
            return;
        }

        if (!LoginManager.isLoggedIn()) {
            DebugLog.warn(TAG, "账号未登录，不验证token");
            return;
        }

        if (mReLoginDialog != null && mReLoginDialog.isShowing()) {
            DebugLog.warn(TAG, "重新登录的对话框正在显示，不验证token");
            return;
        }

        String openId = UserInfoUtil.getOpenId();
        String kjToken = UserInfoUtil.getKjToken();
        // The token is masked in the log and only the openId is printed.
        DebugLog.debug(TAG, String.format("openid = %s,kjToken = %s", openId, "***"));
        Map<String, String> params = RequestParams.buildKjTokenParams(openId, kjToken);
        ApiService apiService = ApiClient.createService(ApiService.class);
        apiService.verifyToken(SignUtil2.sign(this, params)).enqueue(new ResponseCallback() {
            @Override
            public void onResponse(Object responseEntity) {
                checkTokenResult((BaseEntity) responseEntity);
            }

            public void checkTokenResult(BaseEntity baseEntity) {
                // A null response is ignored without prompting.
                if (baseEntity == null) {
                    return;
                }

                if (baseEntity.succeed()) {
                    DebugLog.info(TAG, "获取toke验证接口成功");
                } else if (-1 == baseEntity.ret) {
                    DebugLog.debug(TAG, String.format("获取toke验证接口失败，显示重新登录的提示对话框,ret = %s,msg = %s", baseEntity.ret, baseEntity.msg));
                    showReLoginDialog();
                }
            }

            @Override
            public void onFailure() {
                DebugLog.debug(TAG, "获取toke验证接口失败，不显示重新登录的提示对话框");
            }
        });
    }

    /**
     * Not cancelable, so only the button closes it; the button opens SettingActivity with isLogout
     * set to true.
     */
    private void showReLoginDialog() {
        if (isFinishing()) {
            DebugLog.warn(TAG, "Activity is isFinishing，不显示重新登录的提示对话框");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("账号登录");
        builder.setMessage("你的登录信息已过期，请重新登录");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                Intent intent = new Intent(PayBaseActivity.this, SettingActivity.class);
                intent.putExtra("isLogout", true);
                startActivity(intent);
            }
        });
        mReLoginDialog = builder.create();
        if (!isFinishing()) {
            mReLoginDialog.show();
        }
    }


    /**
     * OR sets the translucent-status bit and AND with its complement clears it; all other window
     * flags keep their values.
     */
    @TargetApi(19)
    protected void setTranslucentStatus(boolean on, Activity activity) {
        Window win = activity.getWindow();

        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Styles the status bar by API level. API 23+ gets a white bar with dark icons. API 21–22 goes
     * through reflection on the MIUI layout params and setExtraFlags. Below 21 the outer test
     * passes but the inner M check fails, so nothing changes.
     */
    @TargetApi(21)
    private void processMIUI(boolean on, Activity activity) {
        try {
            // True for SDK below 21 or above 22, so the reflective MIUI branch only runs on 21 and
            // 22.
            if (Build.VERSION.SDK_INT > 22 ||Build.VERSION.SDK_INT < 21){
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    Window window = getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    window.setStatusBarColor(getResources().getColor(
                            android.R.color.white));
                }
            }else{
                int value = 0;
                Window window = activity.getWindow();
                Class clazz = window.getClass();
                // Throws on devices without this class; the catch then tries the Meizu route.
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                int darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                // When on, the dark-mode flag is passed as both arguments; when off, 0 with the
                // flag.
                extraFlagField.invoke(window, on ? darkModeFlag : value, darkModeFlag);
                window.setStatusBarColor(getResources().getColor(
                        android.R.color.white));
            }
        } catch (Exception e) {
            // Always passes true, whatever value of on reached processMIUI.
            processFlyMe(true, this);
        }
    }

    /**
     * Reads the Meizu-specific LayoutParams fields by reflection, sets or clears the dark-icon bit
     * in meizuFlags and writes the attributes back. If the fields are absent, the catch applies
     * the standard light status bar on API 23+ only.
     */
    private void processFlyMe(boolean on, Activity activity) {
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The flag field is static, so no instance is passed.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (on) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                activity.getWindow().setAttributes(lp);

                activity.getWindow().setStatusBarColor(getResources().getColor(
                        android.R.color.white));
            }
        } catch (Exception e) {
            // On API 21–22 devices that lack both the MIUI and Meizu fields, neither branch
            // changes the bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(
                        android.R.color.white));
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    protected void initSystemBar(Activity activity) {
        // Only on API 19: a translucent status bar plus a white tint view painted beneath it.
        if (Build.VERSION.SDK_INT == 19) {
            setTranslucentStatus(true, activity);
            SystemBarTintManager tintManager = new SystemBarTintManager(activity);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setTintResource(R.color.white);
        }
    }

    public String getPageFlag() {
        return PAGE_FLAG;
    }

    /**
     * None of the four views is assigned here; a subclass must set them before calling, or this
     * throws NullPointerException.
     */
    @Deprecated
    public void showLoading() {
        mLoadingLayout.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadFailView.setVisibility(View.GONE);
        mNoDataLayout.setVisibility(View.GONE);
    }

    @Deprecated
    public void hideLoadLayout() {
        // Unlike showLoading, this leaves mNoDataLayout's visibility as it was.
        mLoadingLayout.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mLoadFailView.setVisibility(View.GONE);
    }

    protected ProgressDialog progressDialog;

    public void showLoadingProgress() {
        showLoadingProgress("");
    }

    public void showLoadingProgress(String msg) {
        // Any earlier dialog is dismissed first, so only one spinner shows at a time.
        dismissLoadingProgress();
        progressDialog = new ProgressDialog(this);
        // TextUtils.isEmpty also covers null, so null or "" falls back to the common_waiting
        // string.
        if (!TextUtils.isEmpty(msg))
            progressDialog.setMessage(msg);
        else
            progressDialog.setMessage(getResources().getString(R.string.common_waiting));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    public void dismissLoadingProgress() {
        // Skipped while finishing; a null or hidden dialog is also left alone.
        if(!isFinishing() && progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    public ApiService getmNewsApi() {
        return mNewsApi;
    }

    /**
     * activity is cast to PayBaseActivity, so it must be one. payMethod 2 spends revenue directly
     * through revenuePay with paymentMode 3; any other method goes through the order flow in
     * getPayData.
     */
    public void doPayResponse(Activity activity, final KCoinEntity.KCoinBean res) {
        if (res.payMethod == 2) {
            showLoadingProgress("");
            Map<String, String> params = new HashMap<>();
            params.put("openid", UserInfoUtil.getOpenId());
            params.put("goodsId", res.goodsId + "");
            params.put("quantity","1");
            params.put("paymentMode","3");
            ((PayBaseActivity)activity).getmNewsApi().revenuePay(SignUtil2.sign(activity, params)).enqueue(new ResponseCallback() {
                @Override
                public void onResponse(Object responseEntity) {
                    handlePayResult((BaseEntity) responseEntity);
                }

                @Override
                public void onFailure() {
                    dismissLoadingProgress();

                    // A network failure reports isPaySuccess 0 without a toast.
                    WritableMap map = Arguments.createMap();
                    map.putInt("isPaySuccess", 0);
                    ((AppApplication) activity.getApplication()).getReactEventModule().sendEvent("payKCoinBack", map);
                }

                public void handlePayResult(BaseEntity baseEntity) {
                    dismissLoadingProgress();

                    WritableMap map = Arguments.createMap();
                    if (baseEntity != null) {
                        if (baseEntity.succeed()) {
                            // Worked example: kcoin 100, res.kCoinAmount 50, revenue 300,
                            // res.moneyAmount 30 gives kcoin 150 and profit 270, and both are
                            // saved locally.
                            map.putInt("kcoin",UserInfoUtil.getKcoin()+res.kCoinAmount);
                            map.putInt("profit",UserInfoUtil.getRevenue()-res.moneyAmount);
                            UserInfoUtil.saveKcoinAndProfit(UserInfoUtil.getKcoin() + res.kCoinAmount, UserInfoUtil.getRevenue() - res.moneyAmount);
                            map.putInt("isPaySuccess", 1);
                        } else
                        {
                            ToastUtils.showShortToast(activity, baseEntity.msg);
                            map.putInt("isPaySuccess", 0);
                        }
                    } else {
                            // A null body shows a generic failure toast; a non-success body shows
                            // the server msg.
                            ToastUtils.showShortToast(activity, "支付失败");
                            map.putInt("isPaySuccess", 0);
                    }

                    BusProvider.purchaseKcoin(true,kCoinAmount);
                    ((AppApplication) activity.getApplication()).getReactEventModule().sendEvent("payKCoinBack", map);
                }

            });
        } else {
            ((PayBaseActivity)activity).getPayData(res.payMethod, res.goodsId + "",1, res.kCoinAmount, res.moneyAmount);
        }
    }

    /**
     * Stores the amounts in the statics for the later Alipay callback, then requests a signed
     * order. On success it keeps the entity and calls payMode; a non-success body toasts its msg.
     * A null body or network failure does nothing.
     */
    public void getPayData(final int payMethod, String goodsId, int quantity, int kCoinAmount, int moneyAmount) {
        PayBaseActivity.kCoinAmount = kCoinAmount;
        PayBaseActivity.moneyAmount = moneyAmount;
        Map<String, String> params = new HashMap<>();
        params.put("openid", UserInfoUtil.getOpenId());
        params.put("goodsId", goodsId);
        params.put("quantity", ""+quantity);
        params.put("paymentMode", "" + payMethod);
        getmNewsApi().createPayOrder(SignUtil2.sign(this, params)).enqueue(new ResponseCallback() {
            @Override
            public void onResponse(Object responseEntity) {
                handlePaymentEntity((PaymentEntity) responseEntity);
            }

            public void handlePaymentEntity(PaymentEntity paymentEntity) {
                if (paymentEntity != null) {
                    if (paymentEntity.succeed()) {
                        PayBaseActivity.this.paymentEntity = paymentEntity;
                        payMode(payMethod);
                    } else
                        showShortToast(paymentEntity.msg);
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }

    public void payMode(int payMethod) {
        try {
            // 0 selects Alipay; every other value, including unexpected ones, goes to WeChat.
            if (payMethod == 0) {
                // payV2 blocks until the payment UI ends, so it runs on a new thread; its result
                // map goes to mHandler as an SDK_PAY_FLAG message for main-thread handling.
                Runnable payRunnable = new Runnable() {  //这里注意要放在子线程

                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(PayBaseActivity.this);
                        Map<String, String> result = alipay.payV2(paymentEntity.orderString, true);

                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };
                // 必须异步调用
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            } else {
                wxApi = WXAPIFactory.createWXAPI(this, null);
                wxApi.registerApp("YOUR_WECHAT_APP_ID");
                // Every PayReq field is copied from the created order; no result is handled in
                // this method.
                PayReq req = new PayReq();
                req.appId = paymentEntity.appid;
                req.partnerId = paymentEntity.partnerid;
                req.prepayId = paymentEntity.prepayid;
                req.nonceStr = paymentEntity.noncestr;
                req.timeStamp = paymentEntity.timestamp;
                req.packageValue = paymentEntity.packageAlias;
                req.sign = paymentEntity.sign;
                wxApi.sendReq(req);
            }
        } catch (Exception e) {
            // Any exception is only printed, so no payKCoinBack event is sent for it.
            e.printStackTrace();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultStatus = payResult.getResultStatus();

                    WritableMap map = Arguments.createMap();
                    // Only resultStatus "9000" counts as success. Example: kcoin 100, kCoinAmount
                    // 50, revenue 300, moneyAmount 30 stores kcoin 150 and revenue 270, then
                    // zeroes both statics.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        map.putInt("kcoin", UserInfoUtil.getKcoin()+kCoinAmount);
                        UserInfoUtil.saveKcoin(UserInfoUtil.getKcoin() + kCoinAmount);
                        UserInfoUtil.saveRevenue(UserInfoUtil.getRevenue() - moneyAmount);
                        kCoinAmount = 0;
                        moneyAmount =0;
                        ToastUtils.showShortToast(PayBaseActivity.this, "支付成功");
                        map.putInt("isPaySuccess", 1);
                        BusProvider.purchaseKcoin(true, kCoinAmount);
                    } else {
                        ToastUtils.showShortToast(PayBaseActivity.this, "支付失败");
                        map.putInt("isPaySuccess", 0);
                    }
                    // Wrapped so an exception while sending the React event only prints and does
                    // not escape handleMessage.
                    try {
                        ((AppApplication) getApplication()).getReactEventModule().
                                sendEvent("payKCoinBack", map);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the token polling so the runnable no longer reposts itself after the activity
        // dies.
        mVerifyTokenHandler.removeCallbacks(mRunnable);
        // wxApi exists only after payMode took the WeChat branch.
        if(wxApi != null) {
            wxApi.unregisterApp();
        }

        // Keeps the shared list limited to live activities.
        activities.remove(this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 统一退出动画
     */
    public void finishActivity() {
        finish();
        // Set right after finish() so this exit animation replaces the default one.
        overridePendingTransition(R.anim.activity_notmove,
                R.anim.push_right_out);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same animated exit.
        finishActivity();
    }

    /**
     * 弹出网络不可用的Toast
     */
    public void showNetFailToast() {
        // Looks up the localized net_not_available text and shows it as a short toast.
        showShortToast(getResources().getString(R.string.net_not_available));
    }

    public void showLongToast(String info) {
        ToastUtils.showLongToast(this, info);
    }

    public void showShortToast(String info) {
        ToastUtils.showShortToast(this, info);
    }
}
