/*
 * Singleton client for a remote account API and its login pages: password, SMS, gateway and
 * one-key login, token checks for third-party accounts, device, balance and package queries, and
 * WebView pages. Most public methods build a parameter map and pass it to requestPost. requestPost
 * adds a time stamp if missing, sends directly or through a stored proxy, reports the call to
 * statReporter and runs handleResponse, and the caller wraps the JSON in a result bean. Page flows
 * start an Activity and take their result from a SyncMessenger message. Login results go through
 * updateLoginData and have userToken removed before they return. Shared state is the context,
 * per-device keys built in the constructor, a lazily read user-info cache and flags driven by the
 * CTPass service connection and callback.
 */
package cn.com.chinatelecom.account.lib.ct;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.com.chinatelecom.account.lib.Auth;
import cn.com.chinatelecom.account.lib.AuthorizeActivity;
import cn.com.chinatelecom.account.lib.CommonAuthorizeActivity;
import cn.com.chinatelecom.account.lib.CtListener;
import cn.com.chinatelecom.account.lib.StateCodeDescription;
import cn.com.chinatelecom.account.lib.SyncMessenger;
import cn.com.chinatelecom.account.lib.WebViewActivity;
import cn.com.chinatelecom.account.lib.bean.AuthResult;
import cn.com.chinatelecom.account.lib.bean.BaseResult;
import cn.com.chinatelecom.account.lib.bean.EnumDoWhat;
import cn.com.chinatelecom.account.lib.bean.EnumSdkName;
import cn.com.chinatelecom.account.lib.bean.GatewayParamsBean;
import cn.com.chinatelecom.account.lib.bean.PackageResult;
import cn.com.chinatelecom.account.lib.bean.QQVerifyResult;
import cn.com.chinatelecom.account.lib.bean.QueryCTPassIdResult;
import cn.com.chinatelecom.account.lib.bean.QueryCTUserCurrentBalanceResult;
import cn.com.chinatelecom.account.lib.bean.QueryUserInfoResult;
import cn.com.chinatelecom.account.lib.bean.SurfingAuthorizeResult;
import cn.com.chinatelecom.account.lib.bean.SwitchStatusResult;
import cn.com.chinatelecom.account.lib.bean.UserDeviceInfoResult;
import cn.com.chinatelecom.account.lib.bean.WeChatVerifyResult;
import cn.com.chinatelecom.account.lib.bean.WeiboVerifyResult;
import cn.com.chinatelecom.account.lib.cache.CacheHelper;
import cn.com.chinatelecom.account.lib.mulutils.MULUtils;
import cn.com.chinatelecom.account.lib.mulutils.StringUtil;
import cn.com.chinatelecom.account.lib.net.NetAccessRequest;
import cn.com.chinatelecom.account.lib.utils.DeviceIdUtil;
import cn.com.chinatelecom.account.lib.utils.DeviceInfoUtil;
import cn.com.chinatelecom.account.lib.utils.LocationUtil;
import cn.com.chinatelecom.account.lib.utils.Logger;
import cn.com.chinatelecom.account.lib.utils.NetworkUtil;
import cn.com.chinatelecom.account.lib.utils.ResourceInitializer;
import cn.com.chinatelecom.account.lib.utils.ResourceUpdater;
import cn.com.chinatelecom.account.lib.utils.StatisticsReporter;
import cn.com.chinatelecom.ctpass.aidl.AIDLCallback;
import cn.com.chinatelecom.ctpass.aidl.ServiceAIDL;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses appKey, requests, additionalHeaders, sdkName and getTimeOffset inherited from Auth; callers
 * get the one shared instance through getInstance rather than the protected constructor.
 */
public class Authorizer extends Auth {

    final static String logTag = Authorizer.class.getSimpleName();

    /**
     * Builds four 32-character keys from a fixed prefix, the IMEI and a fixed suffix, then loads
     * config, binds the CTPass service and creates the statistics reporter. The keys must be set
     * before getSystemUserInfo runs, because that method decrypts the stored user info with
     * userInfoKey.
     */
    protected Authorizer(Context context) {
        this.context = context;
        String fixdVal = DeviceInfoUtil.getIMEI(context);

        // Each prefix is 10 characters and each suffix is 22, so the joined string is 32 plus the
        // IMEI length. For a 15-character IMEI it is 47 characters, and substring(0, 32) keeps the
        // prefix, all 15 IMEI characters and the first 7 suffix characters.
        desKey = "le4rJ3jU34" + fixdVal + "fIM3F6IfT5RcF3s4ZF3B6t";
        if (desKey.length() != 32) {
            desKey = desKey.substring(0, 32);
        }
        // Same prefix + IMEI + suffix scheme and truncation as desKey, with its own fixed parts.
        sessionKey = "L8hIl39JI3" + fixdVal + "ljl393j8lL3940jfl3k4j3";
        if (sessionKey.length() != 32) {
            sessionKey = sessionKey.substring(0, 32);
        }

        // Same scheme again with another fixed prefix and suffix.
        cacheKey = "JK83qljoi2" + fixdVal + "kenm281OQP8k03JLi1x2qw";
        if (cacheKey.length() != 32) {
            cacheKey = cacheKey.substring(0, 32);
        }

        // userInfoKey decrypts the user-info JSON kept in system storage; it is read by
        // eSurfingLoginOut, saveOrUpdateLoginData and getSystemUserInfo.
        userInfoKey = "Userinfoi2" + fixdVal + "kenm281OQP8k03JLi1x2qw";
        if (userInfoKey.length() != 32) {
            userInfoKey = userInfoKey.substring(0, 32);
        }

        // initConfig runs before the service binding and before the reporter is built, and the
        // reporter is handed appKey and requests.
        initConfig(context);
        bindCtPassService(context);

        // The reporter gets the stored user info as it stands at construction time; it may be null
        // if nothing is stored yet or the stored text fails to parse.
        statReporter = new StatisticsReporter(context, appKey,
                requests, getSystemUserInfo());

        // Location tracking and the reporter are started only when collection is enabled;
        // otherwise the reporter is created but never started here.
        if (isCollectEnabled()) {
            LocationUtil.getInstance(context).start();
            statReporter.start();
        }
    }

    /**
     * Shared singleton, created and cleared only inside the synchronized getInstance.
     */
    private static Authorizer instance = null;
    /**
     * Field initializers run before the constructor body, so these empty defaults are replaced by
     * the derived keys and do not overwrite them.
     */
    private String desKey = "";
    private String sessionKey = "";
    private String cacheKey = "";
    private String userInfoKey = "";
    /**
     * Created in the constructor and used by every requestPost call to report the endpoint, result
     * code, message and user info.
     */
    private StatisticsReporter statReporter = null;
    /**
     * Filled lazily by getSystemUserInfo. This class only assigns it from a successful parse and
     * does not clear it afterwards.
     */
    private JSONObject userInfoCache = null;
    /** CTPass 包名 */
    private String ctPassPackageName = "cn.com.chinatelecom.ctpass";
    /** CTPass AIDL 服务 */
    ServiceAIDL ctPassService = null;
    /** aidl 错误标识 */
    boolean aidlError = false;
    /** 服务是否已经准备好了 */
    boolean serviceReady = false;
    /** CTPass 服务是否已经绑定 */
    private boolean serviceBound = false;

    /**
     * Returns null and shows a toast when the app key or secret is empty. The first successful
     * call constructs the instance and runs initCollect and checkResourceUpdate. The instance is
     * then dropped if sdkName is SDK_THIRD, after the constructor has already bound the service
     * and possibly started collection. Later calls only swap in the new context.
     */
    public static synchronized Authorizer getInstance(Context context) {
        // 有一个为空
        if (TextUtils.isEmpty(getAppKey(context))
                || TextUtils.isEmpty(getAppSecret(context))) {
            Logger.showToast(context, "初始化有误,请重新初始化!");
            return null;
        }

        if (instance == null) {
            instance = new Authorizer(context);
            instance.initCollect();
            instance.checkResourceUpdate();

            // This check runs after construction, so a rejected SDK name still leaves the
            // constructor's side effects in place; the next call builds a fresh instance.
            if (instance.sdkName == EnumSdkName.SDK_THIRD) {
                Logger.showToast(context, "初始化EnumSdkName错误，请重新初始化!");
                instance = null;
                return null;
            }
        } else {
            // Later page launches and storage calls use the most recent caller's context,
            // including a non-Activity context.
            instance.context = context;
        }

        return instance;
    }

    /**
     * 使用用户的accessToken进行验证，成功时保存返回的userToken
     *
     * @param accessToken 用户的登录的accessToke
     * @return 是否验证成功
     */
    public boolean accessTokenVerify(String accessToken) {
        // Returns true only when the accessToken is non-empty, the server answers result "0" with
        // a non-empty userToken, and that token is stored. Any other case returns false.
        boolean result = false;

        if (!TextUtils.isEmpty(accessToken)) {
            Map<String, Object> parametersMap = buildAccessTokenParams(accessToken);
            final JSONObject jsonObject = requestPost(UrlConstants.ACCESS_TOKEN_VERIFY,
                    parametersMap);
            if (jsonObject != null
                    && "0".equals(jsonObject.optString("result"))) {
                String userToken = jsonObject.optString("userToken");

                if (!TextUtils.isEmpty(userToken)) {
                    // The token is stored encrypted with desKey, under the same storage key that
                    // eSurfingLoginOut blanks.
                    result = saveUserToken(userToken);
                }
            }
        }

        return result;
    }

