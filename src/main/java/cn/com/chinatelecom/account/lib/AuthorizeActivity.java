/*
 * Hosts a WebView login page and reports its outcome to a caller-supplied Messenger, then
 * finishes. launch packs headers, params and the Messenger into the Intent, and onCreate unpacks
 * them, builds the WebView with a JavaScript bridge, expires the encrypted login cache and loads
 * the stored or bundled login page. The page then drives the flow through JSKitOnClient: gateway
 * login on a background thread, cached-login checks, and success or cancel callbacks. These write
 * the shared authResult and resultJson fields and end in finishWithMessage. The cache keys aati,
 * aamis and aaacs are written together after a gateway success and cleared together on expiry.
 */
package cn.com.chinatelecom.account.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.com.chinatelecom.account.lib.bean.AuthResult;
import cn.com.chinatelecom.account.lib.bean.EnumSdkName;
import cn.com.chinatelecom.account.lib.bean.ParcelableMap;
import cn.com.chinatelecom.account.lib.bean.QueryUserInfoResult;
import cn.com.chinatelecom.account.lib.cache.CacheHelper;
import cn.com.chinatelecom.account.lib.ct.Authorizer;
import cn.com.chinatelecom.account.lib.mulutils.MULUtils;
import cn.com.chinatelecom.account.lib.mulutils.StringUtil;
import cn.com.chinatelecom.account.lib.net.NetAccess;
import cn.com.chinatelecom.account.lib.utils.DeviceInfoUtil;
import cn.com.chinatelecom.account.lib.utils.Logger;
import cn.com.chinatelecom.account.lib.utils.NetworkUtil;
import cn.com.chinatelecom.account.lib.utils.ScreenUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State here is shared with the JSKitOnClient bridge, whose methods read and write authResult,
 * resultJson, clientInitData and webView directly.
 */
public class AuthorizeActivity extends Activity {
    static final String TAG = AuthorizeActivity.class.getSimpleName();
    protected LinearLayout rootLayout = null;

    private String appKey = null;
    /**
     * App secret from Auth, used as the XXTea key for every cached value and for decrypting page
     * return parameters.
     */
    String encryptKey = null;

    private EnumSdkName sdkName = null;

    private Intent intent = null;
    private Map additionalHeaders = null;
    Map params = null;
    private Messenger messenger = null;
    protected WebView webView = null;
    private String deviceInfo = "";

