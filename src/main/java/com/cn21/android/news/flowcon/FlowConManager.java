/*
 * Manages a carrier gateway proxy for logged-in users on mobile data. A background check fetches a
 * token from the app server, may query orders through ICGProxyManager, then opens the SDK proxy
 * and builds a Proxy from the returned ProxyData. The shared fields proxyData, proxy and
 * proxyEnabled then drive three consumers: OkHttp clients get the proxy, requests and WebViews get
 * the extra user-agent text, and WebViews get the proxy host. A persisted enforcementClosed flag
 * turns nearly every method into a no-op. Outcomes that end the proxy post a toast through a
 * main-thread handler and clear the shared state.
 */
package com.cn21.android.news.flowcon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Response;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.manage.AppConfig;
import com.cn21.android.news.manage.AsyncExecutor;
import com.cn21.android.news.model.FlowConOrderEntity;
import com.cn21.android.news.model.FlowConTokenEntity;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.utils.GsonUtils;
import com.cn21.android.news.utils.ListUtils;
import com.cn21.android.news.utils.LoginManager;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.ParamSigner;
import com.cn21.android.news.utils.PrefsHelper;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.utils.DebugLog;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.flowcon.model.ProxyData;
import com.cn21.flowcon.sdk.ICGProxyException;
import com.cn21.flowcon.sdk.ICGProxyManager;
import com.cn21.msclib.Helper;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.HashMap;
import java.util.Map;

public class FlowConManager {

    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built
     * instance.
     */
    private static volatile FlowConManager instance = null;

    private ProxyData proxyData;
    private Proxy proxy;
    /**
     * Limits the number-mismatch toast to once until setToastShown(false) resets it; the
     * end-of-service toast ignores it.
     */
    private boolean toastShown = false;

    /**
     * Set by startFlowCon and by a successful generateUaProxy; cleared whenever proxy data is
     * dropped.
     */
    private boolean proxyEnabled;

    /**
     * When true, almost every public method returns early. Note that clearProxyData also returns
     * early, so closing enforcement does not clear the proxy already held.
     */
    private boolean enforcementClosed;

    /**
     * Bound to the main looper so that notices sent from the AsyncExecutor thread show their
     * toasts on the UI thread.
     */
    private Handler handler = new NoticeHandler(Looper.getMainLooper());

    private FlowConManager() {
        // Restores the switch saved by setEnforcementClosed so that it survives a restart.
        enforcementClosed = PrefsHelper.getBoolean("key_flow_con_switch", false);
    }

    public static FlowConManager getInstance() {
        if (instance == null) {
            synchronized (FlowConManager.class) {
                if (instance == null) {
                    instance = new FlowConManager();
                }
            }
        }
        return instance;
    }

    public void setEnforcementClosed(boolean enforcementClosed) {
        this.enforcementClosed = enforcementClosed;

        PrefsHelper.putBoolean("key_flow_con_switch", enforcementClosed);
    }

    /**
     * Reads the persisted preference rather than the field; the two match after any
     * setEnforcementClosed call.
     */
    public boolean isEnforcementClosed() {
        return PrefsHelper.getBoolean("key_flow_con_switch", false);
    }

    public void setToastShown(boolean toastShown) {
        this.toastShown = toastShown;
    }

    /**
     * Writes an empty string under the token key.
     */
    public void clearStoredToken(){
        PrefsHelper.putString("key_flow_con_token_entity", "");
    }

    /**
     * Must run before any other ICGProxyManager call. On Wi-Fi no check starts here; refreshProxy,
     * startFlowCon or a later call must trigger it.
     */
    public void init(Context context) {
        String appId = null;
        if(AppConfig.isTestEnv){
            appId = "YOUR_TEST_APP_ID";
        }else{
            appId = "YOUR_APP_ID";
        }
        String private_key = null;
        if(AppConfig.isTestEnv){
            private_key = "YOUR_TEST_APP_KEY";
        }else{
            private_key = new String(Helper.sa9c2d());
        }
        ICGProxyManager.getInstance().init(context, appId, private_key, 2, 0);

        if (!NetworkUtil.isWifi(context)) {
            checkTokenAndOpenProxy();
        }
    }