    /**
     * 清除代理
     */
    public void clearProxy() {
        // Writes the values requestPost treats as "no proxy": an empty domain or a negative port.
        CacheHelper.saveOrUpdateSharedPreferencePrivateString(context,
                "domain", "");
        CacheHelper.saveOrUpdateSharedPreferencePrivateInt(context, "port", -1);
    }

    /**
     * 关闭 WebView 页面
     */
    public void closeWebViewActivity() {
        // Finishes the open WebView page if there is one; any exception is only logged.
        try {
            if (WebViewActivity.getInstance() != null) {
                WebViewActivity.getInstance().finish();
            }
        } catch (Exception e) {
            Logger.d(logTag, "closeMyPage throw Exception:", e);
        }
    }

    /**
     * 删除所有登录设备
     *
     * @param accessToken
     * @return 删除用户设备信息
     */
    public UserDeviceInfoResult deleteAllUserDeviceInfo(String accessToken) {
        // userIp is sent empty, and the time stamp is set here, so ensureTimeStamp in requestPost
        // leaves it alone.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("accessToken", accessToken);
        map.put("userIp", "");
        map.put("timeStamp", getTimeStamp());
        return new UserDeviceInfoResult().parse(requestPost(UrlConstants.DELETE_ALL_USER_DEVICE_INFO, map));
    }

    /**
     * 删除某个登录设备
     *
     * @param accessToken
     * @param deviceId
     * @return 删除用户设备信息
     */
    public UserDeviceInfoResult deleteUserDeviceInfo(String accessToken,
                                                     String deviceId) {
        // Same shape as deleteAllUserDeviceInfo, plus the deviceId of the single device to remove.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("accessToken", accessToken);
        map.put("userIp", "");
        map.put("deviceId", deviceId);
        map.put("timeStamp", getTimeStamp());
        return new UserDeviceInfoResult().parse(requestPost(UrlConstants.DELETE_USER_DEVICE_INFO, map));
    }

    /**
     * 动态验证码登录
     *
     * @param userName 帐号
     * @param password 验证码
     * @return 用户登录信息
     */
    public AuthResult eSurfingDynamicLogin(String userName, String password) {
        // Goes through passwordLogin with dynamicCheck true. That path encrypts the response with
        // a one-time key, unlike secondAuthDynamicLogin, which uses sdkLoginWithDeviceId.
        return passwordLogin(userName, password, true);
    }

    /**
     * 客户端调用新版本一键登录
     *
     * @param loginType 登录方式
     * @return 用户登录信息
     */
    public AuthResult eSurfingLogin(int loginType) {
        // Defaults: no CTPass (0), hideTop true, no third-party options, default page style, SMS
        // login shown.
        return eSurfingLogin(loginType, 0, true, "", "", true);
    }

    /**
     * 客户端调用新版本一键登录
     *
     * @param loginType 登录方式
     * @param ctPass    1:使用CTPass
     * @return 用户登录信息
     */
    public AuthResult eSurfingLogin(int loginType, int ctPass) {
        // Same defaults as the single-argument overload, but the caller chooses ctPass.
        return eSurfingLogin(loginType, ctPass, true, "", "", true);
    }

    /**
     * 客户端调用新版本一键登录
     *
     * @param loginType      登录方式
     * @param ctPass         1:使用CTPass
     * @param hideTop        传给授权页的hasAgreement参数
     * @param showThirdLogin 第三方登录方式
     * @param pageStyle      页面样式，为空时使用default
     * @param showSmsLogin   是否显示短信登录选项
     * @return 用户登录信息
     */
    public AuthResult eSurfingLogin(int loginType, int ctPass, boolean hideTop,
                                    String showThirdLogin, String pageStyle, boolean showSmsLogin) {
        // hasAccount is passed as false and hideTop lands in the hasAgreement slot. pageKey is
        // empty and the default login type is -1, and the JSON is wrapped into an AuthResult.
        JSONObject jsonObject = eSurfingLogin(loginType, ctPass, false,
                hideTop, showThirdLogin, pageStyle, showSmsLogin, "", -1);
        return new AuthResult().parse(jsonObject);
    }

    /**
     * 客户端调用新版本一键登录
     *
     * @param loginType      登录方式
     * @param ctPass         1:使用CTPass
     * @param hideTop        传给授权页的hasAgreement参数
     * @param showThirdLogin 第三方登录方式
     * @param pageStyle      页面样式，为空时使用default
     * @param showSmsLogin   是否显示短信登录选项
     * @param pageKey        页面key
     * @param checked        默认显示登录方式
     * @return 用户登录信息
     */
    public AuthResult eSurfingLogin(int loginType, int ctPass, boolean hideTop,
                                    String showThirdLogin, String pageStyle, boolean showSmsLogin,
                                    String pageKey, int checked) {
        // Same as the six-argument overload, but the caller supplies pageKey and the default login
        // type.
        JSONObject jsonObject = eSurfingLogin(loginType, ctPass, false,
                hideTop, showThirdLogin, pageStyle, showSmsLogin, pageKey,
                checked);
        return new AuthResult().parse(jsonObject);
    }

    /**
     * 客户端调用新版本一键登录
     *
     * @param loginType      登录方式
     * @param hideTop        传给授权页的hasAgreement参数
     * @param showThirdLogin 第三方登录方式
     * @param pageStyle      页面样式，为空时使用default
     * @param showSmsLogin   是否显示短信登录选项
     * @return 用户登录信息
     */
    public AuthResult eSurfingLogin(int loginType, boolean hideTop,
                                    String showThirdLogin, String pageStyle, boolean showSmsLogin) {
        // Forces ctPass to 0 and otherwise delegates to the six-argument overload.
        return eSurfingLogin(loginType, 0, hideTop,
                showThirdLogin, pageStyle, showSmsLogin);
    }

    /**
     * 帐密登录
     *
     * @param userName 帐号
     * @param password 密码
     * @return 用户登录信息
     */
    public AuthResult eSurfingLogin(String userName, String password) {
        // Plain account/password login with dynamicCheck false; checkWay 1 is not sent, because
        // sdkLoginWithDeviceId only adds checkWay when dynamicCheck is true.
        return sdkLoginWithDeviceId(userName, password, false, 1);
    }

    /**
     * 客户端调用新版本一键登录
     *
     * @param loginTypetOne  登录方式，取值 0 或 1
     * @param ctPass         1:使用CTPass
     * @param hasAccount     未使用，hideTop固定为false
     * @param hasAgreement   传给授权页的hasAgreement参数
     * @param showThirdLogin 第三方登录方式
     * @param pageStyle      页面样式，为空时使用default
     * @param showSmsLogin   是否显示短信登录选项
     * @param pageKey        页面key
     * @param loginTypeTwo   默认显示登录方式
     * @return 用户登录信息
     */
    public JSONObject eSurfingLogin(int loginTypetOne, int ctPass,
                                    boolean hasAccount, boolean hasAgreement, String showThirdLogin,
                                    String pageStyle, boolean showSmsLogin, String pageKey,
                                    int loginTypeTwo) {
        // Reorders arguments for doESurfingLogin: hideTop is always false, hasAgreement stays
        // hasAgreement, and hasAccount becomes accountSwitchable.
        return doESurfingLogin(loginTypetOne, ctPass, false, hasAgreement, hasAccount,
                showThirdLogin, pageStyle, showSmsLogin, pageKey,
                loginTypeTwo);
    }

    /**
     * 客户端调用授权页登录
     *
     * @param context        当前页面，为Activity时替换当前上下文
     * @param loginType      登录方式，取值 0 或 1
     * @param loginWay       登录方式
     * @param hideTop        是否隐藏登录框头部
     * @param accountType    帐号类型
     * @param appName        应用名称
     * @param showThirdLogin 第三方登录方式
     * @param hasat          hasat参数
     * @param mobile         手机号列表
     * @return 用户登录信息
     */
    public JSONObject eSurfingLogin(Context context, int loginType,
                                    String loginWay, boolean hideTop, String accountType,
                                    String appName, String showThirdLogin, boolean hasat, ArrayList mobile) {
        // Only an Activity replaces the stored context, so a later page launch can start from it.
        if (context != null && context instanceof Activity) {
            this.context = context;
        }

        JSONObject jsonObject = null;
        // loginType 0 builds the map but opens no page and sends no request, so it returns null;
        // only 1 opens the authorization page. Any other value, for example 2, gets code -7998
        // without touching the network.
        if (loginType == 0 || loginType == 1) {
            jsonObject = null;

            Map<String, Object> parametersMap = new HashMap<String, Object>();
            parametersMap.put("loginType", loginType);
            parametersMap.put("loginWay", loginWay);
            parametersMap.put("hideTop", hideTop);
            parametersMap.put("showThirdLogin",
                    TextUtils.isEmpty(showThirdLogin) ? "" : showThirdLogin);
            parametersMap.put("accountType", accountType);
            parametersMap.put("appName", appName);
            // The raw list is put into the map as given, and no null check is made.
            parametersMap.put("mobileList", mobile);
            parametersMap.put("hasat", hasat);

            if (loginType == 1) {
                jsonObject = authorizeByPage(parametersMap);
            }
            // updateLoginData does nothing for a null or unsuccessful result; on success it
            // already removes the token fields, so the remove below only matters when userToken is
            // present in a failed result.
            updateLoginData(jsonObject);
            if (jsonObject != null) {
                jsonObject.remove("userToken");
            }
        } else {
            jsonObject = StateCodeDescription.setResultCodeAndMsg(
                    new JSONObject(), -7998, "第一个参数取值必须为[0-1]");
        }
        return jsonObject;
    }

