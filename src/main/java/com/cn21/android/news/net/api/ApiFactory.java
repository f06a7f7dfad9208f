package com.cn21.android.news.net.api;

/**
 * 请求服务工厂，服务由 {@link ApiClient} 构建。
 */
public class ApiFactory {

    public static <T> T create(Class<T> cls) {
        return ApiClient.createService(cls);
    }
}
