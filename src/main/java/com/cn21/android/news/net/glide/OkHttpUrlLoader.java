/*
 * Connects OkHttp to Glide. Glide asks the nested Factory for a loader, the loader hands each
 * GlideUrl and the factory's Call.Factory to a new OkHttpStreamFetcher, and that fetcher performs
 * the request. The no-argument Factory constructor uses one lazily created OkHttpClient shared by
 * all such factories, while the other constructor takes a caller-supplied Call.Factory. The
 * requested width and height are ignored because the fetcher always downloads the full resource.
 */
package com.cn21.android.news.net.glide;

import android.content.Context;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

/**
 * 这里需要使用 l 这个 ModelLoader 接口来替换glide原来的网络请求转换模块
 *
 */

public class OkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {

    private final Call.Factory callFactory;

    /**
     * 传入的是一个OkHttpClient实例
     *
     * @param client
     */
    public OkHttpUrlLoader(Call.Factory client) {
        this.callFactory = client;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
        // A fresh fetcher is created for each load because the fetcher keeps per-request state
        // (call, body, stream); only the Call.Factory is shared.
        return new OkHttpStreamFetcher(callFactory, model);
    }


    /**
     * 这个Factory相当生产Loader的地方
     */
    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {

        /**
         * Process-wide client shared by every Factory built with the no-argument constructor; it
         * is volatile so the double-checked creation below publishes a fully built client.
         */
        private static volatile Call.Factory internalClientFactory;
        private Call.Factory callFactory;

        public Factory() {
            this(getInternalClientFactory());//如果调用这个方法，则用default的okhttp client
        }

        public Factory(Call.Factory callFactory) {
            this.callFactory = callFactory;
        }

        /**
         * 采用单例模式， okhttp就使用一个单例就可以了
         */
        private static Call.Factory getInternalClientFactory() {
            // Double-checked locking: the unlocked read skips the lock once the client exists, and
            // the second check inside the lock stops two threads that both saw null from creating
            // two clients.
            if (internalClientFactory == null) {
                synchronized (Factory.class) {
                    if (internalClientFactory == null) {
                        internalClientFactory = new OkHttpClient();
                    }
                }
            }
            return internalClientFactory;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory multiFactory) {
            // Every loader built by one Factory gets the same Call.Factory, so they share one
            // OkHttp client and its connection pool.
            return new OkHttpUrlLoader(callFactory);
        }

        @Override
        public void teardown() {
            //nothing
        }
    }
}