    /**
     * 注销
     *
     * @param accessTokenOrOpenId 存储的openid 或 userid
     * @return 返回是否注销
     */
    public boolean eSurfingLoginOut(String accessTokenOrOpenId) {
        // 解密用户信息Json字符串
        final String decryptDESede = MULUtils.decryptDESede(CacheHelper.getSystemString(context,
                MULUtils.decryptXXTea("87A2A8A252522AEAE817F3907DFCE26669D4BA0545C6D49DD6D4A80732076AA8C092466EBBBB468DCEDA7C5F54C51AB0",
                        "cn.com.chinatelecom.account")), userInfoKey);

        try {
            JSONObject jsonObject = new JSONObject(decryptDESede);
            // A null argument throws here; the catch below logs it and the method returns false. A
            // match on either userId or openId is enough.
            if (accessTokenOrOpenId.equals(jsonObject.optString("userId"))
                    || accessTokenOrOpenId.equals(jsonObject.optString("openId"))) {
                // Blanks the stored userToken, which uses the same storage-key expression as
                // saveUserToken, and then the stored user info itself.
                CacheHelper.saveOrUpdateSystemPutString(
                        context,
                        MULUtils.decryptXXTea("6DCAE09CD85E88A0BBF2756E500274ECD2E71C38CB9B6B313C72997B1155C6AEAD5F63E7A2BF25432E06FF5F61DE825F",
                                "cn.com.chinatelecom.account"), "");
                CacheHelper.saveOrUpdateSystemPutString(context,
                        MULUtils.decryptXXTea("87A2A8A252522AEAE817F3907DFCE26669D4BA0545C6D49DD6D4A80732076AA8C092466EBBBB468DCEDA7C5F54C51AB0",
                                "cn.com.chinatelecom.account"), "");
                return true;
            }
        } catch (Exception e) {
            Logger.w(logTag, "eSurfingLoginOut throw Exception:", e);
        }

        return false;
    }

    /**
     * 短信认证
     *
     * @return 短信认证结果
     */
    public SurfingAuthorizeResult eSurfingSMSLogin() {
        // SMS/gateway authentication is delegated to GateWaySMSAuth with this SDK's appKey and
        // requests.
        GateWaySMSAuth smsAuth = new GateWaySMSAuth(context, appKey, requests);
        JSONObject jsonObject = smsAuth.request();
        if (jsonObject != null && "0".equals(jsonObject.optString("result"))) {
            try {
                // On success, expiresTime is copied into atExpiresIn, the field name the other
                // login paths fill, before the bean parses it.
                jsonObject.put("atExpiresIn", jsonObject.optLong("expiresTime"));
            } catch (JSONException e) {
                Logger.w(logTag, "eSurfingSMSLogin throw JSONException:", e);
            }
        }
        // needSaveUser is true here, so on success the stored user info is also decrypted and
        // parsed after the token fields are removed.
        saveOrUpdateLoginData(jsonObject, true);
        return new SurfingAuthorizeResult().parse(jsonObject);
    }

    /**
     * 客户端切换帐号
     *
     * @return 切换帐号结果
     */
    public AuthResult eSurfingSwitch() {
        // The switch page gets accountSwitchable true and no loginType, so there is no API attempt
        // first and the common authorization page is shown directly.
        Map<String, Object> mapParams = new HashMap<String, Object>();
        mapParams.put("ctPass", 0);
        mapParams.put("isTryInput", "true");
        mapParams.put("hideTop", false);
        mapParams.put("hasAgreement", false);
        mapParams.put("accountSwitchable", true);
        mapParams.put("showSmsLogin", true);

        mapParams.put("timeStamp", getTimeStamp());

        // Blocks until the page returns its JSON through the messenger.
        JSONObject jsonObject = authorizeByCommonPage(mapParams);
        updateLoginData(jsonObject);
        if (jsonObject != null) {
            jsonObject.remove("userToken");
        }
        return new AuthResult().parse(jsonObject);
    }

    /**
     * 查询设备登录信息
     *
     * @param accessToken
     * @return 查询用户设备信息
     */
    public UserDeviceInfoResult getAllUserDeviceInfo(String accessToken) {
        // Same request shape as the delete calls: accessToken, empty userIp and an explicit time
        // stamp.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("accessToken", accessToken);
        map.put("userIp", "");
        map.put("timeStamp", getTimeStamp());
        return new UserDeviceInfoResult().parse(requestPost(UrlConstants.GET_ALL_USER_DEVICE_INFO, map));
    }

    /**
     * 打开指定页面
     *
     * @param type       传给页面的参数
     * @param TAOCANCODE 页面地址
     * @param listener   回调
     */
    public void openInputUrl(String type, String TAOCANCODE,
                             CtListener listener) {
        // TAOCANCODE is used as the page URL and type as the page's codeReq. No code is required,
        // so the page always opens and the listener is not called here.
        openWebPage(EnumDoWhat.normalWap, TAOCANCODE, type, listener, false);
    }

    /**
     * 关于我们
     */
    public void openMyAbout() {
        // No codeReq and no listener; the page opens unconditionally.
        openWebPage(EnumDoWhat.myPageNotIndex, UrlConstants.ABOUT, null, null, false);
    }

    /**
     * 账户安全检测功能
     *
     * @param listener 回调
     */
    public void openMyAccountCheck(String codeReq, CtListener listener) {
        // needCode is true: an empty codeReq opens nothing and sends -7004 to the listener.
        openWebPage(EnumDoWhat.myPageNotIndex, UrlConstants.ACCOUNT_CHECK, codeReq, listener, true);
    }

    /**
     * 天翼账号功能
     *
     * @param listener 回调
     */
    public void openMyAccountInfo(String codeReq, CtListener listener) {
        // Requires a non-empty codeReq, like the account check page.
        openWebPage(EnumDoWhat.myPageNotIndex, UrlConstants.ACCOUNT_INFO, codeReq, listener,
                true);
    }

    /**
     * 打开我的精彩页面
     *
     * @param listener 回调
     */
    public void openMyDiscover(String codeReq, CtListener listener) {
        // Requires a non-empty codeReq; otherwise the listener receives -7004.
        openWebPage(EnumDoWhat.myPageNotIndex, UrlConstants.DISCOVER, codeReq, listener, true);
    }

    /**
     * 我的主页
     *
     * @param listener 回调
     */
    public void openMyPage(String codeReq, CtListener listener) {
        // Uses myPageIndex and does not require codeReq, so it opens even when codeReq is empty.
        openWebPage(EnumDoWhat.myPageIndex, UrlConstants.MY_PAGE, codeReq, listener, false);
    }

    /**
     * 我的安全中心
     *
     * @param listener 回调
     */
    public void openMysecurityCenter(String codeReq, CtListener listener) {
        // Requires a non-empty codeReq; otherwise no page opens and the listener gets -7004.
        openWebPage(EnumDoWhat.myPageNotIndex, UrlConstants.SECURITY_CENTER, codeReq, listener, true);
    }

    /**
     * 使用qq的token进行验证 获取用户信息
     *
     * @param qqToken qq token
     * @return qq token验证结果
     */
    public QQVerifyResult qqTokenVerify(String qqToken) {
        // No time stamp is added here; requestPost's ensureTimeStamp puts one into the map.
        Map<String, Object> parametersMap = new HashMap<String, Object>();
        parametersMap.put("qqToken", qqToken);
        final JSONObject jsonObject = requestPost(UrlConstants.QQ_TOKEN_VERIFY, parametersMap);
        return new QQVerifyResult().parse(jsonObject);
    }

    /**
     * 查询用户详细信息功能
     *
     * @param accessToken 用户登录的accessToke
     * @return 查询用户详细信息结果
     */
    public QueryUserInfoResult querUserInfo(String accessToken) {
        // Starts from buildAccessTokenParams and then sets needThirdAccountList to false,
        // replacing any value that helper put there.
        Map<String, Object> parametersMap = buildAccessTokenParams(accessToken);

        // 是否查询三方登录情况
        parametersMap.put("needThirdAccountList", false);
        return new QueryUserInfoResult().parse(requestPost(UrlConstants.QUERY_USER_INFO,
                parametersMap));
    }

    /**
     * 话费余额查询
     *
     * @param mobile      帐号
     * @param accessToken 用户登录的accessToke
     * @return 话费余额
     */
    public QueryCTUserCurrentBalanceResult queryBalance(String mobile,
                                                        String accessToken) {
        // mobile is added to the access-token parameters before posting.
        Map<String, Object> parametersMap = buildAccessTokenParams(accessToken);

        // 电话号码
        parametersMap.put("mobile", mobile);
        return new QueryCTUserCurrentBalanceResult()
                .parse(requestPost(UrlConstants.QUERY_BALANCE,
                        parametersMap));
    }

    /**
     * imsi转换天翼号码
     *
     * @param imsi imsi
     * @return 天翼手机号码
     */
    public JSONObject queryMobilByImsi(String imsi) {
        // Returns the raw response JSON without wrapping it in a bean.
        Map<String, Object> parametersMap = new HashMap<String, Object>();
        parametersMap.put("imsi", imsi);
        return requestPost(UrlConstants.QUERY_MOBILE_BY_IMSI, parametersMap);
    }