    /**
     * Returns at once, before starting the background work, if enforcement is closed or no
     * logged-in user with a mobile number exists.
     */
    public void checkTokenAndOpenProxy() {

        if (enforcementClosed) {
            return;
        }

        if (!LoginManager.isLoggedIn() || TextUtils.isEmpty(UserInfoUtil.getUserMobile())) {
            //只给登录用户使用
            return;
        }

        // The token fetch and the order queries are blocking network calls, so they run off the
        // caller's thread.
        AsyncExecutor.execute(new Runnable() {

            @Override
            public void run() {
                boolean shouldCheckLocalMobile = true;
                // Null on any failure, on a non-succeed response, or when enforcement is closed;
                // both branches below then do nothing.
                FlowConTokenEntity tokenEntity = fetchFlowConToken(AppApplication.a);

                //tokenMode == 1 时，先判断本机号码是否有有效订单
                if (tokenEntity != null &&
                        tokenEntity.succeed() &&
                        tokenEntity.tokenMode == 1) {
                    DebugLog.info("FlowCon", "flowBalance: " + tokenEntity.flowBalance);
                    // A zero or negative balance ends the service and skips the token path. For
                    // example, flowBalance 0 shows the end toast and clears the proxy.
                    if (tokenEntity.flowBalance <= 0) {
                        shouldCheckLocalMobile = false;
                        sendNotice(NOTICE_FLOW_COM_END);
                    } else {
                        // checkLocalMobileOrder returns false when it has already handled the case
                        // (proxy opened or mismatch noticed), so the token path below runs only
                        // when it returns true. Any tokenMode other than 1 goes straight to that
                        // path.
                        shouldCheckLocalMobile = checkLocalMobileOrder();
                    }
                }

                if (shouldCheckLocalMobile && tokenEntity != null && tokenEntity.succeed()) {

                    DebugLog.info("FlowCon", "flowBalance: " + tokenEntity.flowBalance);
                    if (tokenEntity.flowBalance <= 0) {
                        sendNotice(NOTICE_FLOW_COM_END);
                    } else {

                        try {
                            // The orders query with token and order id must precede openProxy;
                            // generateUaProxy then reads the proxy settings from the now-open SDK.
                            DebugLog.info("FlowCon", "TokenMode order: " + ICGProxyManager.getInstance().requestOrdersData(tokenEntity.token, tokenEntity.orderId));
                            ICGProxyManager.getInstance().openProxy();
                            generateUaProxy();

                        } catch (ICGProxyException e) {//网关抛出的错误
                            DebugLog.info("FlowCon", "TokenMode ICGProxyException");
                            // The SDK reports order status 6 through the exception; only that
                            // status shows the end notice. Other exceptions only log and leave the
                            // state unchanged.
                            if (6 == e.getOrderStatus()) {
                                sendNotice(NOTICE_FLOW_COM_END);
                            }
                        } catch (Exception e) {
                            DebugLog.info("FlowCon", "Exception");
                            e.printStackTrace();
                        }

                    }
                }

            }
        });

    }

