/*
 * Routes a host app's sockets, HTTP connections, HttpClient requests and WebViews through an
 * authenticated proxy described by an order fetched from a server, and falls back to direct
 * connections otherwise. The flow is: init creates the OpenApiClient, the worker thread and the
 * network receiver; requestOrdersData or setProxyPrepare loads order data into ProxyOrderCache and
 * builds currentOrder; then openProxy sets proxyOpened, but only once isProxyReady holds. Every
 * connection factory first calls ensureProxyReady, which needs the proxy open, a non-Wi-Fi
 * netState and a host that is not blacklisted, and probes the proxy through connectViaProxy at
 * most once per three seconds. Handshake failures become ICGProxyException codes through
 * buildProxyException, which also stops the proxy for order, frozen and user codes. Network
 * changes, flow statistics and token expiry reach the host app as local broadcasts.
 */
package com.cn21.flowcon.sdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.cn21.flowcon.model.ProxyData;
import com.cn21.flowcon.model.TwoTuple;
import com.cn21.flowcon.utils.AppUtil;
import com.cn21.flowcon.utils.DigestUtil;
import com.cn21.flowcon.utils.LogUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URI;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

/**
 * 定向流量sdk管理类
 */
final public class ICGProxyManager
{

    public static final String ENCODING = "UTF-8";
    /**
     * Created lazily by getInstance under the class lock; the private constructor means this is
     * the only instance.
     */
    private static ICGProxyManager instance = null;
    /**
     * Created once in registerNetReceiver with mainHandler, whose messages 100, 101 and 102
     * handleNetMessage turns into netState values.
     */
    private NetworkStateReceiver connectivityReceiver; // 当前的连接状态广播监听器
    /**
     * Named after the host package and started only on the first init; later init calls reuse it.
     */
    private HandlerThread handlerThread; // 后台工作线程
    /**
     * Runs the WebView readiness probe and the flow timer task, so that blocking proxy probes stay
     * off the main thread.
     */
    private Handler workHandler; // 后台工作线程处理器(WebView代理设置、流量统计广播定时器)
    /**
     * Bound to the main looper in the constructor, so handleNetMessage and the WebView callbacks
     * posted from setProxyWebView run on the UI thread.
     */
    private Handler mainHandler; // 主线程处理器，用来接收广播接收器传送的网络状态改变事件
    /**
     * After init this holds the application context, never an Activity, so the long-lived
     * singleton does not keep a screen alive; it is null before init.
     */
    private Context context; // 上下文引用
    private String packageName; // 宿主的包名
    /**
     * Decimal form of the host's uid, for example uid 10057 becomes "10057"; buildOrderRecord uses
     * it to find this app's entry in the order cache.
     */
    private String uidString; // 当前宿主的UID值的字符串
    /**
     * Rebuilt by prepareProxy from the cache and null until an order for uidString exists;
     * isProxyReady, the auth builders and buildProxyException all read it.
     */
    private ProxyConfig currentOrder; // 定向流量信息
    /**
     * Created on the first init and kept afterwards, so appId, appSecret and the debug flag come
     * from that first call. Its being null is what every "not init" check tests.
     */
    private OpenApiClient proxyConfig; // 定向流量配置类
    /**
     * Created by the first prepareProxy call; volatile because the worker thread and caller
     * threads read it.
     */
    private volatile ProxyOrderCache proxyStore = null; // 代理订单缓存管理器
    /**
     * Time of the last successful probe in ensureProxyReady; stopProxy resets it to 0 so the first
     * check after reopening always probes again.
     */
    private volatile long lastCheckTime = 0L; // 定向流量检查时间
    /**
     * Set to true only by openProxy when the order is ready, and set back to false by stopProxy,
     * including the stopProxy calls inside buildProxyException.
     */
    private volatile boolean proxyOpened = false; // 定向流量功能是否开启
    /**
     * Holds NET_MOBILE, NET_WIFI or NET_NONE; it is written by init and by handleNetMessage on the
     * main thread and read by connection methods on caller threads, hence volatile.
     */
    private volatile int netState; // 目前手机所处的网络状态，wifi, 数字网络, 无网络
    /**
     * Non-null while a timer is installed; stopFlowTimer nulls it, and the running task compares
     * itself with it before posting itself again.
     */
    private Runnable flowTimerTask; // 本地流量统计广播定时器

    /**
     * 构造器
     */
    private ICGProxyManager()
    {
        // Created in the constructor rather than in init, so the handler exists before
        // registerNetReceiver hands it to the receiver.
        mainHandler = new ManagerHandler(this);
    }

    /**
     * 获取实例
     */
    public static synchronized ICGProxyManager getInstance()
    {
        // The method is synchronized on the class, so concurrent first calls still create a single
        // instance.
        if (instance == null)
        {
            instance = new ICGProxyManager();
        }
        return instance;
    }

    /**
     * 初始化
     * 
     * @param context 上下文
     * @param appId 应用ID
     * @param appSecret 应用密钥
     * @param timeout socket超时时间
     * @param status 本地流量统计广播间隔 0：不需要，1 ~ n : n秒广播一次
     */
    public void init(Context context, String appId, String appSecret, int timeout, int status)
    {
        // Same as the full overload with debug mode off; note that the debug flag only takes
        // effect on the first init.
        init(context, appId, appSecret, timeout, status, false);
    }

    /**
     * 初始化
     * 
     * @param context 上下文
     * @param appId 应用ID
     * @param appSecret 应用密钥
     * @param timeout socket超时时间
     * @param status 本地流量统计广播间隔 0：不需要，1 ~ n : n秒广播一次
     */
    public void init(Context context, String appId, String appSecret, int timeout, int status, boolean debugMode)
    {
        // Also rejects an empty appId or appSecret, even though the message only mentions the
        // context.
        if (context == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecret))
            throw new java.lang.IllegalArgumentException("init ICGProxyManager error, context is null");
        // 应用上下文引用
        if (context instanceof Application)
            this.context = context;
        else
            this.context = context.getApplicationContext();
        // Only the first call builds the client; later calls update timeout, status and the
        // test-server flag on the existing client.
        if (null == proxyConfig)
        {
            proxyConfig = new OpenApiClient(appId, appSecret);
            proxyConfig.setDebugMode(debugMode);
        }
        proxyConfig.setTimeout(timeout);
        // A status of 0 or less leaves whatever interval the client already holds, so passing 0 on
        // a later init does not switch off a timer interval set earlier.
        if (status > 0)
        {
            proxyConfig.setStatus(status);
        }
        // A debuggable APK selects the test server; isDebugMode reports this flag.
        proxyConfig.setTestServer(AppUtil.isApkDebuggable(context));

