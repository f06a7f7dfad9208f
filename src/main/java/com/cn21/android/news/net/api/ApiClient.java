/*
 * Builds and caches one OkHttpClient and a Retrofit instance for the app's API interfaces. Each
 * create method first initialises the shared client with logging, FlowCon and an optional
 * common-parameter interceptor. It then passes that client through FlowConManager before building
 * a Retrofit on it. createService and createServiceWithInterceptor share the cached Retrofit,
 * which is rebuilt whenever a common-parameter interceptor is given.
 * createServiceWithDefaultBaseUrl builds a separate Retrofit with a fixed base URL on every call.
 */
package com.cn21.android.news.net.api;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import com.cn21.android.news.flowcon.FlowConInterceptor;
import com.cn21.android.news.flowcon.FlowConManager;
import com.cn21.android.news.manage.AppConfig;
import com.cn21.android.news.utils.Logger;

import java.util.concurrent.TimeUnit;

/**
 * Description: 请求管理类
 */
public class ApiClient {

    public static String TAG = ApiClient.class.getSimpleName();

    /**
     * Both fields are volatile so that the unsynchronised null checks of the double-checked locks
     * see a fully built instance published by another thread.
     */
    private static volatile Retrofit retrofit = null;
    private static volatile OkHttpClient okHttpClient = null;

    private static void initClient() {
        initClientWithInterceptor(null);
    }

    /**
     * 初始化服务
     */
    private static void initClientWithInterceptor(Interceptor commonParamsInterceptor) {
        if (okHttpClient == null) {
            synchronized (ApiClient.class) {
                if (okHttpClient == null) {
                    // 日志拦截器
                    HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                        @Override
                        public void log(String message) {
                            Logger.info(TAG, message);
                        }
                    });
                    // BODY logs the headers and full bodies of every request and response through
                    // Logger; otherwise nothing is logged.
                    if (AppConfig.developMode) {
                        logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                    } else {
                        logInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
                    }

                    // Application interceptors run in the order they are added, so the logging
                    // interceptor records the request as it receives it, before any change made by
                    // the interceptors added after it.
                    OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                            .connectTimeout(100L, TimeUnit.SECONDS)
                            .readTimeout(100L, TimeUnit.SECONDS)
                            .addInterceptor(logInterceptor)
                            .addInterceptor(new FlowConInterceptor());//flowCon拦截器
                    if (commonParamsInterceptor != null) {
                        clientBuilder.addInterceptor(commonParamsInterceptor);
                    }

                    okHttpClient = clientBuilder.build();
                }
            }
        } else {
            // newBuilder keeps the existing interceptors, connection pool and dispatcher. contains
            // compares by equals, so passing the same interceptor instance again does not add it a
            // second time.
            if (commonParamsInterceptor != null && !okHttpClient.interceptors().contains(commonParamsInterceptor)) {
                okHttpClient = okHttpClient.newBuilder().addInterceptor(commonParamsInterceptor).build();
            }
        }
        //使用flowConManager生成的okHttpClient
        okHttpClient = FlowConManager.getInstance().applyProxyToClient(okHttpClient, "Retrofit");
    }

    /**
     * 构建请求服务（系统级，通用）
     */
    public static <T> T createService(Class<T> cls) {
        // The interface proxy comes from the cached retrofit, which createServiceWithInterceptor
        // has just made sure exists.
        initClient();
        createServiceWithInterceptor(cls, null);
        return retrofit.create(cls);
    }

    /**
     * 构建请求服务（系统级，通用）带通用参数拦截器
     */
    public static <T> T createServiceWithInterceptor(Class<T> cls, Interceptor commonParamsInterceptor) {
        initClientWithInterceptor(commonParamsInterceptor);
        // retrofit keeps the okHttpClient and base URL current when it is built; it is rebuilt
        // whenever a common params interceptor is supplied, other reassignments do not reach it.
        if (retrofit == null || commonParamsInterceptor != null) {
            synchronized (ApiClient.class) {
                if (retrofit == null || commonParamsInterceptor != null) {
                    retrofit = new Retrofit.Builder()
                            .client(okHttpClient)
                            .addConverterFactory(GsonConverterFactory.create())
                            .baseUrl(AppConfig.getDevelopBaseUrl())
                            .build();
                }
            }
        }
        return retrofit.create(cls);
    }


    /**
     * 构建请求服务（自定义BASEURL的请求）
     */
    public static <T> T createServiceWithDefaultBaseUrl(Class<T> cls) {
        // Builds a new Retrofit on each call and initialises okHttpClient first, since
        // Retrofit.Builder rejects a null client.
        initClient();
        Retrofit defaultRetrofit;
        synchronized (ApiClient.class) {
            defaultRetrofit = new Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl("http://news.example")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return defaultRetrofit.create(cls);
    }


}