    /**
     * Returns whether the caller should continue with the token path. It returns false after
     * opening the proxy on a number match, after a mismatch, or when the order list is empty. It
     * returns true when the user mobile or the first item is null, or when a query throws.
     */
    private synchronized boolean checkLocalMobileOrder() {
        boolean result = true;
        try {
            String order = ICGProxyManager.getInstance().requestOrdersData(null);
            DebugLog.info("FlowCon", "synCheckLocalMobile order: " + order);

            // A null result or an empty detail list counts as "no valid order".
            FlowConOrderEntity orderInfo = GsonUtils.fromJsonClass(order, FlowConOrderEntity.class);
            if (orderInfo == null || ListUtils.isEmpty(orderInfo.detail)) {
                DebugLog.info("FlowCon", "手机号获取成功无有效订单");
                result = false;
                sendNotice(NOTICE_FLOW_COM_ERROR_MOBILE);
            } else {
                //判断手机号是否一致
                String userMobile = UserInfoUtil.getUserMobile();

                // Only the first order item is compared.
                FlowConOrderEntity.DetailItem item = orderInfo.detail.get(0);
                result = true;

                if (!TextUtils.isEmpty(userMobile) && item != null) {
                    if (userMobile.equals(item.phoneId)) {
                        //通过mobile获取到的订单，直接打开开关
                        ICGProxyManager.getInstance().openProxy();
                        DebugLog.info("FlowCon", "手机号获取手机号匹配");
                        generateUaProxy();
                        // The proxy is already open here, so false stops the caller from opening
                        // it again via the token.
                        result = false;
                    } else {
                        DebugLog.info("FlowCon", "手机号获取手机号不匹配");
                        result = false;
                        //号码不匹配，切换到运营商流量
                        sendNotice(NOTICE_FLOW_COM_ERROR_MOBILE);
                    }
                }

            }
        } catch (ICGProxyException e) {
            // Exceptions keep result true, so the caller falls back to the token path.
            DebugLog.info("FlowCon", "ICGProxyException: " + e.getExceptionCode());
        } catch (Exception e) {
            DebugLog.info("FlowCon", "Exception: " + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 初始化代理信息
     */
    public synchronized void generateUaProxy() {
        if (enforcementClosed) return;

        String mobile = UserInfoUtil.getUserMobile();
        if (TextUtils.isEmpty(mobile)) {
            DebugLog.info("FlowCon", "synGenerateUAProxyProperty: TextUtils.isEmpty(mobile)");
            // No mobile means the proxy is dropped rather than built.
            stopFlowCon();
        } else {
            try {
                // 网络访问等耗时操作执行失败时抛出相应的异常
                proxyData = ICGProxyManager.getInstance().checkUAProxyProperty();
                if (proxyData != null) {
                    proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyData.domain, proxyData.port));
                    proxyEnabled = true;
                } else {
                    DebugLog.info("FlowCon", "synGenerateUAProxyProperty: mProxyData is null");
                    proxyEnabled = false;
                    clearProxyData();
                }

            } catch (ICGProxyException e) {
                DebugLog.info("FlowCon", "synGenerateUAProxyProperty: ICGProxyException");
                proxyEnabled = false;
                clearProxyData();
                clearStoredToken();
            } catch (Exception e) {
                DebugLog.info("FlowCon", "synGenerateUAProxyProperty: Exception");
                proxyEnabled = false;
                clearProxyData();
                clearStoredToken();
            }
        }
    }

    /**
     * Synchronized with generateUaProxy so that a WebView is not configured while the proxy data
     * is being replaced.
     */
    public synchronized void applyProxyToWebView(WebView targetView) {
        if (isProxyEnabled()) {
            applyWebViewProxy(targetView);
        }

    }

    /**
     * Re-runs the whole token check only while the proxy is enabled.
     */
    public void refreshProxy() {

        if (enforcementClosed || !proxyEnabled) return;

        restartTokenCheck();

    }

    /**
     * Called when a load fails; key is only logged. A failure triggers a fresh token check so that
     * an expired proxy can be replaced.
     */
    public void handleNetworkFailure(String key) {

        if (enforcementClosed || !proxyEnabled) return;

        //网络加载失败
        DebugLog.info("FlowCon", "key: " + key + " handleNetWorkFailure");
        restartTokenCheck();
    }

    private void restartTokenCheck() {
        if (enforcementClosed) return;

        checkTokenAndOpenProxy();
    }

    /**
     * Also a no-op when enforcement is closed, so closing enforcement alone leaves existing proxy
     * data in place.
     */
    private void clearProxyData() {
        if (enforcementClosed) return;

        DebugLog.info("FlowCon", "clearProxyData");
        proxyEnabled = false;
        proxy = null;
        proxyData = null;
    }

    /**
     * Sets the WebView proxy and appends uaInfo only on mobile data with live proxy data;
     * otherwise it resets the view's proxy. proxyData is read once into a local so that a
     * concurrent clear cannot null it midway.
     */
    public void applyWebViewProxy(WebView targetView) {
        if (enforcementClosed) return;

        if (targetView == null) { //防止传null对象时，代码崩溃
            return;
        }

        ProxyData currentData = proxyData;
        if (proxyEnabled && currentData != null && AppApplication.a != null && !NetworkUtil.isWifi(AppApplication.a)) {
            DebugLog.info("FlowCon", "setFlowConProxyWebView");
            WebViewProxy.setProxy(targetView, currentData.domain, currentData.port);
            String newUserAgent = appendUaInfo(targetView.getSettings().getUserAgentString());
            targetView.getSettings().setUserAgentString(newUserAgent);
        } else {
            clearWebViewProxy(targetView);
        }

    }

    /**
     * Same logic as applyWebViewProxy but without logging, so targetView must be non-null; key is
     * not used in the body.
     */
    public void applyWebViewProxyForKey(WebView targetView, String key) {
        if (enforcementClosed) return;

        ProxyData currentData = proxyData;
        if (proxyEnabled && currentData != null && AppApplication.a != null && !NetworkUtil.isWifi(AppApplication.a)) {
            WebViewProxy.setProxy(targetView, currentData.domain, currentData.port);
            String newUserAgent = appendUaInfo(targetView.getSettings().getUserAgentString());
            targetView.getSettings().setUserAgentString(newUserAgent);
        } else {
            clearWebViewProxy(targetView);
        }
    }

    /**
     * The log line runs even when enforcement is closed; the reset uses an empty host and port 0.
     */
    public void clearWebViewProxy(WebView targetView) {
        DebugLog.info("FlowCon", "unSetFlowConProxyWebView");

        if (enforcementClosed) return;

        WebViewProxy.setProxy(targetView, "", 0);
    }

    /**
     * Blocks on the network, so callers must run it off the main thread. The openid is always sent
     * and the phone only when known; the parameters are signed before the call.
     */
    public synchronized FlowConTokenEntity fetchFlowConToken(Context context) {

        DebugLog.info("FlowCon", "mIsNeedEnforcementClosed: " + enforcementClosed);
        if (enforcementClosed) return null;

        FlowConTokenEntity result = null;

        Map<String, String> params = new HashMap<>();
        params.put("openid", UserInfoUtil.getOpenId());
        String mobile = UserInfoUtil.getUserMobile();
        if (!TextUtils.isEmpty(mobile)) {
            params.put("phone", mobile);
        }
        Call<FlowConTokenEntity> flowConTokenCall = ApiClient.createService(ApiService.class).getFlowGateToken(ParamSigner.signParams(context, params));
        Response<FlowConTokenEntity> response;
        FlowConTokenEntity entity = null;
        try {
            response = flowConTokenCall.execute();

            if (response != null) {
                if (response.isSuccessful()) {
                    entity = response.body();
                }
            }

        } catch (Exception e) {
            DebugLog.info("FlowCon", "synGetFlowConToken Exception");
            e.printStackTrace();
        }


        // An HTTP error, an exception and a non-succeed body all yield null.
        if (entity != null && entity.succeed()) {
            DebugLog.info("FlowCon", "synGetFlowConToken success");
            result = entity;
        }


        return result;
    }

    /**
     * Sets proxyEnabled before any proxy exists. This lets refreshProxy and handleNetworkFailure
     * pass their guard, while applyProxyToClient still requires a non-null proxy.
     */
    public void startFlowCon() {
        if (enforcementClosed) return;

        DebugLog.info("FlowCon", "startFlowCon");
        proxyEnabled = true;
        checkTokenAndOpenProxy();

    }

    public void stopFlowCon() {
        if (enforcementClosed) return;

        clearProxyData();
    }

    public boolean isProxyEnabled() {
        return proxyEnabled;
    }

    /**
     * OkHttpClient is immutable, so callers must use the returned client. Cases: enforcement
     * closed, no proxy, or Wi-Fi strip any proxy. Mobile data with a different proxy rebuilds the
     * client with the current one. An equal proxy returns the same client.
     */
    public OkHttpClient applyProxyToClient(OkHttpClient client, String key) {
        if (enforcementClosed) { //关闭免流，该设置为空
            if (client.proxy() != null) {
                client = clearClientProxy(client);
            }
            return client;
        }

        Proxy currentProxy = proxy;
        if (proxyEnabled && currentProxy != null) {
            if (AppApplication.a == null || NetworkUtil.isWifi(AppApplication.a)) {
                if (client.proxy() != null) {
                    client = clearClientProxy(client);
                }
            } else {
                if (currentProxy.equals(client.proxy())) {
                    DebugLog.info("FlowCon", "mProxy.equals(client.proxy())" + "key: " + key);
                    // 这里认为相同的代理不会失效，直接复用代理
                } else {
                    DebugLog.info("FlowCon", "!mProxy.equals(client.proxy())" + "key: " + key);
                    //更新代理
                    OkHttpClient.Builder clientBuilder = client.newBuilder();
                    clientBuilder.proxy(currentProxy);
                    client = clientBuilder.build();
                }
            }
        } else {
            if (client.proxy() != null) {
                client = clearClientProxy(client);
            }
        }

        return client;
    }

    /**
     * Builds a copy with no explicit proxy; the original client is left unchanged.
     */
    private OkHttpClient clearClientProxy(OkHttpClient client) {
        DebugLog.info("FlowCon", "clearClientProxy");
        OkHttpClient.Builder clientBuilder = client.newBuilder();
        clientBuilder.proxy(null);
        return clientBuilder.build();
    }

    /**
     * Example: ua "Mozilla/5.0" with uaInfo "X" gives "Mozilla/5.0 X"; an empty or null ua gives
     * just "X"; without proxy data ua is returned unchanged.
     */
    private String appendUaInfo(String ua) {
        ProxyData currentData = proxyData;
        if (currentData != null) {
            ua = TextUtils.isEmpty(ua) ? currentData.uaInfo : ua + " " + currentData.uaInfo;
        }

        return ua;
    }

    /**
     * Only the User-Agent header changes here; routing through the proxy depends on the client
     * from applyProxyToClient.
     */
    public Request applyProxyToRequest(Request request) {
        if (enforcementClosed) return request;

        if (proxyEnabled && proxyData != null && AppApplication.a != null && !NetworkUtil.isWifi(AppApplication.a)) {
            Request.Builder newQuestBuilder = request.newBuilder();

            String newUserAgent = appendUaInfo(request.header("User-Agent"));
            newQuestBuilder.removeHeader("User-Agent");
            newQuestBuilder.header("User-Agent", newUserAgent);


            request = newQuestBuilder.build();
        }

        return request;
    }

    /**
     * Message codes handled by NoticeHandler: a number mismatch or no order, and an exhausted or
     * ended service.
     */
    private static final int NOTICE_FLOW_COM_ERROR_MOBILE = 1;
    private static final int NOTICE_FLOW_COM_END = 2;

    /**
     * Every notice also clears the proxy state, so the toast and the switch back to normal traffic
     * happen together.
     */
    private void sendNotice(int what) {
        Message message = handler.obtainMessage();
        message.what = what;
        handler.sendMessage(message);
        //停止代理
        clearProxyData();
    }

    /**
     * Inner class, so it reads and updates the outer toastShown; it runs only on the main looper.
     */
    class NoticeHandler extends Handler {

        public NoticeHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NOTICE_FLOW_COM_ERROR_MOBILE:
                    // Shows the mismatch toast at most once until setToastShown(false) is called.
                    if (!toastShown) {
                        toastShown = true;
                        ToastUtils.showShortToast(AppApplication.a, "当前手机卡不支持使用您的专属流量包，将切换回运营商套餐");
                    }
                    break;
                case NOTICE_FLOW_COM_END:
                    ToastUtils.showShortToast(AppApplication.a, "免流模式已经结束，您可以到兑换中心继续兑换");
                    break;
            }
        }
    }

}