        // The package and uid come from the passed context's ApplicationInfo, which is the same
        // app whether an Activity or the application was given.
        ApplicationInfo appInfo = context.getApplicationInfo();
        packageName = appInfo.packageName;
        uidString = Integer.toString(appInfo.uid);

        LogUtil.setContext(context);

        // 启动后台工作线程
        if (null == handlerThread)
        {
            // The thread only supplies a looper for workHandler and is never quit by the shown
            // code.
            handlerThread = new HandlerThread(packageName);
            handlerThread.start();
            workHandler = new Handler(handlerThread.getLooper());
        }
        // Sets the starting netState before any broadcast arrives; with no active network it is
        // NET_NONE.
        if (AppUtil.isNetworkActive(context))
        {
            // When isWifiMode is true the detected kind is swapped: Wi-Fi is recorded as
            // NET_MOBILE and a mobile network as NET_WIFI.
            if (AppUtil.isWifiNet(context))
                netState = isWifiMode() ? NET_MOBILE : NET_WIFI;
            else
                netState = isWifiMode() ? NET_WIFI : NET_MOBILE;
        }
        else
            netState = NET_NONE;

        // Registered against the application context, and only once, because the receiver field is
        // checked first.
        registerNetReceiver(this.context);
    }

    /**
     * 增加黑名单
     */
    public void addBlackList(String... hosts)
    {
        // Hosts added here make isInBlackList true, which sends those hosts to direct connections,
        // except a host equal to the order's proxy domain.
        if (null == proxyConfig) // 未初始化
            throw new java.lang.IllegalArgumentException("ICGProxyManager not init");
        proxyConfig.addToBlackList(hosts);
    }

    /**
     * 判断代理是否准备好
     */
    public boolean isProxyReady()
    {
        // Ready means the order exists, its status equals 3, and its domain, port and key are all
        // non-empty; openProxy and prepareProxy both rely on this test.
        return null != currentOrder && null != currentOrder.orderInfo && currentOrder.orderInfo.getStatus() == 3
                && !TextUtils.isEmpty(currentOrder.orderInfo.getDomain())
                && !TextUtils.isEmpty(currentOrder.orderInfo.getPort())
                && !TextUtils.isEmpty(currentOrder.orderInfo.getKey());
    }

    /**
     * 获得OpenId
     */
    public String getOpenId()
    {
        // Returns the client's callback URL value, which refreshOrder also passes as the open id;
        // null before init.
        return null == proxyConfig ? null : proxyConfig.getCallbackUrl();
    }

    /**
     * 获取定向流量能力是否打开
     */
    public boolean isProxyOpened()
    {
        return proxyOpened;
    }

    /**
     * 打开定向流量能力
     */
    public synchronized boolean openProxy()
    {
        // Synchronized together with stopProxy and requestOrdersData, so opening cannot interleave
        // with an order update.
        if (null == proxyConfig) // 未初始化
            throw new java.lang.IllegalArgumentException("ICGProxyManager not init");
        LogUtil.d("尝试打开定向流量能力");
        // When the order is not ready this returns false and leaves proxyOpened as it was.
        if (isProxyReady())
        {
            proxyOpened = true;
            // 启动定向流量统计广播定时器
            startFlowTimer();
            return true;
        }
        return false;
    }

    /**
     * 关闭定向流量能力
     */
    public synchronized void stopProxy()
    {
        if (null == proxyConfig) // 未初始化
            throw new java.lang.IllegalArgumentException("ICGProxyManager not init");
        LogUtil.d("关闭定向流量能力");
        // Clearing the flag makes ensureProxyReady and getProxySocket choose direct connections
        // from now on.
        proxyOpened = false;
        // Resetting to zero forces a real proxy probe the next time the proxy is opened and used.
        lastCheckTime = 0L;

        // 定向流量统计广播定时器
        stopFlowTimer();
        // Blanks the JVM proxy properties so connections opened without this class do not keep
        // using the proxy.
        clearSystemProxy();
    }

    /**
     * 根据accessToken请求对应的定向流量组合信息
     * 
     * @param accessToken 授权码(AccessToken)
     * @param phoneId 终端标识
     * @return 订单信息，代理未准备好时返回null
     */
    public synchronized String requestOrdersData(String accessToken, String phoneId) throws Exception
    {
        if (null == proxyConfig) // 未初始化
            throw new java.lang.IllegalArgumentException("ICGProxyManager not init");
        String responseData = null;
        try
        {
            // A failed request is wrapped with the query-failed code; buildProxyException does not
            // stop the proxy for that code.
            responseData = proxyConfig.requestOrderByAccessToken(accessToken, phoneId);
        }
        catch (Exception e)
        {
            LogUtil.e("根据accessToken查询有效订单失败", e);
            throw buildProxyException(EXCEPTION_CODE_FAIL, e);
        }
        // The response is fed into prepareProxy with forceBind true; if the order is still not
        // ready afterwards, null is returned even though the server answered.
        if (!prepareProxy(responseData, phoneId, true))
            return null;
        return responseData;
    }

    /**
     * 请求获取OpenId，再请求对应的定向流量组合信息
     * 
     * @param phoneId 终端标识
     * @return 订单信息，代理未准备好时返回null
     */
    public synchronized String requestOrdersData(String phoneId) throws Exception
    {
        if (null == proxyConfig) // 未初始化
            throw new java.lang.IllegalArgumentException("ICGProxyManager not init");
        String openId = null;
        try
        {
            // Two steps: fetch the open id first, then query the order with it; each step has its
            // own error code.
            openId = proxyConfig.fetchOpenId();
        }
        catch (Exception e)
        {
            throw buildProxyException(EXCEPTION_CODE_OPEN_FAIL, e);
        }
        if (TextUtils.isEmpty(openId))
        {
            // An empty open id without an exception becomes the "open id not obtained" code.
            throw buildProxyException(EXCEPTION_CODE_OPEN_UNKNOWN, null);
        }
        String responseData = null;
        try
        {
            // The open id and phoneId go to the order query; its failures map to the same
            // query-failed code as the access-token path.
            responseData = proxyConfig.requestOrderByOpenId(openId, phoneId);
        }
        catch (Exception e)
        {
            LogUtil.e("根据openId查询有效订单失败", e);
            throw buildProxyException(EXCEPTION_CODE_FAIL, e);
        }
        if (!prepareProxy(responseData, phoneId, true))
        {
            return null;
        }
        return responseData;
    }

    /**
     * 设置代理准备
     * 
     * @param data 订单信息
     * @param phoneId 终端信息
     * @return 是否准备完成
     */
    public boolean setProxyPrepare(String data, String phoneId)
    {
        // Entry point for order data obtained outside this class; it follows the same path as
        // requestOrdersData with forceBind true.
        return prepareProxy(data, phoneId, true);
    }

    /**
     * 准备代理
     * 
     * @param data 订单信息
     * @param phoneId 终端信息
     * @param forceBind 是否强制绑定
     * @return 是否代理准备完成
     */
    private boolean prepareProxy(String data, String phoneId, boolean forceBind)
    {
        if (null == proxyConfig) // 未初始化
            throw new java.lang.IllegalArgumentException("ICGProxyManager not init");
        try
        {
            // Lazily created here, so buildOrderRecord returns null until some order data has been
            // prepared.
            if (null == proxyStore)
                proxyStore = new ProxyOrderCache();
            OpenApiClient.ApiResponse responseData = new OpenApiClient.ApiResponse(data);
            // forceBind sets the response's success flag before the cache sees it; the public
            // callers pass true and refreshOrder passes false.
            responseData.setSuccess(forceBind);
            // The cache is updated before the token checks below, so buildOrderRecord later reads
            // whatever orders this response brought in.
            proxyStore.updateOrders(getContext(), responseData, phoneId);
            // An expired token stops the proxy and broadcasts ACTION_VPN_EXCEPTION carrying the
            // user-invalid code, instead of throwing.
            if (responseData.isTokenExpired())
            {
                stopProxy();
                Bundle extra = new Bundle();
                extra.putString(DATA_VPN_CODE, EXCEPTION_CODE_USER);
                sendLocalBroadcast(ACTION_VPN_EXCEPTION, extra);
            }
            else if (responseData.isResultOk())
            {
                // On success the response data is treated as a session token;
                // setOpenIdFetched(false) makes refreshOrder take the access-token path with it
                // from then on.
                String sessionToken = responseData.getData();
                if (null != sessionToken) // token不为空
                {
                    LogUtil.d("订单json字符串存在accessToken");
                    proxyConfig.setSessionToken(sessionToken);
                    proxyConfig.setOpenIdFetched(false);
                }
                // currentOrder is rebuilt for the host uid and becomes null if the cache has no
                // matching app entry or order.
                currentOrder = buildOrderRecord(uidString);
            }
        }
        catch (Exception e)
        {
            // Parse and cache errors are only logged; callers see just the readiness result.
            LogUtil.e("设置代理准备失败", e);
        }
        // Readiness is returned even after an exception, so an earlier currentOrder that is still
        // valid counts as ready.
        return isProxyReady();
    }

    /**
     * 是否wifi模式
     */
    public boolean isWifiMode()
    {
        // Returns the client's debug flag from the first init, which also drives the network swap
        // in init; false before init.
        return null != proxyConfig && proxyConfig.getDebugMode();
    }

    /**
     * 是否调试模式，未初始化时返回true
     */
    public boolean isDebugMode()
    {
        // Returns true before init, otherwise the test-server flag set from the APK's debuggable
        // state.
        return null == proxyConfig ? true : proxyConfig.getTestServer();
    }

    /**
     * 检查是否需要设置http代理，并返回代理配置，若不需要代理，返回空代理
     * 
     * @param hostname 目标host或ip
     * @param port 端口号
     * @return 返回代理配置
     * @throws Exception
     */
    public ProxyData checkHttpProxyProperty(String hostname, int port) throws Exception
    {
        // May throw when the readiness probe fails, for example an ICGProxyException from
        // connectViaProxy.
        if (ensureProxyReady(hostname, port))
        {
            ProxyData proxyCfg = new ProxyData();
            proxyCfg.domain = currentOrder.orderInfo.getDomain();
            // The order stores its port as a string; a non-numeric value makes parseInt throw
            // NumberFormatException here.
            proxyCfg.port = Integer.parseInt(currentOrder.orderInfo.getPort());
            // The auth string is built per target host, because the host is part of its MD5 input.
            proxyCfg.authInfo = buildHttpProxyAuth(hostname);
            return proxyCfg;
        }
        // When the proxy is not used, system proxy properties are blanked and null is returned
        // rather than an empty ProxyData.
        clearSystemProxy();
        return null;
    }

    /**
     * 检查是否需要设置UA代理，并返回代理配置，若不需要代理，返回空代理
     * 
     * @return 返回代理配置
     * @throws Exception
     */
    public ProxyData checkUAProxyProperty() throws Exception
    {
        // No target host is known here, so a null hostname goes to the blacklist check and the
        // probe still runs.
        if (ensureProxyReady(null, 0))
        {
            ProxyData proxyCfg = new ProxyData();
            proxyCfg.domain = currentOrder.orderInfo.getDomain();
            proxyCfg.port = Integer.parseInt(currentOrder.orderInfo.getPort());
            // The UA token uses the phone id stored in the order info, not a caller-supplied
            // value.
            proxyCfg.uaInfo = buildUaProxyAuth(currentOrder.orderInfo.getPhoneId());
            return proxyCfg;
        }
        clearSystemProxy();
        return null;
    }

    /**
     * The probe can block on a socket, so it runs on workHandler, while the WebView is only
     * touched back on the main thread. Before init it returns without invoking the callback.
     */
    public void setProxyWebView(final WebView webView, final WebViewCallback callback)
    {
        if (null == proxyConfig || null == workHandler)
            return;
        workHandler.post(new Runnable()
        {

            @Override
            public void run()
            {
                try
                {
                    // Blocking call on the worker thread; its result is copied into a final local
                    // so the main-thread task can read it.
                    final boolean ready = ensureProxyReady(null, 0);
                    mainHandler.post(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            if (ready)
                            {
                                // Points the WebView at the proxy domain and port, then rewrites
                                // its user agent via Socks5Client.replaceUserAgent so the UA token
                                // goes with each request.
                                WebViewProxy.setProxy(webView, currentOrder.orderInfo.getDomain(),
                                        Integer.parseInt(currentOrder.orderInfo.getPort()));
                                webView.getSettings().setUserAgentString(Socks5Client.replaceUserAgent(
                                        webView.getSettings().getUserAgentString(),
                                        buildUaProxyAuth(currentOrder.orderInfo.getPhoneId())));
                            }
                            else
                                unsetProxyWebView(webView);
                            // The callback is optional and runs after the proxy has been either
                            // set or cleared.
                            if (null != callback)
                                callback.onSetupFinish();
                        }

                    });

                }
                catch (Exception e)
                {
                    mainHandler.post(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            final ICGProxyException proxyException;
                            // ICGProxyException passes through unchanged; any other exception is
                            // wrapped as the other-error code on the main thread.
                            if (e instanceof ICGProxyException)
                                proxyException = (ICGProxyException) e;
                            else
                                proxyException = buildProxyException(EXCEPTION_CODE_OTHER, e);
                            if (null != callback)
                                callback.onSetupFail(proxyException);
                        }

                    });
                }
            }

        });
    }

    /**
     * 清除WebView的代理
     */
    public void unsetProxyWebView(WebView webView)
    {
        // An empty host with port 0 is how WebViewProxy is asked to remove the proxy.
        WebViewProxy.setProxy(webView, "", 0);
    }

    /**
     * 获得代理 socket
     * 
     * @param hostname socket主机名或ip
     * @param port socket端口号
     * @param timeout 超时时间
     */
    public Socket getProxySocket(String hostname, int port, int timeout) throws Exception
    {
        // 判断是否可以使用定向流量能力
        if (proxyOpened && !isWifiNetState() && !isInBlackList(hostname))
        {
            // 使用定向流量能力
            Socket tempSocket;
            // Can return a direct socket when the proxy path chooses the white-list fallback, and
            // throws ICGProxyException for other failures.
            tempSocket = connectViaProxy(currentOrder, hostname, port, timeout); // socks5认证，连接代理服务器，获取代理服务器给的Socket
            // 尝试连接tcp成功，但是当前网络为wifi，及时关闭掉
            if (isWifiNetState())
            {
                // netState may turn to Wi-Fi during the handshake; the proxied socket is then
                // closed and a direct one opened instead.
                Socks5Client.closeQuietly(tempSocket);
                return connectDirect(hostname, port, timeout);
            }
            return tempSocket;
        }
        else
        {
            // 返回一个不使用定向流量能力的普通连接
            return connectDirect(hostname, port, timeout);
        }
    }

    /**
     * Synchronized, so one handshake runs at a time and the stats and refresh updates it triggers
     * are serialized. proxyInfo drives the retry decisions, while the token pair and stats use
     * currentOrder.
     */
    private synchronized Socket connectViaProxy(ProxyConfig proxyInfo, String hostname, int port, int timeout)
            throws Exception
    {
        ProxyOrderCache.OrderInfo orderInfo = proxyInfo.orderInfo;
        // 获取账号密码
        TwoTuple tokenPair = Socks5Client.buildTokenPair(currentOrder, hostname);
        // No credentials means no usable order: the order code is thrown, which also stops the
        // proxy.
        if (null == tokenPair)
        {
            throw buildProxyException(EXCEPTION_CODE_ORDER, null);
        }
        // These two flags, together with failCause, decide after the try block whether to return
        // the socket, retry, throw, or connect directly.
        boolean needRetry = false; // 是否需要重试
        boolean needConnect = false; // 是否需要发起连接请求，连接请求后表示是否连接成功

        // Stays the other-error code unless a branch changes it, so any auth result not listed
        // below ends in that exception.
        String failCause = EXCEPTION_CODE_OTHER;
        // 初始化
        Socks5Client.ProxyReply connectReply = null;
        // Opened to the proxy before the try block; setSoTimeout below bounds only reads, not this
        // connect.
        Socket sock5Socket = new Socket(orderInfo.getDomain(), Integer.parseInt(orderInfo.getPort()));
        try
        {
        sock5Socket.setSoTimeout(timeout);
        // The same 1024-byte buffer is used for the auth exchange and the connect request.
        byte[] recvBuf = new byte[1024];
        // 与代理服务器建立通信
        Socks5Client.FlowQuota quotaInfo = new Socks5Client.FlowQuota();
        InputStream inStream = sock5Socket.getInputStream();
        OutputStream outStream = sock5Socket.getOutputStream();
        // 账号密码认证
        int authResult = Socks5Client.authenticate(recvBuf, (String) tokenPair.one, (String) tokenPair.two, inStream,
                outStream, quotaInfo);
        // Results handled: 0 succeeds; -3 retries if allowed; -2 records quota and fails with no
        // order; -4 clears the proxy and fails as frozen; -8 and -5 use a direct connection for
        // white-listed hosts or otherwise refresh the order.
        LogUtil.d("代理服务器协商结果：" + authResult);
        // 根据认证结果进行后续处理
        if (authResult == 0) // 认证成功，更新流量信息后发起连接请求
        {
            // Quota numbers from the auth reply are stored before the connect request is sent.
            updateOrderStats(currentOrder, quotaInfo);
            needConnect = true;
            failCause = EXCEPTION_CODE_OTHER;
        }
        else if (authResult == -3) // 可重试时重新连接代理服务器
        {
            failCause = EXCEPTION_CODE_OTHER;
            // When no retry is allowed, -3 ends as a connect failure.
            if (proxyInfo.canRetry())
            {
                needRetry = true;
            }
            else
                failCause = EXCEPTION_CODE_CONNECT;
        }
        else if (authResult == -2) // 更新流量信息后抛出无订单异常
        {
            // Quota is still recorded on this failure; the order code then stops the proxy through
            // buildProxyException.
            updateOrderStats(currentOrder, quotaInfo);
            failCause = EXCEPTION_CODE_ORDER;
        }
        else if (authResult == -4) // 清空代理信息，抛出流量冻结异常
        {
            // Clearing domain, port and key makes isProxyReady false until a new order is
            // prepared.
            orderInfo.updateProxy(orderInfo.getStatus(), null, null, null);
            failCause = EXCEPTION_CODE_FROZEN;
        }
        else if (authResult == -8) // 白名单域名改用普通连接，否则刷新订单后发起连接请求
        {
            // A null failCause with needConnect false leads to connectDirect after the try block.
            if (proxyConfig.isWhiteListed(hostname))
            {
                failCause = null; // 不抛出异常，改用普通连接
            }
            else
            {
                // refreshOrder also returns true when a refresh is already running or its request
                // failed, so the connect request goes out on this same socket.
                if (refreshOrder(currentOrder))
                {
                    needConnect = true;
                    failCause = EXCEPTION_CODE_OTHER;
                }
                else
                    failCause = EXCEPTION_CODE_FAIL;
            }
        }
        else if (authResult == -5) // 白名单域名改用普通连接，否则刷新订单后重试
        {
            if (proxyConfig.isWhiteListed(hostname))
            {
                failCause = null;
            }
            else
            {
                // Unlike -8, this path drops this socket and reconnects after the refresh.
                if (refreshOrder(currentOrder))
                {
                    needRetry = true;
                    failCause = EXCEPTION_CODE_OTHER;
                }
                else
                    failCause = EXCEPTION_CODE_FAIL;
            }
        }
        // 建立tcp连接
        if (needConnect)
        {
            // The connect request carries the target hostname and port; its reply code decides the
            // outcome below.
            connectReply = Socks5Client.connectRequest(recvBuf, (byte) 1, (byte) 3, hostname, port, inStream,
                    outStream);
            LogUtil.d("代理服务器连接结果：" + connectReply.replyCode);
            // Only reply 0 keeps needConnect true, which returns this socket to the caller.
            if (connectReply.replyCode == 0) // 连接成功
            {
                needConnect = true;
                failCause = null;
            }
            else if (connectReply.replyCode == 10 || connectReply.replyCode == 9)
            {
                // Replies 10 and 9 follow the same rule as auth result -5: direct for white-listed
                // hosts, else refresh and retry.
                needConnect = false;
                // 白名单域名改用普通连接，否则刷新订单后重试
                if (proxyConfig.isWhiteListed(hostname))
                    failCause = null;
                else
                {
                    if (refreshOrder(currentOrder))
                    {
                        needRetry = true;
                    }
                    else
                    {
                        // A refresh that could not start, because there is no order or no retries
                        // are left, ends as the query-failed code.
                        failCause = EXCEPTION_CODE_FAIL;
                    }
                }
            }
            else if (connectReply.replyCode == 4) // 连接失败
            {
                needConnect = false;
                // Reply 4 is not retried and becomes a connect failure.
                failCause = EXCEPTION_CODE_CONNECT;
            }
            else if (connectReply.replyCode == 3) // 可重试时重试，否则抛出连接异常
            {
                needConnect = false;
                // Reply 3 retries while allowed, like auth result -3.
                if (proxyInfo.canRetry())
                {
                    needRetry = true;
                }
                else
                    failCause = EXCEPTION_CODE_CONNECT;
            }
            else
                needConnect = false;
        }
        }
        catch (Exception e)
        {
            // I/O or parse errors close the proxy socket and are rethrown unwrapped, so
            // proxyOpened stays unchanged.
            Socks5Client.closeQuietly(sock5Socket);
            throw e;
        }
        // 通信失败，根据失败情况判断是否重试
        if (!needConnect)
        {
            // Every unsuccessful outcome closes the socket before retrying, throwing or falling
            // back.
            Socks5Client.closeQuietly(sock5Socket);
            if (needRetry)
                return connectViaProxy(proxyInfo, hostname, port, timeout);
            if (null != failCause)
            {
                // buildProxyException may stop the proxy, depending on the code.
                throw buildProxyException(failCause, null);
            }
            // Only the white-list branches leave failCause null, so only they reach this direct
            // connection.
            return connectDirect(hostname, port, timeout);
        }
        return sock5Socket;
    }

    private Socket connectDirect(String hostname, int port, int timeout) throws Exception
    {
        LogUtil.d("不使用定向流量能力，返回普通socket");
        // Plain socket with no proxy; the timeout applies to reads only.
        Socket resultSock = new Socket(hostname, port);
        resultSock.setSoTimeout(timeout);
        return resultSock;
    }

    public HttpsURLConnection getProxyHttpsURLConnection(String urlAddr) throws Exception
    {
        URL netUrl = new URL(urlAddr);
        HttpsURLConnection httpConn;
        if (ensureProxyReady(netUrl.getHost(), netUrl.getPort() == -1 ? netUrl.getDefaultPort() : netUrl.getPort()))
        {
            httpConn = (HttpsURLConnection) netUrl.openConnection(new Proxy(Proxy.Type.HTTP,
                    new InetSocketAddress(currentOrder.orderInfo.getDomain(), Integer.parseInt(currentOrder.orderInfo
                            .getPort()))));
            // The custom header carries the auth token for this host, because the proxy is reached
            // as a plain HTTP proxy.
            httpConn.setRequestProperty("X-Meteorq", buildHttpProxyAuth(netUrl.getHost()));
        }
        else
            httpConn = openDirectHttpsConnection(urlAddr);
        return httpConn;

    }

    public HttpURLConnection getProxyHttpURLConnection(String urlAddr) throws Exception
    {
        URL netUrl = new URL(urlAddr);
        HttpURLConnection httpConn;
        if (ensureProxyReady(netUrl.getHost(), netUrl.getPort() == -1 ? netUrl.getDefaultPort() : netUrl.getPort()))
        {
            httpConn = (HttpURLConnection) netUrl.openConnection(new Proxy(Proxy.Type.HTTP,
                    new InetSocketAddress(currentOrder.orderInfo.getDomain(), Integer.parseInt(currentOrder.orderInfo
                            .getPort()))));
            httpConn.setRequestProperty("X-Meteorq", buildHttpProxyAuth(netUrl.getHost()));
        }
        else
            httpConn = openDirectHttpConnection(urlAddr);
        return httpConn;

    }

    private HttpsURLConnection openDirectHttpsConnection(String strUrl) throws Exception
    {
        LogUtil.d("使用普通的HttpsURLConnection");
        // Blanking the properties first keeps the default openConnection from picking up a
        // system-wide proxy.
        clearSystemProxy();
        return (HttpsURLConnection) new URL(strUrl).openConnection();
    }

    private HttpURLConnection openDirectHttpConnection(String strUrl) throws Exception
    {
        LogUtil.d("使用普通的HttpURLConnection");
        // Same as the HTTPS variant, for plain HTTP URLs.
        clearSystemProxy();
        return (HttpURLConnection) new URL(strUrl).openConnection();
    }

    public void setProxyHttpClient(HttpClient httpClient, HttpPost httpPost) throws Exception
    {
        // A request without a URI is rejected before any proxy work.
        URI reqUri = httpPost.getURI();
        if (reqUri == null)
            throw new java.lang.IllegalArgumentException("请求地址为空");
        // A missing port is treated as 80 whatever the scheme.
        if (ensureProxyReady(reqUri.getHost(), reqUri.getPort() == -1 ? 80 : reqUri.getPort()))
        {
            HttpHost proxy = new HttpHost(currentOrder.orderInfo.getDomain(),
                    Integer.parseInt(currentOrder.orderInfo.getPort()));
            // The proxy is stored in the client's parameters, not in the request, so it stays on
            // the client for later requests; the else branch changes only system properties.
            httpClient.getParams().setParameter("http.route.default-proxy", proxy);
            httpPost.setHeader("X-Meteorq", buildHttpProxyAuth(reqUri.getHost()));
        }
        else
        {
            LogUtil.d("不走代理，不对HttpPost做任何设置");
            clearSystemProxy();
        }
    }

    public void setProxyHttpClient(HttpClient httpClient, HttpGet httpGet) throws Exception
    {
        URI reqUri = httpGet.getURI();
        if (reqUri == null)
            throw new java.lang.IllegalArgumentException("请求地址为空");
        // Same rules as the HttpPost overload, including port 80 for a URI with no port.
        if (ensureProxyReady(reqUri.getHost(), reqUri.getPort() == -1 ? 80 : reqUri.getPort()))
        {
            HttpHost proxy = new HttpHost(currentOrder.orderInfo.getDomain(),
                    Integer.parseInt(currentOrder.orderInfo.getPort()));
            httpClient.getParams().setParameter("http.route.default-proxy", proxy);
            httpGet.setHeader("X-Meteorq", buildHttpProxyAuth(reqUri.getHost()));
        }
        else
        {
            LogUtil.d("不走代理，不对HttpGet做任何设置");
            clearSystemProxy();
        }
    }

    /**
     * Format "1|uaInfo|package|md5(uaInfo|key|host)"; with uaInfo "A", key "K" and host "h.com",
     * the hash input is "A|K|h.com".
     */
    private String buildHttpProxyAuth(String hostname)
    {
        String pwd = currentOrder.uaInfo + "|" + currentOrder.orderInfo.getKey() + "|" + hostname;
        String token = "1|" + currentOrder.uaInfo + "|" + getContext().getPackageName() + "|"
                + DigestUtil.computeMd5Hex(pwd);
        LogUtil.d("http代理头部已生成");
        return token;
    }

    /**
     * Hash input is "uaInfo|appId|phoneId|key", and the result goes inside the fixed prefix and
     * parentheses; for example "A|app1|p9|K" with uaInfo "A".
     */
    private String buildUaProxyAuth(String phoneId)
    {
        String pwd = currentOrder.uaInfo + "|" + proxyConfig.getAppId() + "|" + phoneId + "|"
                + currentOrder.orderInfo.getKey();
        String token = "Meteorq(2|" + currentOrder.uaInfo + "|" + getContext().getPackageName() + "|"
                + DigestUtil.computeMd5Hex(pwd) + ")";
        LogUtil.d("UA代理鉴权信息已生成");
        return token;
    }

    private void registerNetReceiver(Context ctx)
    {
        // Registers only once; later init calls skip it, and the shown code never unregisters it.
        if (null == connectivityReceiver)
        {
            connectivityReceiver = new NetworkStateReceiver(mainHandler);
            IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            ctx.registerReceiver(connectivityReceiver, intentFilter);
        }
    }

    /**
     * Returns true when a refresh is already running or after attempting one whatever its result,
     * and false before init, without an order, or when canRetry forbids it.
     */
    boolean refreshOrder(ProxyConfig proxyInfo)
    {
        if (null == proxyConfig)
            return false;
        if (null != proxyInfo && null != proxyInfo.orderInfo)
        {
            LogUtil.d("代理管理类向平台请求更新订单：" + proxyInfo.uaInfo + "的代理信息");
            // Avoids a second concurrent refresh; callers carry on as if it succeeded.
            if (proxyInfo.orderInfo.isRefreshing())
                return true;
            if (proxyInfo.canRetry())
            {
                String getResponse = null;
                try
                {
                    proxyInfo.orderInfo.markRefreshing();
                    // The open-id path passes the callback URL as the open id; the access-token
                    // path uses the session token saved by prepareProxy.
                    if (proxyConfig.getOpenIdFetched())
                    {
                        getResponse = proxyConfig.requestOrderByOpenId(proxyConfig.getCallbackUrl(), proxyInfo.uaInfo);
                    }
                    else
                    {
                        getResponse = proxyConfig
                                .requestOrderByAccessToken(proxyConfig.getSessionToken(), proxyInfo.uaInfo);
                    }
                }
                catch (Exception e)
                {
                    LogUtil.e("刷新订单key失败", e);
                }
                // Runs even when the request failed, with a null response whose errors
                // prepareProxy catches; forceBind is false for refreshes.
                prepareProxy(getResponse, proxyInfo.uaInfo, false);
                return true;
            }
        }
        return false;
    }

    /**
     * Looks up uid to app entry, then order id to order; for example uid "10057" gives its app
     * entry, then that entry's order. uaInfo is set to the order id, and the session token is
     * copied into the app entry.
     */
    private ProxyConfig buildOrderRecord(String uid)
    {
        if (null == proxyStore)
            return null;
        ProxyOrderCache.AppEntry appInfo = proxyStore.getAppByUid(uid);
        if (null != appInfo)
        {
            ProxyOrderCache.OrderInfo orderInfo = proxyStore.getOrder(appInfo.getOrderId());
            if (null != orderInfo)
            {
                ProxyConfig proxyInfo = new ProxyConfig();
                proxyInfo.authInfo = uid;
                proxyInfo.uaInfo = appInfo.getOrderId();
                proxyInfo.orderStore = proxyStore;
                proxyInfo.appInfo = appInfo;
                proxyInfo.orderInfo = orderInfo;
                appInfo.setSessionToken(proxyConfig == null ? null : proxyConfig.getSessionToken());
                return proxyInfo;
            }
            else
            {
                LogUtil.d("找不到对应的订单监控组合：" + uid);
            }
        }
        else
        {
            LogUtil.d("找不到对应的应用监控组合：" + uid);
        }
        return null;
    }

    void updateOrderStats(ProxyConfig proxyInfo, Socks5Client.FlowQuota flowInfo)
    {
        // Negative flow status is ignored, so a failed quota reading never overwrites stored
        // numbers.
        if (null == proxyInfo || null == proxyInfo.orderInfo || null == flowInfo || flowInfo.flowStatus < 0)
            return;

        LogUtil.d("应用uid（" + proxyInfo.authInfo + ")对应的订单(" + proxyInfo.uaInfo + "）->日使用量：" + flowInfo.usedFlow
                + "，订单剩余量：" + flowInfo.remainingFlow + "，公司剩余流量:" + flowInfo.totalFlow + "，订单状态：" + flowInfo.flowStatus);

        ProxyOrderCache.OrderInfo orderInfo = proxyInfo.orderInfo;
        // Day usage, balance and status come straight from the auth reply's quota.
        orderInfo.setDayUsed(flowInfo.usedFlow);
        orderInfo.setBalance(flowInfo.remainingFlow);
        orderInfo.setStatus(flowInfo.flowStatus);

        if (null != proxyStore)
        {
            // After binding, statistics are broadcast at once only when no timer interval is set
            // (status 0 or less); otherwise the timer broadcasts them.
            proxyStore.bindOrderToApp(orderInfo, proxyInfo.appInfo);
            if (null != proxyConfig && proxyConfig.getStatus() <= 0)
                broadcastFlowStats();
        }
    }

    /**
     * 发送本地流量统计广播
     */
    void broadcastFlowStats()
    {
        try
        {
            Bundle extra = new Bundle();
            // fillFlowList decides whether there is anything to send; false means no broadcast,
            // and errors are only logged.
            if (null != proxyStore && proxyStore.fillFlowList(extra))
            {
                sendLocalBroadcast(ACTION_VPN_FLOW, extra);
            }
        }
        catch (Exception e)
        {
            LogUtil.e("本地流量统计广播失败", e);
        }
    }

    private ICGProxyException buildProxyException(String code, Throwable cause)
    {
        // These three codes mean the order cannot be used, so the proxy is switched off as a side
        // effect of building the exception.
        if (TextUtils.equals(code, EXCEPTION_CODE_ORDER)
                || TextUtils.equals(code, EXCEPTION_CODE_FROZEN)
                || TextUtils.equals(code, EXCEPTION_CODE_USER))
        {
            LogUtil.d("抛出代理异常，需要关闭当前定向流量能力");
            stopProxy();
        }
        ICGProxyException proxyException = new ICGProxyException(code, cause);
        // Attaches a snapshot of the current order's fields when an order exists; otherwise only
        // the code and cause are set.
        if (null != currentOrder && null != currentOrder.orderInfo)
        {
            ProxyOrderCache.OrderInfo orderInfo = currentOrder.orderInfo;
            proxyException.setOrderId(orderInfo.getOrderId());
            proxyException.setOrderStatus(orderInfo.getStatus());
            proxyException.setOrderBalance(orderInfo.getBalance());
            proxyException.setCompanyBalance(orderInfo.getTotalBalance());
            proxyException.setOrderDayUsed(orderInfo.getDayUsed());
            proxyException.setDomain(orderInfo.getDomain());
            proxyException.setPort(orderInfo.getPort());
            proxyException.setKey(orderInfo.getKey());
        }
        LogUtil.d("抛出代理异常：" + code);
        return proxyException;
    }

    /**
     * 判断当前是否可以使用定向流量能力，超过3秒未检查时先测试连接代理服务器
     * 
     * @param hostname 目标host或ip
     */
    private synchronized boolean ensureProxyReady(String hostname, int port) throws Exception
    {
        if (proxyOpened && !isWifiNetState() && !isInBlackList(hostname))
        {
            long nowTime = System.currentTimeMillis();
            if (nowTime - lastCheckTime < 3000L)
            {
                // Inside the window, a false waitForRefresh is reported as no order and stops the
                // proxy.
                if (!currentOrder.orderInfo.waitForRefresh())
                    throw buildProxyException(EXCEPTION_CODE_ORDER, null);
                return true;
            }
            // A failed probe throws and lastCheckTime stays unchanged, so the next call probes
            // again.
            Socket sockTest = connectViaProxy(currentOrder, currentOrder.orderInfo.getDomain(),
                    Integer.parseInt(currentOrder.orderInfo.getPort()), 5000);
            Socks5Client.closeQuietly(sockTest);
            lastCheckTime = nowTime;
            // The network may have switched to Wi-Fi during the probe; then false is returned and
            // the caller connects directly.
            if (!isWifiNetState())
            {
                LogUtil.d("当前可用定向流量能力");
                return true;
            }
        }
        else
        {
            LogUtil.d("当前不可以使用定向流量能力");
        }
        return false;
    }

    private Context getContext()
    {
        return this.context;
    }

    private void sendLocalBroadcast(String action, Bundle extra)
    {
        // Before init the context is null and the broadcast is dropped; LocalBroadcastManager
        // delivers only inside this process.
        Context ctx = getContext();
        if (null != ctx)
        {
            Intent intent = new Intent(action);
            if (null != extra)
                intent.putExtras(extra);
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
        }
    }

    /**
     * 开始启动定向流量统计定时器
     */
    private void startFlowTimer()
    {
        // Only one task exists at a time, so repeated openProxy calls do not schedule extra
        // broadcasts.
        if (flowTimerTask == null)
        {
            flowTimerTask = new Runnable()
            {

                @Override
                public void run()
                {
                    broadcastFlowStats();
                    // Locked on the manager, like stopProxy, so a stop that nulls flowTimerTask
                    // cannot race with this rescheduling.
                    synchronized (ICGProxyManager.this)
                    {
                    if (flowTimerTask == this && proxyConfig.getStatus() > 0)
                    {
                        // The status is in seconds; for example status 5 reposts after 5000 ms.
                        workHandler.postDelayed(flowTimerTask, proxyConfig.getStatus() * 1000);
                    }
                    }
                }
            };
            // With status 0 or less the task is created but never posted; updateOrderStats then
            // broadcasts directly.
            if (proxyConfig.getStatus() > 0)
                workHandler.postDelayed(flowTimerTask, proxyConfig.getStatus() * 1000);
        }
    }

    private void stopFlowTimer()
    {
        if (flowTimerTask != null)
        {
            // Removes the pending run; a run already in progress sees flowTimerTask != this and
            // does not post itself again.
            workHandler.removeCallbacks(flowTimerTask);
            flowTimerTask = null;
        }
    }

    /**
     * 当网络状态改变后执行的操作
     */
    private void handleNetMessage(Message msg)
    {
        // 100 means mobile, 101 Wi-Fi and 102 no network; any other code keeps netState but still
        // broadcasts it.
        LogUtil.d("代理管理类接收到消息：" + msg.what);
        switch (msg.what)
        {
        case 100:
            netState = NET_MOBILE;
            break;
        case 102:
            netState = NET_NONE;
            break;
        case 101:
            netState = NET_WIFI;
            // On Wi-Fi the proxy is not used, so system proxy properties are blanked at once.
            clearSystemProxy();
            break;
        default:
            break;
        }
        Bundle netInfo = new Bundle();
        // The current netState is broadcast for every message, changed or not.
        netInfo.putInt(DATA_VPN_NET, netState);
        sendLocalBroadcast(ACTION_VPN_NET, netInfo);
    }

    /**
     * 当前网络状态是否为wifi
     */
    private boolean isWifiNetState()
    {
        return this.netState == NET_WIFI;
    }

    private boolean isInBlackList(String hostname)
    {
        // A host equal to the order's proxy domain is never treated as blacklisted, which keeps
        // the readiness probe to that domain working.
        boolean inBlackList = null != proxyConfig && proxyConfig.isBlackListed(hostname);
        if (inBlackList && null != currentOrder && null != currentOrder.orderInfo)
            return !TextUtils.equals(hostname, currentOrder.orderInfo.getDomain());
        return inBlackList;
    }

    private void clearSystemProxy()
    {
        try
        {
            // The properties are set to an empty host and port "0", not removed.
            System.setProperty("http.proxyHost", "");
            System.setProperty("http.proxyPort", "0");
            System.setProperty("https.proxyHost", "");
            System.setProperty("https.proxyPort", "0");
            LogUtil.d("注销代理系统属性");
        }
        catch (Exception e)
        {
            LogUtil.e("清理系统代理属性异常", e);
        }
    }

    /**
     * Static, so it holds no implicit reference to the manager; it reaches the manager only
     * through a soft reference.
     */
    private static class ManagerHandler extends Handler
    {

        private SoftReference<ICGProxyManager> managerRef;

        ManagerHandler(ICGProxyManager manager)
        {
            super(Looper.getMainLooper());
            managerRef = new SoftReference<ICGProxyManager>(manager);
        }

        @Override
        public void handleMessage(Message msg)
        {
            // If the reference has been cleared, the message is dropped.
            ICGProxyManager vpnManager = managerRef.get();
            if (null != vpnManager)
                vpnManager.handleNetMessage(msg);
        }

    }

    /**
     * WebView回调类
     */
    public interface WebViewCallback
    {
        /**
         * Called on the main thread once the WebView proxy has been set or cleared.
         */
        void onSetupFinish();

        /**
         * Called on the main thread with the probe's ICGProxyException, or with a wrapped
         * other-error exception.
         */
        void onSetupFail(ICGProxyException officialException);
    }

    /**
     * 广播action:流量信息
     */
    public static final String ACTION_VPN_FLOW = "com.cn21.flowcon.vpn.flow.action";
    /**
     * 广播action:网络切换
     */
    public static final String ACTION_VPN_NET = "com.cn21.flowcon.vpn.net.action";
    /**
     * 广播action:异常
     */
    public static final String ACTION_VPN_EXCEPTION = "com.cn21.flowcon.vpn.exception.action";
    /**
     * 数据key:流量统计列表
     */
    public static final String DATA_VPN_FLOW_LIST = "vpn_data_flow_list";
    /**
     * 数据key:当前网络类型 wifi or mobile or none
     */
    public static final String DATA_VPN_NET = "vpn_data_net";
    /**
     * 数据key:错误码
     */
    public static final String DATA_VPN_CODE = "vpn_data_code";
    /**
     * 异常错误码:未知异常
     */
    public static final String EXCEPTION_CODE_UNKNOWN = "10000";
    /**
     * 异常错误码:未准备
     */
    public static final String EXCEPTION_CODE_PREPARE = "10001";
    /**
     * 异常错误码:未开启
     */
    public static final String EXCEPTION_CODE_ESTABLISH = "10002";
    /**
     * 异常错误码:未保护
     */
    public static final String EXCEPTION_CODE_PROTECT = "10003";
    /**
     * 异常错误码:连接失败
     */
    public static final String EXCEPTION_CODE_CONNECT = "10004";
    /**
     * 异常错误码:其他异常
     */
    public static final String EXCEPTION_CODE_OTHER = "10005";
    /**
     * 异常错误码:无订单
     */
    public static final String EXCEPTION_CODE_ORDER = "10006";
    /**
     * 异常错误码:流量冻结
     */
    public static final String EXCEPTION_CODE_FROZEN = "10007";
    /**
     * 异常错误码:流量被其他应用占用
     */
    public static final String EXCEPTION_CODE_OCCUPANCY = "10008";
    /**
     * 异常错误码:用户信息失效
     */
    public static final String EXCEPTION_CODE_USER = "10009";
    /**
     * 异常错误码:定向流量移除
     */
    public static final String EXCEPTION_CODE_REMOVED = "10010";
    /**
     * 异常错误码:定向流量查询失败
     */
    public static final String EXCEPTION_CODE_FAIL = "10011";
    /**
     * 异常错误码:获取openId失败
     */
    public static final String EXCEPTION_CODE_OPEN_FAIL = "10012";
    /**
     * 异常错误码:未获取openId
     */
    public static final String EXCEPTION_CODE_OPEN_UNKNOWN = "10013";
    /**
     * 网络状态:数字网络
     */
    public static final int NET_MOBILE = 0;
    /**
     * 网络状态:wifi网络
     */
    public static final int NET_WIFI = 1;
    /**
     * 网络状态:无网络
     */
    public static final int NET_NONE = 2;
    /**
     * 模式:代理所有应用
     */
    public static final int MODE_ALL = 1;
    /**
     * 模式:仅本应用
     */
    public static final int MODE_SELF = 2;

}