    /**
     * 查询用户设置开关登录状态
     *
     * @param accessToken
     * @return 查询开关登录状态
     */
    public SwitchStatusResult querySwitchStatus(String accessToken) {
        // accessToken, empty userIp and an explicit time stamp, like the device calls.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("accessToken", accessToken);
        map.put("userIp", "");
        map.put("timeStamp", getTimeStamp());
        return new SwitchStatusResult().parse(requestPost(UrlConstants.QUERY_SWITCH_STATUS, map));
    }

    /**
     * 获取用户已订购行业包功能
     *
     * @param mobile      手机号
     * @param accessToken 用户登录的accessToke
     * @return 用户已订购行业包
     */
    public PackageResult queryUserPackage(String mobile, String accessToken) {
        // Same parameter pattern as queryBalance, posted to the package endpoint.
        Map<String, Object> parametersMap = buildAccessTokenParams(accessToken);

        // 电话号码
        parametersMap.put("mobile", mobile);
        return new PackageResult().parse(requestPost(UrlConstants.QUERY_USER_PACKAGE, parametersMap));
    }

    /**
     * 请求post
     *
     * @param apiUrl      api路径
     * @param parametersM 请求参数
     * @return 响应Json对象
     */
    public JSONObject requestPost(String apiUrl,
                                  Map parametersM) {
        // Uses the inherited additionalHeaders as request headers.
        return requestPost(apiUrl, additionalHeaders, parametersM);
    }

    /**
     * 请求post，设置了代理时经代理发送
     *
     * @param apiUrl      api路径
     * @param addH        header
     * @param parametersM 请求参数
     * @return 响应Json对象
     */
    public JSONObject requestPost(String apiUrl, Map addH,
                                  Map parametersM) {
        // Proxy settings are read from preferences on every call, so setProxy and clearProxy take
        // effect on the next request. The parameter map is changed in place by ensureTimeStamp.
        String domain = CacheHelper.getSharedPreferencePrivateString(context,
                "domain", "");
        int port = CacheHelper.getSharedPreferencePrivateInt(context, "port",
                -1);

        ensureTimeStamp(parametersM);
        JSONObject jsonObject;
        // Direct sending unless both a non-empty domain and a port of 0 or more are stored; for
        // example, domain "host" with port -1 still goes direct.
        if (TextUtils.isEmpty(domain) || port < 0) {
            jsonObject = NetAccessRequest.requestPost("30020", "json", "v1.3",
                    appKey, requests, apiUrl, addH, parametersM);
        } else {
            jsonObject = NetAccessRequest.requestPost("30020", "json", "v1.3",
                    appKey, requests, apiUrl, addH, parametersM, domain, port);
        }

        // 这些接口上报自身的返回结果，其余上报系统存储的用户信息
        if (UrlConstants.PASSWORD_LOGIN.equals(apiUrl) ||
                UrlConstants.ONE_KEY_LOGIN.equals(apiUrl) ||
                UrlConstants.ACCOUNT_LOGIN.equals(apiUrl) ||
                UrlConstants.ACCOUNT_AUTHORIZE.equals(apiUrl) ||
                UrlConstants.QUERY_USER_INFO.equals(apiUrl) ||
                UrlConstants.GATEWAY_AUTH.equals(apiUrl)) {
            // These login and user-info endpoints report their own response as the user data,
            // since it carries the user's identity; every other call reports the stored user info,
            // which may be null.
            statReporter.report(apiUrl, jsonObject.optString("result"),
                    jsonObject.optString("msg"), jsonObject);
        } else {
            statReporter.report(apiUrl, jsonObject.optString("result"),
                    jsonObject.optString("msg"), getSystemUserInfo());
        }

        // Runs after reporting, on every response, before the caller sees the JSON.
        handleResponse(jsonObject);
        return jsonObject;
    }

    /**
     * @param userName     主账号
     * @param password     主密码
     * @param dynamicCheck 是否请求动态验证码
     * @param checkWay     二次认证类型
     * @return 用户登录信息
     */
    public AuthResult sdkLoginWithDeviceId(String userName, String password,
                                           boolean dynamicCheck, int checkWay) {
        // Both userName and password must be non-empty; otherwise the result is -7998 and no
        // request is made.
        AuthResult result = new AuthResult();
        JSONObject jsonObject = new JSONObject();
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
            Map<String, Object> parametersMap = new HashMap<String, Object>();
            // The last known location is optional; without it, locationX and locationY are left
            // out.
            JSONObject location = LocationUtil.getLastLocation(context);
            parametersMap.put("userName", userName);

            parametersMap.put("dynamicCheck", dynamicCheck); // 是否请求动态验证码
            parametersMap.put("thirdAppId", getAppKey(context));
            parametersMap.put("deviceType", "mobile");// 设备类型
            parametersMap.put("deviceId", getDeviceId());// 设备号
            parametersMap.put("userAgent",
                    DeviceInfoUtil.getUserAgentInstance(context));

            parametersMap.put("deviceSrc", 4);// 设备来源
            if (location != null) {
                parametersMap.put("locationX",
                        location.optString("longitude"));// 设备经度
                parametersMap.put("locationY",
                        location.optString("latitude"));// 设备纬度
            }

            parametersMap.put("osInfo", "Android:" + android.os.Build.VERSION.RELEASE);
            parametersMap.put("imei", DeviceInfoUtil.getIMEI(context));
            parametersMap.put("imsi", DeviceInfoUtil.getIMSI(context));
            parametersMap.put("brand", Build.BRAND);
            parametersMap.put("terminalInfo", Build.MODEL);
            parametersMap.put("timeStamp", getTimeStamp());
            parametersMap.put("mobileBrand", Build.BRAND);
            parametersMap.put("mobileModel", Build.MODEL);
            // The dynamic path sends checkWay and "{MD5}" followed by the password's MD5 digest to
            // the dynamic-login endpoint. The plain path sends the URL-encoded password to the
            // device-id login endpoint.
            if (dynamicCheck) {
                parametersMap.put("checkWay", checkWay);
                parametersMap.put("pwd", "{MD5}" + StringUtil.getMD5(password));// {MD5}加密字符串
                jsonObject = requestPost(UrlConstants.DYNAMIC_LOGIN,
                        parametersMap);
            } else {
                try {
                    // If UTF-8 encoding were to fail, the password key would simply be missing
                    // from the map.
                    parametersMap.put("password", URLEncoder.encode(password, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    Logger.w(logTag, "eSurfingLogin throw Exception:", e);
                }
                jsonObject = requestPost(UrlConstants.DEVICE_ID_LOGIN, parametersMap);
            }

            try {
                // Copies accessTokenExpiresIn into atExpiresIn as a string so the AuthResult
                // parser finds it under that name.
                jsonObject.put("atExpiresIn",
                        jsonObject.optString("accessTokenExpiresIn"));
            } catch (JSONException e) {
                Logger.w(
                        logTag,
                        "帐密登录返回结果转换accessToken有效时间时解析失败!",
                        e);
            }

            handleResponse(jsonObject);
            // On success this removes the user-token fields, and the remove below also strips
            // userToken from a failed result before parsing.
            updateLoginData(jsonObject);

            jsonObject.remove("userToken");
        } else {
            jsonObject = StateCodeDescription.setResultCodeAndMsg(
                    new JSONObject(), -7998, "帐号或密码不能为空!");
        }

        return result.parse(jsonObject);
    }

    /**
     * 动态验证码登录
     *
     * @param userName     用户名
     * @param password     验证码
     * @param codeCallType 二次认证类型
     * @return 用户登录信息
     */
    public AuthResult secondAuthDynamicLogin(String userName, String password, int codeCallType) {
        // codeCallType becomes checkWay, and the password is sent as an MD5 digest through the
        // dynamic-login endpoint.
        return sdkLoginWithDeviceId(userName, password, true, codeCallType);
    }

    /**
     * 设置代理
     *
     * @param domain 地址
     * @param port   端口
     */
    public void setProxy(String domain, int port) {
        // An empty domain or a negative port is ignored and the previous proxy stays in place; use
        // clearProxy to remove it.
        if (!TextUtils.isEmpty(domain) && port >= 0) {
            CacheHelper.saveOrUpdateSharedPreferencePrivateString(context,
                    "domain", domain);
            CacheHelper.saveOrUpdateSharedPreferencePrivateInt(context, "port",
                    port);
        }
    }

    /**
     * 设置用户开关登录状态
     *
     * @param accessToken
     * @param status      状态
     * @return 设置结果
     */
    public BaseResult setUserSwitchStatus(String accessToken, String status) {
        // status is passed as given, with empty userIp and an explicit time stamp.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("accessToken", accessToken);
        map.put("status", status);
        map.put("userIp", "");
        map.put("timeStamp", getTimeStamp());
        return new BaseResult().parse(requestPost(UrlConstants.SET_SWITCH_STATUS, map));
    }

    /**
     * 上传日志
     *
     * @param fun          操作
     * @param type         类型
     * @param networkType  网络类型
     * @param isAuthResult 是否auth合并接口
     * @param successMsg   结果信息
     * @param mobilePhone  手机号码
     */
    public void uploadLoLog(String fun, String type, String networkType,
                            String isAuthResult, String successMsg, String mobilePhone) {
        // Gathers device, operator and result details. An exception while building the map is
        // logged, and the partially filled map is still posted.
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            map.put("fun", fun);
            map.put("locationType", "");
            map.put("stationId", "");
            map.put("wifiId", "");
            map.put("deviceId", getDeviceId());// 设备号
            map.put("type", type);
            map.put("networkType", networkType);// 网络类型

            map.put("operatorType", DeviceInfoUtil.getOperatorType(context));

            map.put("imei", DeviceInfoUtil.getIMEI(context));
            map.put("imsi", DeviceInfoUtil.getIMSI(context));
            map.put("userAgent",
                    DeviceInfoUtil.getUserAgentInstance(context));

            map.put("isAuthResult", isAuthResult);
            map.put("successMsg", successMsg);
            map.put("mobilePhone", mobilePhone);

            map.put("osInfo", "Android:" + Build.VERSION.RELEASE);
            map.put("mobileBrand", Build.BRAND);
            map.put("mobileModel", Build.MODEL);
            map.put("terminalInfo", Build.MODEL);
        } catch (Exception e) {
            Logger.e("", "", e);
        }

        // Posted through the usual requestPost path, so it gets the same headers, proxy, time
        // stamp and reporting as the API calls.
        requestPost(
                "https://open.e.189.cn/openapi/tysuit/uploadLog.do", map);
    }

