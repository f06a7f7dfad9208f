/*
 * Lazily builds one shared Retrofit 1 RestApiService for the whole process. The endpoint is read
 * from AppConfig only when the service is first created.
 */
package com.cn21.android.news.net.api;

import com.cn21.android.news.manage.AppConfig;

import retrofit.RestAdapter;

/**
 * 创建 {@link RestApiService}（Retrofit 1，结果在主线程回调）
 */
public class RestApiClient {

    /**
     * Volatile so double-checked locking publishes a fully built service to other threads.
     */
    private static volatile RestApiService service;

    public static RestApiService create() {
        // The outer check avoids locking once built, and the inner check stops two threads from
        // both building it. A base URL changed later is not picked up.
        if (service == null) {
            synchronized (RestApiClient.class) {
                if (service == null) {
                    service = new RestAdapter.Builder()
                            .setEndpoint(AppConfig.getBaseUrl())
                            .build()
                            .create(RestApiService.class);
                }
            }
        }
        return service;
    }
}
