/*
 * Holds compile-time flags and the base URL; both URL getters return defaultBaseUrl, and the log
 * flags follow BuildConfig.DEBUG.
 */
package com.cn21.android.news.manage;

import com.cn21.android.news.BuildConfig;

/**
 * 应用配置：接口地址、环境与日志开关。
 */
public class AppConfig {

    /** 正式接口地址 */
    public static final String defaultBaseUrl = "http://news-api.example";

    /** 是否测试环境 */
    public static final boolean isTestEnv = false;

    /** 开发模式：打印请求日志 */
    public static final boolean developMode = BuildConfig.DEBUG;

    /** 广告 SDK 日志模式 */
    public static final boolean logMode = BuildConfig.DEBUG;

    /**
     * Like developMode and logMode, true only in debug builds.
     */
    public static final boolean logEnabled = BuildConfig.DEBUG;

    public static final boolean logToFile = false;

    /** 应用 key，也是官方客服（看小荐）的 openid */
    private static final String APP_KEY = "kanjian_app";

    public static String getBaseUrl() {
        return defaultBaseUrl;
    }

    /**
     * Retrofit 服务使用的接口地址（开发模式与正式环境相同）
     */
    public static String getDevelopBaseUrl() {
        // Identical to getBaseUrl().
        return defaultBaseUrl;
    }

    public static String getAppKey() {
        return APP_KEY;
    }
}