    /**
     * 客户端调用新版本找回密码页面
     *
     * @return 结果
     */
    public JSONObject wapFindPwd() {
        // Parameters go in the URL query rather than a map; the common page receives a null
        // parameter map.
        String urlParamters = "?hideTop=false&appKey="
                + appKey;
        return showCommonAuthorizePage(UrlConstants.FIND_PASSWORD_PAGE + urlParamters, null);
    }

    /**
     * 客户端调用新版本注册页面
     *
     * @return 结果
     */
    public JSONObject wapRegister() {
        String urlParamters = "?hideTop=false&needToken=true&appKey="
                + appKey;
        // Like wapFindPwd, but asks for a token and then runs the result through updateLoginData.
        JSONObject jsonObject = showCommonAuthorizePage(UrlConstants.REGISTER_PAGE + urlParamters,
                null);
        updateLoginData(jsonObject);

        return jsonObject;
    }

    /**
     * 微信code绑定 获取用户信息
     *
     * @param weChatCode  微信code
     * @param weChatAppId 微信appId
     * @return 微信code绑定验证结果
     */
    public WeChatVerifyResult weChatCodeVerify(String weChatCode,
                                               String weChatAppId) {
        // Posts the code and app id; ensureTimeStamp adds the time stamp.
        Map<String, Object> parametersMap = new HashMap<String, Object>();
        parametersMap.put("weChatCode", weChatCode);
        parametersMap.put("weChatAppId", weChatAppId);
        final JSONObject jsonObject = requestPost(UrlConstants.WECHAT_CODE_VERIFY,
                parametersMap);
        return new WeChatVerifyResult().parse(jsonObject);
    }

    /**
     * 使用微信的token进行验证 获取用户信息
     *
     * @param weChatToken  微信token
     * @param weChatAppId  微信appId
     * @param weChatOpenId 微信openId
     * @return 微信token验证结果
     */
    public WeChatVerifyResult weChatTokenVerify(String weChatToken,
                                                String weChatAppId, String weChatOpenId) {
        Map<String, Object> parametersMap = new HashMap<String, Object>();
        parametersMap.put("weChatToken", weChatToken);
        parametersMap.put("weChatAppId", weChatAppId);
        parametersMap.put("weChatOpenId", weChatOpenId);
        final JSONObject jsonObject = requestPost(UrlConstants.WECHAT_TOKEN_VERIFY,
                parametersMap);
        // The request's token and openId are copied back into the result. String.valueOf on a null
        // map value gives the text "null", so a null weChatToken comes back as "null".
        WeChatVerifyResult weChatVerifyResult = new WeChatVerifyResult()
                .parse(jsonObject);
        weChatVerifyResult.weChatToken = String.valueOf(parametersMap
                .get("weChatToken"));
        weChatVerifyResult.weChatOpenId = String.valueOf(parametersMap
                .get("weChatOpenId"));
        return weChatVerifyResult;
    }

    /**
     * 使用微博的token进行验证 获取用户信息
     *
     * @param weiBoToken 微博token
     * @return 微博token验证结果
     */
    public WeiboVerifyResult weiboTokenVerify(String weiBoToken) {
        // Single-token check; the response is parsed directly into the bean.
        Map<String, Object> parametersMap = new HashMap<String, Object>();
        parametersMap.put("weiBoToken", weiBoToken);
        final JSONObject jsonObject = requestPost(UrlConstants.WEIBO_TOKEN_VERIFY,
                parametersMap);
        return new WeiboVerifyResult().parse(jsonObject);
    }

    /**
     * 运营商网关认证，WIFI下不可用
     *
     * @return 登录结果信息
     */
    public JSONObject wholeNetWorkGateway(String gradeString) {
        // On WIFI it returns code 7006 at once, without any network request.
        JSONObject jsonObject = null;
        String networkType = DeviceInfoUtil.getNetworkType(context);
        if ("WIFI".equalsIgnoreCase(networkType)) {
            jsonObject = StateCodeDescription.setResultCodeAndMsg(
                    new JSONObject(), 7006, "WIFI网络无法用网关认证");
        } else {
            // Runs device collection and parallel gateway tasks with gradeString as the state,
            // then blocks for their result. An empty JSONObject yields empty serviceProvider and
            // requestData.
            JSONObject gateWayParams = operatorsNetWorkGateway(gradeString);

            Map<String, Object> parametersMap = new HashMap<String, Object>();
            try {
                parametersMap.put("serviceProvider",
                        gateWayParams.optString("serviceProvider"));
                parametersMap.put("requestData",
                        URLEncoder.encode(gateWayParams.optString("requestData"),
                                "UTF-8"));
                // Asks the server to include a confirmCode, which handleConfirmCode uses for a
                // background login.
                parametersMap.put("needConfirmCode", true);
            } catch (Exception e) {
                Logger.w(logTag, "wholeNetWorkGateway throw Exception:", e);
            }

            // A new one-time key is put into the request, and the same key decrypts the encrypted
            // response below.
            String encryptKey = putEncryptKey(parametersMap);

            JSONObject resultObject = requestPost(UrlConstants.GATEWAY_AUTH,
                    parametersMap);

            jsonObject = MULUtils
                    .decryptResponseData(resultObject, encryptKey);
            // The order is confirm-code login start, then the token strip on success, then
            // response handling.
            handleConfirmCode(jsonObject);
            updateLoginData(jsonObject);
            handleResponse(jsonObject);
        }

        return jsonObject;
    }