    JSONObject clientInitData = null;
    AuthResult authResult;
    /**
     * Static, so it is shared by all instances; onCreate reloads it from preferences, and
     * redirectJs and onBackPressed resolve pages against it.
     */
    static String loginUrl;
    Context context;
    /**
     * Filled from params under "mobileList"; isMobileInList treats its elements as Strings.
     */
    ArrayList mobileList = null;
    private FileChooserChromeClient chromeClient;
    ProgressBar progressBar;
    /**
     * js调用返回值
     */
    JSONObject resultJson;
    /**
     * Only an 11-character number is masked, by replacing indexes 3 to 6: "13812345678" becomes
     * "138****5678"; any other length is returned unchanged.
     */
    private String maskMobile(String mobileName) {
        StringBuffer stringBuffer = new StringBuffer(mobileName);
        if (!TextUtils.isEmpty(mobileName) && mobileName.length() == 11) {
            stringBuffer.replace(3, 7, "****");
        }
        return stringBuffer.toString();
    }
    /**
     * Writes into one shared resultJson, created on first use, so each call overwrites the
     * previous values for the same keys; islogin is stored as the string "true" or "false".
     */
    final void putResult(int result, String maskMobile, String msg,
                         String networktype, boolean islogin) {
        if (resultJson == null) {
            resultJson = new JSONObject();
        }
        try {
            resultJson.put("result", result);
            resultJson.put("mobile", maskMobile);
            resultJson.put("networktype", networktype);
            resultJson.put("msg", msg);
            resultJson.put("islogin", islogin + "");
        } catch (JSONException e) {
            Logger.e("", "", e);
        } catch (Exception e) {
            Logger.e("", "", e);
        }
    }
    /**
     * The what code tells the receiver which path produced res: 0 for a direct success, -8000 for
     * page-driven results via finishWithResult.
     */
    private void postResult(int what, JSONObject res) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = res;
        finishWithMessage(msg);
    }
    /**
     * The extra keys "parcelableMap", "mMessenger" and "deviceInfo" must match the ones onCreate
     * reads back.
     */
    public static void launch(Context context, String appKey,
                              Map additionalHeaders, Map params, Messenger messenger,
                              String deviceInfo) {
        Intent intent = new Intent(context, AuthorizeActivity.class);
        ParcelableMap parcelableMap = new ParcelableMap(additionalHeaders,
                params);
        intent.putExtra("parcelableMap", parcelableMap);
        intent.putExtra("mMessenger", messenger);
        intent.putExtra("deviceInfo", deviceInfo);
        context.startActivity(intent);
    }
    /**
     * Send failures are only logged and the activity finishes anyway, so the caller can end up
     * with no message; with no Messenger it simply finishes.
     */
    private void finishWithMessage(Message msg) {
        if (messenger != null) {
            try {
                messenger.send(msg);
            } catch (RemoteException e) {
                Logger.w(TAG, "finishResult throw Exception:", e);
            } catch (RuntimeException e) {
                Logger.w(TAG, "finishResult throw Exception:", e);
            } catch (Exception e) {
                Logger.w(TAG, "finishResult throw Exception:", e);
            }
        }
        finish();
    }
    /**
     * Builds the transparent, full-size WebView and a 7 px horizontal progress bar that is added
     * to the root layout's parent rather than to the root itself. Progress bar errors are logged
     * so the WebView setup still completes. The user agent gets the extra header parameters
     * appended, and the bridge is registered under the JavaScript name "JSKitOnClient".
     */
    private void setWebView(LinearLayout rootLayout) {
        webView = new WebView(this);
        webView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setBackgroundColor(0x00000000);
        webView.setVerticalScrollBarEnabled(false);
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        try {
            progressBar.setIndeterminate(false);
            progressBar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.ctasdk_progress_bar_gradient));
            progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 7));
            ViewGroup parent = (ViewGroup) rootLayout.getParent();
            parent.addView(progressBar);
        } catch (Exception e) {
            Logger.w(TAG, "setWebView throw Exception:", e);
        }
        rootLayout.addView(webView);

        WebSettings webSettings = webView.getSettings();
        if (additionalHeaders != null && additionalHeaders.size() > 0) {
            String userAgentString = webSettings.getUserAgentString();
            userAgentString = userAgentString
                    + NetAccess.getUserAgentStringParams(additionalHeaders);
            webSettings.setUserAgentString(userAgentString);
        }
        // Mixed-content mode exists only from API 21, so older versions keep their default.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // On API 16 and above the setter is called directly; below it the method is looked up by
        // reflection, and a missing method is only logged.
        if (Build.VERSION.SDK_INT >= 16) {
            webSettings.setAllowUniversalAccessFromFileURLs(true);
        } else {
            try {
                Method m = webSettings.getClass().getMethod(
                        "setAllowUniversalAccessFromFileURLs", boolean.class);
                if (m != null) {
                    m.invoke(webSettings, (Boolean) true);
                }

            } catch (NoSuchMethodException e1) {
                Logger.e("", "", e1);
            } catch (InvocationTargetException e) {
                Logger.e("", "", e);
            } catch (IllegalAccessException e) {
                Logger.e("", "", e);
            }
        }
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JSKitOnClient(this),
                "JSKitOnClient");
        webView.setWebViewClient(new AuthWebViewClient(this, rootLayout));
        chromeClient = new FileChooserChromeClient(this);
        webView.setWebChromeClient(chromeClient);
    }
    /**
     * Accepts the cached result only when the stored device identity string matches the current
     * one and a remote user query with the cached token returns result 0 with the same userName
     * and a userId equal as text. A query failure or mismatch yields -71004; a device mismatch or
     * absent cache yields -71005. Each outcome is reported and written to resultJson.
     */
    private void verifyCachedLogin(AuthResult saveAuthResult, String aamis) {
        if (DeviceInfoUtil.isImeiAndImsiEquals(context, aamis) && saveAuthResult != null) {
            String accessToken = saveAuthResult.accessToken;
            QueryUserInfoResult queryUserInfoResult  = null;
            try {
                queryUserInfoResult = Authorizer.getInstance(context)
                        .querUserInfo(accessToken);
            } catch (Exception e) {
                Logger.e("error", "error request", e);
            }
            if (queryUserInfoResult != null
                    && queryUserInfoResult.result == 0
                    && !TextUtils.isEmpty(queryUserInfoResult.userName)
                    && queryUserInfoResult.userName.equals(saveAuthResult.userName)
                    && saveAuthResult.userId
                    .equals("" + queryUserInfoResult.userId)) {
                authResult = saveAuthResult;
                putResult(0, maskMobile(authResult.mobileName), "登录成功",
                        NetworkUtil.getNetworkType(context), isMobileInList(authResult.mobileName));
                reportLogin("doCacheRequest", "2", NetworkUtil.getNetworkType(context),
                        "0", "成功", authResult.mobileName);
            } else {
                reportLogin("doCacheRequest", "2", NetworkUtil.getNetworkType(context),
                        "-71004", "登录失败", "");
                putResult(-71004, "", "登录失败", NetworkUtil.getNetworkType(context), false);
            }
        } else {
            reportLogin("doCacheRequest", "2", NetworkUtil.getNetworkType(context), "-71005",
                    "卡不一致,登录失败", "");
            putResult(-71005, "", "机卡不一致", NetworkUtil.getNetworkType(context), false);
        }
    }
    /**
     * Reporting runs on its own thread and is not awaited; the positional string arguments are
     * passed through unchanged.
     */
    private void reportLogin(String finalLoginType, String s, String s1, String s2, String s3, String s4) {
        new ReportThread(this, finalLoginType, s , s1, s2, s3, s4).start();
    }
    /**
     * Builds the JSON the page reads through getClientInitData. logincache is "true" only when the
     * aaacs value decrypts to a non-empty string. hideTop and hasat are joined to "" so a missing
     * key becomes the text "null". A failed cast of any String param is caught, leaving the keys
     * added so far.
     */
    private void buildClientInitData(Map params) {
        if (params == null)
            return;
        String encryptAAACS = CacheHelper.getSharedPreferencePrivateString(
                context, "aaacs", "");
        String aaacs = "";
        if (!TextUtils.isEmpty(encryptAAACS)) {
            aaacs = MULUtils.decryptXXTea(encryptAAACS, encryptKey);
        }
        String cacheDataFlag = "false";
        if (!TextUtils.isEmpty(aaacs)) {
            cacheDataFlag = "true";
        }
        Logger.e("logincache", cacheDataFlag + "");
        JSONObject json = new JSONObject();
        try {
            json.put("loginway", (String) params.get("loginWay"));
            json.put("accounttype", (String) params.get("accountType"));
            json.put("networktype", NetworkUtil.getNetworkType(context));
            json.put("logincache", cacheDataFlag);
            json.put("deviceid", null == deviceInfo ? "" : deviceInfo);
            json.put("appkey", appKey);
            json.put("appname", (String) params.get("appName"));
            json.put("showthirdlogin", (String) params.get("showThirdLogin"));
            json.put("hidetop", "" + params.get("hideTop"));
            json.put("hasat", "" + params.get("hasat"));
        } catch (JSONException e) {
            Logger.e("", "", e);
        } catch (Exception e) {
            Logger.e("", "", e);
        }
        clientInitData = json;
    }
    /**
     * All three cache keys go into one commit, so the timestamp, the encrypted device identity and
     * the encrypted auth JSON stay consistent for tryCachedLogin and the expiry check in onCreate.
     */
    private void saveLoginCache(JSONObject json) {
        if (null != json) {
            try {
                SharedPreferences.Editor editor = CacheHelper
                        .getSharedPreferencePrivateEditor(context);
                if (null != editor) {
                    editor.putLong("aati",
                            System.currentTimeMillis());
                    String dataString = MULUtils.encryptXXTea(
                            DeviceInfoUtil.getImeiAndImsi(context), encryptKey);
                    editor.putString("aamis",
                            dataString);
                    editor.putString("aaacs",
                            MULUtils.encryptXXTea(json.toString(), encryptKey));
                    editor.commit();
                }
            } catch (Exception e) {
                Logger.e(TAG, "save error", e);
            }
        }
    }
    /**
     * Tries the network gateway first. On success it stores authResult, writes resultJson, and
     * caches the result only when the device identity is valid. On failure it falls back to
     * verifyCachedLogin only if hasCache is set, otherwise it writes -71006.
     */
    private void loginWithGateway(boolean hasCache, AuthResult saveAuthResult, String imeiAndimsi) {
        AuthResult gateResult = null;
        try {
            JSONObject gatwayJson = Authorizer.getInstance(context)
                    .wholeNetWorkGateway("");
            gateResult = new AuthResult().parse(gatwayJson);
        } catch (Exception e1) {
            Logger.e("", "", e1);
        }
        if (gateResult != null && gateResult.result == 0
                && !TextUtils.isEmpty(gateResult.userName)) {
            authResult = gateResult;
            putResult(0, maskMobile(authResult.mobileName), "登录成功",
                    NetworkUtil.getNetworkType(context), isMobileInList(authResult.mobileName));
            if (DeviceInfoUtil.isImeiAndImsiValid(context)) {
                if (gateResult.result == 0
                        && !TextUtils.isEmpty(gateResult.userName)) {
                    saveLoginCache(authResult.toJSONObject());
                }
            }
            reportLogin("doGateWayLogin", "2", NetworkUtil.getNetworkType(context), "0",
                    "成功", authResult.mobileName);
        } else if (hasCache) {
            verifyCachedLogin(saveAuthResult, imeiAndimsi);
        } else {
            reportLogin("doGateWayLogin", "2", NetworkUtil.getNetworkType(context), "-71006",
                    "登录失败", "");
            putResult(-71006, "", "登录失败", NetworkUtil.getNetworkType(context), false);
        }
    }

    /**
     * Every page-driven result leaves with what -8000, as opposed to the 0 used by
     * autoLoginSuccess and onActivityResult.
     */
    private void finishWithResult(JSONObject result) {
        postResult(-8000, result);
    }
    /**
     * Linear scan with exact string equality; an empty mobile or null list gives false, and a
     * non-String element would throw a ClassCastException.
     */
    private boolean isMobileInList(String mobile) {
        if (!TextUtils.isEmpty(mobile) && null != mobileList) {
            int size = mobileList.size();
            for (int i = 0; i < size; i++) {
                String cacheMobile = (String) mobileList.get(i);
                if (!TextUtils.isEmpty(cacheMobile) && cacheMobile.equals(mobile)) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Wraps parseReturnParams and copies the top-level result and msg into the decoded map. For
     * {"result":0,"msg":"ok","returnParas":"..."} it returns the decoded params plus result 0 and
     * msg "ok". An empty returnParas or unparseable data gives null. If result is missing, the
     * decoded map is returned without it, because the exception comes after assignment.
     */
    final JSONObject parseAuthResponse(String data) {
        JSONObject json = null;
        try {
            JSONObject responseJson = new JSONObject(data);
            String returnParas = responseJson.optString("returnParas");
            if (!TextUtils.isEmpty(returnParas)) {
                json = parseReturnParams(returnParas);
                if (json != null) {
                    json.put("result", responseJson.getInt("result"));
                    json.put("msg", responseJson.optString("msg"));
                }
            }
        } catch (JSONException e) {
            Logger.e("", "JSONException", e);
        }
        return json;
    }

    /**
     * Chooses the login route from cache and network state. With a cached result of 0: no network
     * gives -71002, mobile data runs the gateway with cache fallback, and Wi-Fi verifies the cache
     * only. Without it: mobile data runs the gateway alone, Wi-Fi gives -71007, and no network
     * gives -71008. If no branch matches, resultJson is left as it was.
     */
    final void tryCachedLogin() {
        String jsonData = null;
        String imeiAndimsi = null;
        AuthResult saveAuthResult = null;
        try {
            String data = CacheHelper.getSharedPreferencePrivateString(
                    context, "aaacs", "");
            String imei = CacheHelper.getSharedPreferencePrivateString(
                    context, "aamis", "");
            // Decryption happens only when both aaacs and aamis are present, so a partly cleared
            // cache counts as no cache.
            if (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(imei)) {
                jsonData = MULUtils.decryptXXTea(data, encryptKey);
                imeiAndimsi = MULUtils.decryptXXTea(imei, encryptKey);
            }
            if (!TextUtils.isEmpty(jsonData)) {
                JSONObject saveJson = new JSONObject(jsonData);
                saveAuthResult = new AuthResult().parse(saveJson);
            }
        } catch (JSONException e1) {
            Logger.e("", "", e1);
        } catch (Exception e1) {
            Logger.e("", "", e1);
        }
        // Reset so a success left over from an earlier attempt cannot be reported by
        // autoLoginSuccess.
        authResult = null;
        if (saveAuthResult != null && saveAuthResult.result == 0) {
            if (!NetworkUtil.isNetworkAvailable(context)) {
                putResult(-71002, "", "无网络，登录失败",
                        NetworkUtil.getNetworkType(context), false);
            } else if (NetworkUtil.isNetworkAvailable(context)
                    && NetworkUtil.isMobileConnected(context)) {
                loginWithGateway(true, saveAuthResult, imeiAndimsi); // 网关登录，有缓存
            } else if (NetworkUtil.isWifiConnected(context)) {
                verifyCachedLogin(saveAuthResult, imeiAndimsi);
            }
        } else {
            if (NetworkUtil.isNetworkAvailable(context)
                    && NetworkUtil.isMobileConnected(context)) {
                loginWithGateway(false, saveAuthResult, imeiAndimsi); // 网关登录，无缓存
            } else if (NetworkUtil.isWifiConnected(context)) {
                putResult(-71007, "", "wifi无，登录失败",
                        NetworkUtil.getNetworkType(context), false);
            } else if (!NetworkUtil.isNetworkAvailable(context)) {
                putResult(-71008, "", "无网络，登录失败", "unnet", false);
            }
        }
    }

    /**
     * Writes empty strings and a zero time in one commit; the empty aaacs and aamis make
     * tryCachedLogin and buildClientInitData treat the cache as absent.
     */
    private void clearLoginCache() {
        try {
            SharedPreferences.Editor editor = CacheHelper
                    .getSharedPreferencePrivateEditor(context);
            if (null != editor) {
                editor.putLong("aati", 0L);
                editor.putString("aamis", "");
                editor.putString("aaacs", "");
                editor.commit();
            }
        } catch (Exception e) {
            Logger.e("clearLd", "save error", e);
        }
    }
    /**
     * An unparseable string leaves result null, and that null is still sent as the message object.
     */
    final void handleLogout(String resultString) {
        JSONObject result = null;
        try {
            result = new JSONObject(resultString);
        } catch (JSONException e) {
            Logger.w(TAG, "finishResult throw JSONException:", e);
        }
        finishWithResult(result);
    }
    /**
     * Decodes two levels: the outer URL parameters hold "paras", whose value is decrypted with
     * encryptKey and parsed again as URL parameters. For example "paras=X" becomes the map from
     * decrypting X to "a=1&b=2", namely {a:1,b:2}. If decryption yields nothing, the outer map is
     * kept. The mailp key is always stripped from the returned map.
     */
    private JSONObject parseReturnParams(String returnParas) {
        JSONObject jo = NetAccess.parseUrlParams(returnParas);
        if (jo != null) {
            String params = MULUtils.decryptXXTea(jo.optString("paras"),
                    encryptKey);
            if (!TextUtils.isEmpty(params)) {
                jo = NetAccess.parseUrlParams(params);
            }
            if (jo != null) {
                jo.remove("mailp");
            }
        }
        return jo;
    }
    /**
     * Touches the WebView, so callers off the UI thread must post it, as GatewayLoginTask does; an
     * empty loginUrl falls back to the bundled asset page.
     */
    private void loadLoginPage() {
        Logger.e(TAG, " requestWebView.requestWebviewUrl ---" + loginUrl);
        if (!TextUtils.isEmpty(loginUrl)) {
            webView.loadUrl(loginUrl);
        } else {
            webView.loadUrl("file:///android_asset/ctares/auto_login.html");
        }
    }
    @Override
    public void finish() {
        super.finish();
    }
    /**
     * Request codes 10000 and 10001 hand the picked file URI, or null on cancel, to the chrome
     * client's two receive methods. Independently, a "result" extra is decrypted with a fixed key.
     * Any code other than 7002 is forwarded with what 0 and the activity finishes; 7002 keeps it
     * open.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 10000) {
            if (chromeClient != null) {
                Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
                chromeClient.receiveData(result);
            }
        } else if (requestCode == 10001) {
            if (chromeClient != null) {
                Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
                chromeClient.receiveDataFor5(result);
            }
        }
        Message msg = Message.obtain();
        JSONObject result = null;
        if (data != null && !TextUtils.isEmpty(data.getStringExtra("result"))) {
            String r = data.getStringExtra("result");
            try {
                String s = MULUtils.decryptXXTea(r, "cn.com.chinatelecom.account");
                result = new JSONObject(s);
                int resultCode1 = result.optInt("result");
                if (resultCode1 != 7002) {
                    msg.obj = result;
                    msg.what = 0;
                    finishWithMessage(msg);
                }
            } catch (Exception e) {
                Logger.w(TAG, "onActivityResult Exception", e);
                msg.what = -1;
            }
        }
    }

    /**
     * Decides by the current URL. Error, password and SMS pages reload loginUrl, the auto-login
     * page cancels with -7002, and other pages step back in history. With no history it also
     * cancels with -7002. If history exists but the URL is null, nothing happens.
     */
    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            Logger.e(TAG, "onBackPressed");
            Logger.e(TAG, "onBackPressed requestWebviewUrl==" + loginUrl);
            if (webView.getUrl() != null) {
                if (webView.getUrl().contains("/error.html")
                        || webView.getUrl().contains("/login.html")
                        || webView.getUrl().contains("/sms_login.html")) {
                    webView.loadUrl(loginUrl);
                } else if (webView.getUrl().contains(
                        "/auto_login.html")) {
                    JSONObject jo = new JSONObject();
                    Logger.e(TAG,
                            "mWebView.getUrl().contains(\"auto_login.html\")");
                    finishWithResult(StateCodeDescription
                            .setResultCodeAndMsg(jo,
                                    -7002,
                                    "用户取消!"));
                } else {
                    webView.goBack();
                }
            }
        } else {
            JSONObject jo = new JSONObject();
            finishWithResult(StateCodeDescription.setResultCodeAndMsg(jo,
                    -7002, "用户取消!"));
        }
    }
    /**
     * Fields must be read from the Intent before setWebView, because the user agent depends on
     * additionalHeaders. The cache expiry check runs before the page loads, so getClientInitData
     * reports an expired cache as absent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootLayout = new LinearLayout(this);
        setContentView(rootLayout);
        // Orientation comes from Auth's configuration for this activity rather than from the
        // manifest.
        setRequestedOrientation(Auth.getScreenChoise(AuthorizeActivity.this));
        context = this;
        appKey = Auth.getAppKey(this);
        encryptKey = Auth.getAppSecret(this);
        sdkName = Auth.getSdkName(this);
        intent = getIntent();
        deviceInfo = intent.getStringExtra("deviceInfo");
        ParcelableMap parcelableMap = intent
                .getParcelableExtra("parcelableMap");
        if (parcelableMap != null) {
            additionalHeaders = parcelableMap.getAdditionalHeaders();
            params = parcelableMap.getParams();
        }
        messenger = (Messenger) intent.getParcelableExtra("mMessenger");
        if (params != null) {
            try{
                mobileList = (ArrayList) params.get("mobileList");
            } catch (Exception e) {
                Logger.e(TAG,"list error" ,e);
            }
        }
        setWebView(rootLayout);
        long saveTime = CacheHelper.getSharedPreferencePrivateLong(context, "aati", 0L);
        // An entry older than the limit of 7 passed to isTimeValid is wiped before any login
        // attempt reads it.
        if(!StringUtil.isTimeValid(saveTime, 7)) {
            clearLoginCache();
        }
        loginUrl = CacheHelper.getSharedPreferencePrivateString(context, "loginUrl", "file:///android_asset/ctares/auto_login.html");
        loadLoginPage();
    }

    /**
     * Bridge exposed to page JavaScript. WebView calls these methods on its own background thread,
     * not the UI thread, so every WebView operation here is posted to the main looper or to the
     * WebView.
     */
    static class JSKitOnClient {
        final AuthorizeActivity activity;
        JSKitOnClient(AuthorizeActivity activity) {
            this.activity = activity;
        }
        @JavascriptInterface
        public void methodWithJsonPara(String result) {
            JSONObject json = null;
            try {
                json = new JSONObject(result);
                if (-5000 == json
                        .optInt("result")) {
                    if (!TextUtils.isEmpty(json
                            .optString("msg"))) {
                        Logger.showToast(activity.context, json.optString("msg"));
                    }
                    return;
                }
            } catch (JSONException e) {
                Logger.w(TAG,
                        "JSKitOnClient methodWithJsonPara JSONException",
                        e);
            }
            activity.finishWithResult(json);
        }

        @JavascriptInterface
        public int getScreenHeight() {
            return (int) ScreenUtil.px2dip(activity.context,
                    ScreenUtil.getScreenHeight(
                            activity) - ScreenUtil.getStatusBarHeight(
                            activity));
        }
        @JavascriptInterface
        public String getClientInitData() {
            if (activity.clientInitData == null) {
                activity.buildClientInitData(activity.params);
            }
            return activity.clientInitData == null ? "" : activity.clientInitData
                    .toString();
        }
        @JavascriptInterface
        public void loginOut(String result) {
            activity.handleLogout(result);
        }


        @JavascriptInterface
        public void redirectJs(String string) {
            try {
                JSONObject jsonObject = new JSONObject(string);
                String toUrl = jsonObject.getString("toUrl");
                if (toUrl != null) {
                    if (!toUrl.startsWith("http")) {
                        if (!TextUtils.isEmpty(loginUrl)) {
                            toUrl = loginUrl
                                    .substring(
                                            0,
                                            loginUrl.lastIndexOf('/')
                                                    + 1)
                                    + toUrl;
                        }
                    }
                }
                if (null != activity.context) {
                    Handler redirectHandler = new Handler(
                            activity.context.getMainLooper());
                    class RedirectTask implements Runnable {
                        String urlString;

                        RedirectTask(String url) {
                            urlString = url;
                        }

                        @Override
                        public void run() {
                            activity.webView.loadUrl(urlString);
                        }

                    }
                    redirectHandler.postDelayed(new RedirectTask(toUrl), 200);
                }
            } catch (Exception e) {
                Logger.e("", "", e);
            }
        }



        @JavascriptInterface
        public void autoLoginSuccess() {
            Logger.e("mangos", "登录成功");
            if (activity.authResult != null && activity.authResult.result == 0) {
                activity.postResult(0, activity.authResult.toJSONObject());
            } else {
                activity.putResult(-71001, "", "登录失败", NetworkUtil.getNetworkType(activity.context), false);
                class DelayedFinishTask implements Runnable {
                    @Override
                    public void run() {
                        activity.finishWithResult(activity.resultJson);
                    }
                }
                if (null != activity.context) {
                    Handler redirectHandler = new Handler(activity.context.getMainLooper());
                    redirectHandler.postDelayed(new DelayedFinishTask(), 300);
                }
            }
            activity.authResult = null;
        }


        @JavascriptInterface
        public String getClassName() {
            return "JSKitOnClient";
        }

        @JavascriptInterface
        public String isNetworkAvailable(String result) {
            boolean available = NetworkUtil.isNetworkAvailable(
                    activity.context);
            return available ? "true" : "false";
        }

        @JavascriptInterface
        public void callClientKeyBoard(String text) {
            activity.webView.post(new Runnable() {
                @Override
                public void run() {
                    activity.webView.requestFocus(View.FOCUS_DOWN);
                }
            });
            try {
                InputMethodManager imm = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                imm.isActive();
            } catch (Exception e) {
                Logger.e("", "", e);
            }
        }

        @JavascriptInterface
        public void hideClientKeyBoard() {
            ScreenUtil.hideKeyboard(activity.context);
        }
        @JavascriptInterface
        public void gatewayLogin() {
            GatewayLoginTask task = new GatewayLoginTask();
            task.start();
        }

        /**
         * Repeats loginWithGateway's success path without the cache fallback: it stores authResult
         * and resultJson, caches when the device identity is valid, and reports. It does not
         * finish; the stored authResult waits for autoLoginSuccess. On failure the login page is
         * reloaded on the UI thread.
         */
        private class GatewayLoginTask extends Thread {
            @Override
            public void run() {
                AuthResult authResult = null;
                JSONObject gatwayJson = null;
                try {
                    gatwayJson = Authorizer.getInstance(activity.context)
                            .wholeNetWorkGateway("");
                    authResult = new AuthResult().parse(gatwayJson);
                } catch (Exception e1) {
                    Logger.e("", "", e1);
                }

                if (authResult != null && authResult.result == 0
                        && !TextUtils.isEmpty(authResult.userName)) {
                    if (!TextUtils.isEmpty(authResult.userName)) {
                        activity.authResult = authResult;

                        activity.putResult(0, activity.maskMobile(activity.authResult.mobileName), "登录成功", NetworkUtil.getNetworkType(activity.context), activity.isMobileInList(activity.authResult.mobileName));

                        if (DeviceInfoUtil.isImeiAndImsiValid(activity.context)) {
                            if (authResult.result == 0
                                    && !TextUtils.isEmpty(authResult.userName)) {
                                activity.saveLoginCache(authResult.toJSONObject());
                            }
                        }
                        activity.reportLogin("doGateWayLogin", "2",
                                NetworkUtil.getNetworkType(activity.context), "0", "成功",
                                authResult.mobileName);
                    }
                } else {
                    // WebView must be driven from the UI thread
                    activity.webView.post(new Runnable() {
                        @Override
                        public void run() {
                            activity.loadLoginPage();
                        }
                    });
                }
            }
        }

        @JavascriptInterface
        public void myPageColse(String result) {
            activity.handleLogout(result);
        }

        @JavascriptInterface
        public void logined(String result) {
            activity.finishWithResult(MULUtils.decryptResponseData(result, activity.encryptKey));
        }

        /**
         *
         * @param data json data
         */
        @JavascriptInterface
        public void loginSuccess(String data) {
            boolean finished = true;
            JSONObject json = null;
            if (!TextUtils.isEmpty(data)) {
                json = activity.parseAuthResponse(data);
            }
            if (json != null) {
                AuthResult authResult = null;
                try {
                    authResult = new AuthResult().parse(json);
                } catch (Exception e) {
                    Logger.e(TAG, "Exception e", e);
                }
                if (authResult != null && authResult.result == 0) {
                    if (activity.isMobileInList(authResult.mobileName)) {
                        activity.resultJson = json;
                        if (activity.context != null) {
                            finished = false;
                            Handler redirectHandler = new Handler(activity.context.getMainLooper());
                            class DelayedSuccessTask implements Runnable {
                                @Override
                                public void run() {
                                    activity.finishWithResult(activity.resultJson);
                                }
                            }
                            redirectHandler.postDelayed(new DelayedSuccessTask(), 300);
                        }

                    }
                }
            } else {
                json = StateCodeDescription.setResultCodeAndMsg(new JSONObject(),
                        -7005, "登录失败");
            }
            if (finished) {
                activity.finishWithResult(json);
            }
        }
    }

    @Override
    protected void onDestroy() {
        try {
            if (null != rootLayout) {
                rootLayout.removeAllViews();
            }
        } catch (Exception e) {
            Logger.w(TAG, "onDestroy Exception", e);
        }
        try {
            if (webView != null) {
                webView.setVisibility(View.GONE);
                webView.removeAllViews();
                webView.destroy();
            }
        } catch (Exception e) {
            Logger.w(TAG, "onDestroy Exception", e);
        }
        super.onDestroy();
    }
}
