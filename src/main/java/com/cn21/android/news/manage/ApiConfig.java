/*
 * Picks the API base URL for this run and records the installed version code. init() must run
 * first: it sets baseUrl to the saved URL in debug builds and to DEFAULT_URL otherwise. setBaseUrl
 * only saves a URL, which getBaseUrl returns after the next init().
 */
package com.cn21.android.news.manage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.BuildConfig;

/**
 * 接口地址配置。调试版可在测试页切换接口地址，切换后保存，重启应用生效。
 */
public class ApiConfig {

    public static final boolean isDebug = BuildConfig.DEBUG;

    /**
     * Same value as isDebug.
     */
    public static final boolean debug = isDebug;

    private static final String DEFAULT_URL = "http://news-api.example";

    private static final String PREFS_NAME = "api_config";

    private static final String KEY_BASE_URL = "base_url";

    /** 当前安装版本号，init() 时读取 */
    public static int currentVersionCode = 0;

    /** 本次运行使用的接口地址 */
    private static String baseUrl = DEFAULT_URL;

    public static void init() {
        Context context = AppApplication.getAppContext();
        baseUrl = isDebug ? getCurrentUrl() : DEFAULT_URL;
        try {
            currentVersionCode = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to 0 if the package lookup fails.
            currentVersionCode = 0;
        }
    }

    public static String getDefaultUrl() {
        return DEFAULT_URL;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * 已保存的接口地址（重启后使用）
     */
    public static String getCurrentUrl() {
        // Returns DEFAULT_URL when no URL has been saved.
        return getPrefs().getString(KEY_BASE_URL, DEFAULT_URL);
    }

    public static void setBaseUrl(String url) {
        // Does not change baseUrl for the current run.
        getPrefs().edit().putString(KEY_BASE_URL, url).commit();
    }

    private static SharedPreferences getPrefs() {
        return AppApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