    /**
     * 帐密登录
     *
     * @param userName     帐号
     * @param password     密码
     * @param dynamicCheck 是否请求动态验证码
     * @return 用户登录信息
     */
    private AuthResult passwordLogin(String userName, String password, boolean dynamicCheck) {
        // Same empty-input check and -7998 result as sdkLoginWithDeviceId, but the response is
        // encrypted with a one-time key.
        AuthResult result = new AuthResult();
        JSONObject jsonObject = new JSONObject();
        JSONObject loginObject;
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
            Map<String, Object> parametersMap = new HashMap<String, Object>();
            parametersMap.put("userName", userName);
            try {
                parametersMap.put("password", URLEncoder.encode(password, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                Logger.w(logTag, "eSurfingLogin throw Exception:", e);
            }
            parametersMap.put("deviceId", getDeviceId());
            parametersMap.put("dynamicCheck", dynamicCheck);
            parametersMap.put("thirdAppId", appKey);
            parametersMap.put("osInfo", "Android" + Build.VERSION.RELEASE);
            parametersMap.put("imei", DeviceInfoUtil.getIMEI(context));
            parametersMap.put("imsi", DeviceInfoUtil.getIMSI(context));
            parametersMap.put("brand", Build.BRAND);
            parametersMap.put("terminalInfo", Build.MODEL);
            parametersMap.put("timeStamp", getTimeStamp());
            // The key must be added before requestPost so the server encrypts with it, and
            // decryptResponseData uses the same value.
            String encryptKey = putEncryptKey(parametersMap);
            loginObject = MULUtils.decryptResponseData(
                    requestPost(UrlConstants.PASSWORD_LOGIN, parametersMap), encryptKey);
            try {
                loginObject.put("atExpiresIn",
                        loginObject.optString("accessTokenExpiresIn"));
            } catch (JSONException e) {
                Logger.w(
                        logTag,
                        "帐密登录返回结果转换accessToken有效时间时解析失败!",
                        e);
            }
            // Then updateLoginData strips the token fields on success, and userToken is removed
            // again so a failed result does not carry it either.
            handleResponse(loginObject);
            updateLoginData(loginObject);
            loginObject.remove("userToken");
        } else {
            loginObject = StateCodeDescription.setResultCodeAndMsg(
                    jsonObject, -7998, "帐号或密码不能为空!");
        }
        return result.parse(loginObject);
    }

    /**
     * 一键登录，先尝试接口登录，失败时拉起授权页
     */
    private JSONObject doESurfingLogin(int loginType, int ctPass, boolean hideTop,
                                       boolean hasAgreement, boolean accountSwitchable,
                                       String showThirdLogin, String pageStyle,
                                       boolean showSmsLogin, String pageKey, int defaultLoginType) {
        JSONObject jsonObject;
        // Only 0, 1 and 253872 pass; any other loginType returns -7998 without a request.
        if (253872 != loginType && loginType != 0 && loginType != 1) {
            jsonObject = StateCodeDescription.setResultCodeAndMsg(
                    new JSONObject(), -7998, "第一个参数取值必须为[0-1]");
        } else {
            jsonObject = null;
            Map<String, Object> parametersMap = new HashMap<String, Object>();
            parametersMap.put("loginType", loginType);
            parametersMap.put("ctPass", ctPass);
            parametersMap.put("isTryInput", "true");
            parametersMap.put("hideTop", hideTop);
            parametersMap.put("hasAgreement", hasAgreement);
            parametersMap.put("accountSwitchable", accountSwitchable);
            parametersMap.put("showThirdLogin",
                    TextUtils.isEmpty(showThirdLogin) ? "" : showThirdLogin);
            parametersMap.put("pageStyle",
                    TextUtils.isEmpty(pageStyle) ? "default" : pageStyle);
            parametersMap.put("showSmsLogin", showSmsLogin);
            // Starts from the header's networkType; on non-WIFI networks, setGateWayParams below
            // overwrites it with the measured type.
            parametersMap.put("networkType", additionalHeaders.get("networkType"));
            parametersMap.put("pageKey", pageKey);
            parametersMap.put("defaultLoginType", defaultLoginType);
            parametersMap.put("imsi", DeviceInfoUtil.getIMSI(context));
            parametersMap.put("timeStamp", getTimeStamp());
            parametersMap.put("needConfirmCode", true);
            // With ctPass 1, CTPass token fields are added. That step also replaces timeStamp with
            // its string form.
            if (ctPass == 1) {
                putCtPassParams(parametersMap);
            }
            // Off WIFI, gateway data is collected first, a blocking step that runs device
            // collection and waits on its worker threads.
            if (!"WIFI".equalsIgnoreCase(DeviceInfoUtil.getNetworkType(context))) {
                parametersMap.put("deviceId", getDeviceId());
                setGateWayParams(parametersMap);
            }
            // 0 and 253872 call the one-key API. Any confirmCode starts a background login, and
            // the response is handled before the fallback check.
            if (loginType == 0 || 253872 == loginType) {
                jsonObject = requestOneKeyLogin(parametersMap);
                handleConfirmCode(jsonObject);
                handleResponse(jsonObject);
            }
            // && binds tighter than ||. loginType 1 always opens the page. loginType 0 opens it
            // only when a non-null response has a result other than 0, with -7999 if result is
            // missing. 253872 never falls back, and a null response with loginType 0 returns null.
            if (loginType == 1 || loginType != 253872 && jsonObject != null
                    && jsonObject.optInt("result", -7999) != 0) {
                jsonObject = authorizeByCommonPage(parametersMap);
            }
            updateLoginData(jsonObject);
            if (jsonObject != null) {
                jsonObject.remove("userToken");
            }
        }
        return jsonObject;
    }

    /**
     * 打开授权页并等待结果
     */
    private JSONObject showAuthorizePage(String url, Map<String, Object> parameters) {
        // The Activity receives the messenger and the encrypted device info string, and sends its
        // result as the Message obj that waitMessage hands back.
        SyncMessenger syncMessenger = new SyncMessenger();
        AuthorizeActivity.start(context, url, additionalHeaders, parameters,
                syncMessenger.getMessenger(), getWapDeviceInfo());
        return (JSONObject) syncMessenger.waitMessage().obj;
    }

    /**
     * 打开通用授权页并等待结果
     */
    private JSONObject showCommonAuthorizePage(String url, Map<String, Object> parameters) {
        // Same as showAuthorizePage, but the device info is wrapped as a DEVICE_INFO cookie string
        // for the common page.
        SyncMessenger syncMessenger = new SyncMessenger();
        CommonAuthorizeActivity.start(context, url, additionalHeaders, parameters,
                syncMessenger.getMessenger(), getDeviceInfoCookie());
        return (JSONObject) syncMessenger.waitMessage().obj;
    }

    private JSONObject requestOneKeyLogin(Map<String, Object> parameters) {
        // Each call uses a new key, so a repeated login never reuses the previous response key.
        String encryptKey = putEncryptKey(parameters);
        return MULUtils.decryptResponseData(requestPost(UrlConstants.ONE_KEY_LOGIN, parameters), encryptKey);
    }

    /**
     * One thread per paramConfig entry; each task shares the same gateway bean and messenger and
     * is told the total entry count.
     */
    private void requestGatewayParam(int count, JSONObject paramConfig, Messenger messenger,
                                     GatewayParamsBean gateway) {
        new Thread(new GatewayParamTask(this, paramConfig, gateway, messenger, count)).start();
    }

    /**
     * 打开WebView页面，需要codeReq而codeReq为空时回调错误
     */
    private void openWebPage(EnumDoWhat what, String url, String codeReq, CtListener listener,
                             boolean needCode) {
        // Opens the page when no code is needed or codeReq is non-empty. needCode true with an
        // empty or null codeReq opens nothing.
        if (!needCode || codeReq != null && codeReq.length() > 0) {
            WebViewActivity.start(context, what, url, additionalHeaders, codeReq, listener);
        }
        JSONObject jsonObject;
        // The same empty-code case is reported as -7004 through the listener; every other case
        // sends no callback from here.
        if (needCode && TextUtils.isEmpty(codeReq)) {
            jsonObject = StateCodeDescription.setResultCodeAndMsg(new JSONObject(), -7004);
        } else {
            jsonObject = null;
        }
        if (listener != null && jsonObject != null) {
            listener.callBack(jsonObject);
        }
    }

    /**
     * Wrapper that never reads the stored user info.
     */
    private void updateLoginData(JSONObject jsonObject) {
        saveOrUpdateLoginData(jsonObject, false);
    }

    /**
     * 登录成功后去除返回结果中的userToken相关字段
     *
     * @param jsonObject   登录后返回json对象
     * @param needSaveUser 是否读取系统存储的用户信息
     */
    private void saveOrUpdateLoginData(final JSONObject jsonObject, boolean needSaveUser) {
        // Acts only on result 0 with a non-empty userToken. The four token fields are removed from
        // the caller's object in place, so whoever returns it never exposes them.
        if (jsonObject != null && jsonObject.optInt("result", -1) == 0
                && !TextUtils.isEmpty(jsonObject.optString("userToken"))) {
            jsonObject.remove("userToken");
            jsonObject.remove("utExpiresIn");
            jsonObject.remove("userRefreshToken");
            jsonObject.remove("userRfExpiresIn");

            if (needSaveUser) {
                // 解密用户信息Json字符串
                final String decryptDESede = MULUtils.decryptDESede(
                        CacheHelper.getSystemString(context,
                                MULUtils.decryptXXTea("87A2A8A252522AEAE817F3907DFCE26669D4BA0545C6D49DD6D4A80732076AA8C092466EBBBB468DCEDA7C5F54C51AB0",
                                        "cn.com.chinatelecom.account")), userInfoKey);
                // A parse failure of the stored info is logged and does not change the
                // already-stripped result.
                try {
                    JSONObject currentJsonObject = new JSONObject(decryptDESede);
                    jsonObject.optString("userId").equals(currentJsonObject.optString("userId"));
                } catch (JSONException e) {
                    Logger.w(logTag, "saveOrUpdateLoginData throw Exception:", e);
                }
            }
        }
    }

    /**
     * 保存设备采集结果
     */
    private void saveLocalData(JSONObject jsonObject) {
        // Stores the save time under aati, which initCollect checks for expiry, plus the IMEI/IMSI
        // and the result, both encrypted with requests.
        if (jsonObject != null) {
            try {
                SharedPreferences.Editor editor = CacheHelper.getSharedPreferencePrivateEditor(context);
                if (editor != null) {
                    editor.putLong("aati", System.currentTimeMillis());
                    editor.putString("aamis",
                            MULUtils.encryptXXTea(DeviceInfoUtil.getImeiAndImsi(context), requests));
                    editor.putString("aaacs", MULUtils.encryptXXTea(jsonObject.toString(), requests));
                    editor.commit();
                }
            } catch (Exception e) {
                Logger.e("saveLd", "save error", e);
            }
        }
    }

    /**
     * 存储userToken
     */
    private boolean saveUserToken(final String accessToken) {
        // Returns CacheHelper's success flag, which accessTokenVerify passes on as its result.
        return CacheHelper.saveOrUpdateSystemPutString(context, MULUtils
                .decryptXXTea("6DCAE09CD85E88A0BBF2756E500274ECD2E71C38CB9B6B313C72997B1155C6AEAD5F63E7A2BF25432E06FF5F61DE825F",
                        "cn.com.chinatelecom.account"), MULUtils
                .encryptDESede(accessToken, desKey));
    }

    private JSONObject requestGet(String state, String url) {
        return NetAccessRequest.requestGet(state, url);
    }

    /**
     * Both page helpers use the same authorization URL; they differ in the Activity used and in
     * how device info is passed.
     */
    private JSONObject authorizeByPage(Map<String, Object> parameters) {
        return showAuthorizePage(UrlConstants.AUTHORIZE_PAGE, parameters);
    }

    private JSONObject authorizeByCommonPage(Map<String, Object> parameters) {
        return showCommonAuthorizePage(UrlConstants.AUTHORIZE_PAGE, parameters);
    }

    /**
     * 设备采集接口功能
     *
     * @param codeReq state参数
     * @return 结果
     */
    private JSONObject requestDeviceCollect(String codeReq) {
        // The state value becomes the request's state. A successful response carries the
        // paramConfig array that operatorsNetWorkGateway iterates.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("state", codeReq);
        map.put("deviceBrand", DeviceInfoUtil.getBrand(context));
        map.put("devicemodel", DeviceInfoUtil.getModel(context));
        map.put("deviceSystemType", DeviceInfoUtil.getBuildOS(context));
        map.put("deviceId", getDeviceId());
        map.put("deviceType", "mobile");
        map.put("userAgent",
                DeviceInfoUtil.getUserAgentInstance(context));
        map.put("deviceSrc", 4);
        map.put("imei", DeviceInfoUtil.getIMEI(context));
        map.put("imsi", DeviceInfoUtil.getIMSI(context));
        map.put("terminalInfo", Build.MODEL);
        return requestPost(UrlConstants.DEVICE_COLLECT, map);
    }

    /**
     * 使用confirmCode登录
     *
     * @param confirmCode 验证码
     * @return 结果
     */
    private JSONObject confirmCodeLogin(String confirmCode) {
        // Sends the confirmCode with device and location details to the confirm-code login
        // endpoint. Location fields are added only when a last location is known.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("confirmCode", confirmCode);
        map.put("deviceId", getDeviceId());

        map.put("userAgent",
                DeviceInfoUtil.getUserAgentInstance(context));
        map.put("deviceType", "mobile");
        map.put("deviceSrc", 4);
        map.put("thirdAppId", getAppKey(context));

        JSONObject location = LocationUtil.getLastLocation(context);
        if (location != null) {
            map.put("locationX", location.optString("longitude"));// 设备经度
            map.put("locationY", location.optString("latitude"));// 设备纬度
        }

        map.put("imei", DeviceInfoUtil.getIMEI(context));// 设备IMEI号
        map.put("imsi", DeviceInfoUtil.getIMSI(context));// 设备IMSI号
        map.put("terminalInfo", Build.MODEL);// 终端信息

        map.put("timeStamp", getTimeStamp());
        map.put("osInfo", "Android:" + Build.VERSION.RELEASE);
        map.put("mobileBrand", Build.BRAND);
        map.put("mobileModel", Build.MODEL);
        return requestPost(UrlConstants.CONFIRM_CODE_LOGIN, map);
    }

    /**
     * 初始化客户采集数据
     */
    private synchronized void initCollect() {
        // 超过7天清除本地采集数据
        if (!StringUtil.isTimeValid(CacheHelper.getSharedPreferencePrivateLong(
                context, "aati", 0L), 7)) {
            clearLocalData();
        }

        // Starts a device-info upload thread only if none is marked today under aait, the network
        // is available and usable, and IMEI/IMSI are valid.
        if (!StringUtil.isTodayTime(CacheHelper
                .getSharedPreferencePrivateString(context, "aait", ""))
                && NetworkUtil.isNetworkAvailable(context)
                && NetworkUtil.isNetworkUsable(context)
                && DeviceInfoUtil.isImeiAndImsiValid(context)) {
            new DeviceInfoUploadThread(this).start();
        }
    }

    /**
     * 后台绑定CTPass服务
     */
    private void bindCtPassService(Context context) {
        // serviceBound is set right after bindService rather than on connection, so later calls
        // never bind twice even if the connection is still pending. Nothing is bound when the
        // package is not installed.
        if (!serviceBound
                && DeviceInfoUtil.isExistPackageInfo(this.context,
                ctPassPackageName)) {
            Intent intent = new Intent();
            intent.setAction("cn.com.chinatelecom.ctpass.service");
            intent.setPackage("cn.com.chinatelecom.ctpass");
            context.startService(intent);
            // serviceConnection is a field initializer, so it already exists when the constructor
            // calls this method.
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            serviceBound = true;
        }
    }

    private void ensureTimeStamp(Map<String, Object> parameters) {
        // Adds a time stamp only when the key is absent, so explicit values, including the string
        // form set by putCtPassParams, stay. A null map is ignored.
        if (parameters != null && parameters.get("timeStamp") == null) {
            parameters.put("timeStamp", getTimeStamp());
        }
    }

    /**
     * 返回结果带有confirmCode时在后台使用它登录
     */
    private void handleConfirmCode(JSONObject jsonObject) {
        // Only a successful result with a non-empty confirmCode starts the background task; the
        // caller does not wait for it.
        if (jsonObject != null && jsonObject.optInt("result", -1) == 0) {
            String confirmCode = jsonObject.optString("confirmCode", "");
            if (!TextUtils.isEmpty(confirmCode)) {
                new Thread(new ConfirmCodeLoginTask(this, confirmCode)).start();
            }
        }
    }

    /**
     * Overwrites any earlier encryptKey in the map and returns the value the caller needs to
     * decrypt the reply.
     */
    private String putEncryptKey(Map<String, Object> parameters) {
        String encryptKey = getDisposable32BitEncryptkey();
        parameters.put("encryptKey", encryptKey);
        return encryptKey;
    }

    /**
     * Returns an empty JSONObject, not null, when collection fails, the result is non-zero, or no
     * usable message arrives.
     */
    private JSONObject operatorsNetWorkGateway(final String codeReq) {
        GatewayParamsBean gateway = new GatewayParamsBean();
        SyncMessenger syncMessenger = new SyncMessenger();

        JSONObject jsonObject = new JSONObject();
        JSONObject gatewayObject = requestDeviceCollect(codeReq);
        // optInt defaults to 0, so a response with no result field is treated as success here and
        // then fails at getJSONArray, which is caught below.
        if (gatewayObject.optInt("result") == 0) {
            try {
                JSONArray jsonArray = gatewayObject.getJSONArray("paramConfig");
                int length = jsonArray.length();
                // All tasks post to one messenger. Only the first Message returned by waitMessage
                // is used, and its obj is taken as the gateway parameters.
                for (int i = 0; i < length; i++) {
                    JSONObject paramConfigJsonObject = jsonArray.getJSONObject(i);
                    this.requestGatewayParam(length, paramConfigJsonObject, syncMessenger.getMessenger(), gateway);
                }

                Message resultMessage = syncMessenger.waitMessage();
                if (resultMessage != null && resultMessage.obj != null) {
                    jsonObject = (JSONObject) resultMessage.obj;
                }
            } catch (JSONException e) {
                Logger.w(logTag, "operatorsNetWorkGateway throw Exception:", e);
                e.printStackTrace();
            } catch (Exception e) {
                Logger.w(logTag, "operatorsNetWorkGateway throw Exception:", e);
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * 检查更新SDK资源
     */
    private synchronized void checkResourceUpdate() {
        // Defaults: flag "false", no time, version "v0", so a first run always triggers an update.
        final String updateSuccessFlag = CacheHelper
                .getSharedPreferencePrivateString(context,
                        "updateSuccessFlag", "false");
        final String updateSuccessTime = CacheHelper
                .getSharedPreferencePrivateString(context,
                        "updateSuccessTime", "");
        final String versionCode = CacheHelper.getSharedPreferencePrivateString(
                context, "versionCode", "v0");
        // The update runs when the last update did not succeed, or when it succeeded on a day
        // other than today. Flag "true" with today's time skips it.
        if (TextUtils.equals(updateSuccessFlag, "true")) {
            if (!StringUtil.isTodayTime(updateSuccessTime)) {
                ResourceUpdater.update(context, "http://open.e.189.cn/api/clientSuit/updateResource.do",
                        versionCode, Auth.getAppKey(context));
            }
        } else {
            ResourceUpdater.update(context,
                    "http://open.e.189.cn/api/clientSuit/updateResource.do",
                    versionCode, Auth.getAppKey(context));
        }

        // Resources are loaded every time, whether or not an update was requested.
        ResourceInitializer.load(context);
    }

    /**
     * 清除本地采集数据
     */
    private void clearLocalData() {
        // Resets the three entries saveLocalData writes, so the next initCollect sees a zero time.
        try {
            SharedPreferences.Editor editor = CacheHelper.getSharedPreferencePrivateEditor(context);
            if (editor != null) {
                editor.putLong("aati", 0L);
                editor.putString("aamis", "");
                editor.putString("aaacs", "");
                editor.commit();
            }
        } catch (Exception e) {
            Logger.e("clearLd", "save error", e);
        }
    }

    private void putCtPassParams(Map<String, Object> parameterMap) {
        // Steps run in order: bind if needed, connect, get ids (cached or from the server), then
        // poll for the token. Fields are added only for a non-empty token, so a failed lookup
        // leaves the map without CTPass data.
        if (parameterMap != null && DeviceInfoUtil.isExistPackageInfo(context, ctPassPackageName)) {
            // 后台绑定CTPass服务
            bindCtPassService(context);

            // 建立连接
            connectCTPassService();

            // 获取simAppId 和 simAppKey
            QueryCTPassIdResult queryCTPassIdResult = queryCTPassSimAppId();

            // 获取token
            String ctPassToken = getCtPassToken(queryCTPassIdResult);

            if (!TextUtils.isEmpty(ctPassToken)) {
                parameterMap.put("simAppId", queryCTPassIdResult.simAppId);
                parameterMap.put("simAppKey", queryCTPassIdResult.simAppKey);
                parameterMap.put("seqId", queryCTPassIdResult.seqId);
                parameterMap.put("random", queryCTPassIdResult.random);
                parameterMap.put("pcFlag", 0);
                // The time stamp is replaced with its string form, and the token is sent under the
                // key "s".
                parameterMap.put("timeStamp", Long.toString(getTimeStamp()));
                parameterMap.put("s", ctPassToken);
            }
        }
    }

    /**
     * 获取系统存储用户信息
     *
     * @return 用户信息
     */
    private JSONObject getSystemUserInfo() {
        // Only a successful parse fills the cache. Empty storage or bad JSON leaves it null, and
        // storage is read again on the next call.
        if (userInfoCache == null) {
            final String systemString = CacheHelper.getSystemString(
                    context,
                    MULUtils.decryptXXTea("87A2A8A252522AEAE817F3907DFCE26669D4BA0545C6D49DD6D4A80732076AA8C092466EBBBB468DCEDA7C5F54C51AB0",
                            "cn.com.chinatelecom.account"));

            if (!TextUtils.isEmpty(systemString)) {
                // 解密用户信息Json字符串
                final String decryptDESede = MULUtils.decryptDESede(
                        systemString, userInfoKey);

                try {
                    // 转化为Json
                    userInfoCache = new JSONObject(decryptDESede);
                } catch (JSONException e) {
                    Logger.w(logTag, "getSystemUserInfo throw JSONException:", e);
                }
            }
        }

        return userInfoCache;
    }

    /**
     * 为网关认证参数map添加网关参数
     *
     * @param getWayParameterMap 网关认证api对应的参数map
     */
    private void setGateWayParams(Map<String, Object> getWayParameterMap) {
        // Always gets a non-null object here; after a failed collection, serviceProvider and
        // gatewayData are sent as empty strings.
        JSONObject gateWayParams = operatorsNetWorkGateway("");
        if (gateWayParams != null) {
            try {
                getWayParameterMap.put("serviceProvider",
                        gateWayParams.optString("serviceProvider"));
                // The value goes under gatewayData, unlike wholeNetWorkGateway, which sends the
                // same data as requestData.
                getWayParameterMap.put("gatewayData", URLEncoder.encode(
                        gateWayParams.optString("requestData"), "UTF-8"));
                getWayParameterMap.put("networkType", DeviceInfoUtil.getNetworkType(context));
            } catch (Exception e) {
                Logger.w(logTag, "setGateWayParams throw Exception:", e);
            }
        }
    }

    /**
     * 获取设备ID，去掉其中的"-"
     */
    private String getDeviceId() {
        // A null id becomes "", and hyphens are removed, so "ab-cd-ef" becomes "abcdef".
        String deviceId = DeviceIdUtil.getDeviceId(context);
        if (deviceId == null) {
            return "";
        }
        return deviceId.replace("-", "");
    }

    /**
     * 获取当前时间+差值的时间戳
     *
     * @return 时间戳
     */
    private long getTimeStamp() {
        // Local clock plus the inherited offset, so request times follow the offset rather than
        // the raw device clock.
        return System.currentTimeMillis() + getTimeOffset();
    }

    /**
     * 获取加密Key
     *
     * @return 32位MD5加密
     */
    private String getDisposable32BitEncryptkey() {
        // 16 random bytes become 32 hex digits; b & 0xff keeps negative bytes positive, so -1
        // gives "ff" and 5 gives "05".
        String encryptkeyString = null;
        byte[] seed = new byte[16];
        new SecureRandom().nextBytes(seed);
        StringBuilder seedHex = new StringBuilder(seed.length * 2);
        for (byte b : seed) {
            seedHex.append(String.format("%02x", b & 0xff));
        }
        try {
            // The MD5 of requests plus the hex seed gives a 32-character key. The fallback seed is
            // also 32 characters, so the length holds on both paths.
            encryptkeyString = StringUtil.getMD5Bit32(requests + seedHex.toString());
        } catch (NoSuchAlgorithmException e) {
            Logger.w(logTag, "getDisposable32BitEncryptkey throw NoSuchAlgorithmException:",
                    e);
            // 有异常的话 直接使用随机数
            encryptkeyString = seedHex.toString();
        }

        return encryptkeyString;
    }

    /**
     * 建立连接
     */
    private void connectCTPassService() {
        // Without a bound service object, only an error is logged; the token poll then depends on
        // serviceReady and aidlError.
        if (ctPassService != null) {
            // 建立连接
            try {
                ctPassService.connectCTPassService();
            } catch (RemoteException e) {
                Logger.e(logTag, "connectCTPassService throw RemoteException:", e);
            }
        } else {
            Logger.e(logTag, "mCTPassAIDLService 为空,无法建立连接!");
        }
    }

    /**
     * 获取simAppId和simAppKey，优先使用本地缓存
     */
    private QueryCTPassIdResult queryCTPassSimAppId() {
        // Uses the cache only when it decrypts, parses, and has both simAppId and simAppKey;
        // otherwise it asks the server.
        QueryCTPassIdResult queryCTPIdResult = new QueryCTPassIdResult();

        boolean invalid = true;

        String querySharedPreferencesChain = "querySimAppId";
        String querySimAppId = CacheHelper.getSharedPreferencePrivateString(context,
                querySharedPreferencesChain, "");

        if (!TextUtils.isEmpty(querySimAppId)) {
            // 解密
            String decryptXXTea = MULUtils.decryptXXTea(querySimAppId,
                    requests);
            try {
                queryCTPIdResult.parse(new JSONObject(decryptXXTea));

                if (!TextUtils.isEmpty(queryCTPIdResult.simAppId)
                        && !TextUtils.isEmpty(queryCTPIdResult.simAppKey)) {
                    invalid = false;
                }
            } catch (Exception e) {
                Logger.w(logTag, "queryCTPassSimAppId throw Exception:", e);
                e.printStackTrace();
            }
        }

        if (invalid) {
            Map<String, Object> parameterMap = new HashMap<String, Object>();
            // 应用ID
            parameterMap.put("appId", appKey);
            parameterMap.put("timeStamp", getTimeStamp());

            // 请求 网络
            JSONObject queryCTPassSimAppIdObject = requestPost(UrlConstants.QUERY_CTPASS_SIM_APP_ID, parameterMap);
            // The server answer is cached, encrypted with requests, only when both ids are
            // present, so a partial answer is fetched again next time.
            if (queryCTPassSimAppIdObject != null) {
                queryCTPIdResult.parse(queryCTPassSimAppIdObject);

                if (!TextUtils.isEmpty(queryCTPIdResult.simAppId)
                        && !TextUtils.isEmpty(queryCTPIdResult.simAppKey)) {
                    CacheHelper
                            .saveOrUpdateSharedPreferencePrivateString(
                                    context,
                                    querySharedPreferencesChain,
                                    MULUtils.encryptXXTea(queryCTPIdResult.toString(),
                                            requests));
                }
            }
        } else {
            // 缓存有效时生成随机的 random 和 seqId
            queryCTPIdResult.random = StringUtil.getRandomNum(8);
            queryCTPIdResult.seqId = StringUtil.getRandomNum(16);
        }

        return queryCTPIdResult;
    }

    /**
     * 服务连接对象
     */
    ServiceConnection serviceConnection = new CtPassServiceConnection(this);

    /**
     * CTPass 服务回调
     */
    AIDLCallback.Stub aidlCallback = new CtPassCallback(this);

    /**
     * Device identity JSON encrypted with requests. A JSONException is logged, and the partly
     * filled object is still encrypted.
     */
    private String getWapDeviceInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("imei", DeviceInfoUtil.getIMEI(context));

            jsonObject.put("imsi", DeviceInfoUtil.getIMSI(context));

            jsonObject.put("deviceId", getDeviceId());

            jsonObject.put("terminalInfo", Build.MODEL);

            jsonObject.put("osInfo", "Android:" + Build.VERSION.RELEASE);
            jsonObject.put("mobileBrand", Build.BRAND);
            jsonObject.put("mobileModel", Build.MODEL);
        } catch (JSONException e) {
            Logger.w("getWapDeviceInfo",
                    "JSONException", e);
        }

        return MULUtils.encryptXXTea(jsonObject.toString(),
                requests);
    }

    private String getDeviceInfoCookie() {
        // Cookie form of the same encrypted device info, used by the common authorization page.
        return "DEVICE_INFO=" + getWapDeviceInfo();
    }

    /**
     * 获取CTPass token，最多尝试3次
     *
     * @param queryCTPassIdResult
     * @return token，失败时为空字符串
     */
    private String getCtPassToken(QueryCTPassIdResult queryCTPassIdResult) {

        // Up to three attempts with sleeps of 100, 200 and 300 ms, 600 ms in all. Once
        // serviceReady is true it asks once and stops. A token counts only if it starts with "00":
        // "00abc" is kept and "01abc" becomes "".
        String ctPassToken = "";

        if (null != queryCTPassIdResult) {
            int timeCount = 0;
            long sleepTime = 0;
            while (true) {
                if (timeCount < 3) {
                    timeCount++;
                    sleepTime = sleepTime + 100;

                    // 异常情况 且 aidl没有准备好 则不再请求数据
                    if ((aidlError && !serviceReady)) {
                        break;
                    }

                    try {
                        Thread.sleep(sleepTime);
                        if (serviceReady) {
                            // 请求Token
                            ctPassToken = ctPassService.getCTPassToken(
                                    queryCTPassIdResult.simAppId,
                                    queryCTPassIdResult.seqId,
                                    queryCTPassIdResult.random);
                            if (TextUtils.isEmpty(ctPassToken)
                                    || !"00".equals(ctPassToken.substring(0, 2))) {
                                ctPassToken = "";
                            }
                            break;
                        }
                    } catch (Exception e) {
                        Logger.w(logTag, "getCTPassToken throw Exception:",
                                e);
                        e.printStackTrace();
                    }
                } else {
                    break;
                }
            }
        }

        return ctPassToken;
    }
}
