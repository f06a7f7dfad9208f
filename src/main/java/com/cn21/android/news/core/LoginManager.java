/*
 * A process-wide singleton that answers login state by asking the utils class of the same name. It
 * copies the current user's openid and kjToken into WebView cookies so site pages can identify the
 * user.
 */
package com.cn21.android.news.core;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.cn21.android.news.utils.UserInfoUtil;

/**
 * 登录状态：启动时初始化，供页面判断是否已登录，并把登录身份同步给网页
 */
public class LoginManager {

    private static LoginManager instance;

    private Context context;

    private LoginManager() {
    }

    /**
     * Synchronized, so two threads calling it first at the same moment still share one instance.
     */
    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context, so the singleton does not hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    public boolean isLoggedIn() {
        // Holds no login state of its own; the answer comes from the utils LoginManager on every
        // call.
        return com.cn21.android.news.utils.LoginManager.isLoggedIn();
    }

    /**
     * 站内网页所在的域，登录 Cookie 写在这里
     */
    private static final String COOKIE_DOMAIN = "http://portal.example";

    /**
     * 把当前用户的 openid 与 kjToken 写入站内网页的 Cookie（站内网页已打开时也写入其地址），网页据此识别登录用户
     */
    public void syncCookie(WebView webView) {
        CookieManager cookieManager = CookieManager.getInstance();
        // Cookies are enabled even when logged out, before the early return.
        cookieManager.setAcceptCookie(true);
        if (!isLoggedIn()) {
            return;
        }
        String current = webView.getUrl();
        String host = TextUtils.isEmpty(current) ? null : Uri.parse(current).getHost();
        String url = host != null && (host.equals("portal.example") || host.endsWith(".portal.example")) ? current : COOKIE_DOMAIN;
        // The domain attribute makes these two cookies visible to every subdomain.
        cookieManager.setCookie(COOKIE_DOMAIN, "openid=" + UserInfoUtil.getOpenId() + "; domain=.portal.example");
        cookieManager.setCookie(COOKIE_DOMAIN, "kjToken=" + UserInfoUtil.getKjToken() + "; domain=.portal.example");
        cookieManager.setCookie(url, "openid=" + UserInfoUtil.getOpenId());
        cookieManager.setCookie(url, "kjToken=" + UserInfoUtil.getKjToken());
        // Writes the cookies to persistent storage now, so the page sees them without waiting.
        cookieManager.flush();
    }
}
