package com.cn21.android.news.net.glide;

import android.content.Context;

import b.e;
import b.y;

import com.a.a.d.a.c_2;
import com.a.a.d.c.d;
import com.a.a.d.c.l;
import com.a.a.d.c.m;

import java.io.InputStream;

/**
 * 这里需要使用 l 这个 ModelLoader 接口来替换glide原来的网络请求转换模块
 *
 */

public class OkHttpUrlLoader implements l<d, InputStream> {

    /**
     * Shared by every fetcher this loader creates.
     */
    private final e.a_2 callFactory;

    /**
     * 传入的是一个OkHttpClient实例
     *
     * @param client
     */
    public OkHttpUrlLoader(e.a_2 client) {
        this.callFactory = client;
    }

    @Override
    public c_2<InputStream> a(d model, int width, int height) {
        // A new fetcher for each load, because OkHttpStreamFetcher keeps per-request state: call,
        // stream and body.
        return new OkHttpStreamFetcher(callFactory, model);
    }


    /**
     * 这个Factory相当生产Loader的地方
     */
    public static class Factory implements m<d, InputStream> {

        private static volatile e.a_2 internalClientFactory;
        private e.a_2 callFactory;

        public Factory() {
            this(getInternalClientFactory());//如果调用这个方法，则用default的okhttp client
        }

        public Factory(e.a_2 callFactory) {
            this.callFactory = callFactory;
        }

        /**
         * 采用单例模式， okhttp就使用一个单例就可以了
         */
        private static e.a_2 getInternalClientFactory() {
            // Double-checked locking on Factory.class. The volatile field makes the created
            // instance visible to all threads.
            if (internalClientFactory == null) {
                synchronized (Factory.class) {
                    if (internalClientFactory == null) {
                        internalClientFactory = new y();
                    }
                }
            }
            return internalClientFactory;
        }

        @Override
        public l<d, InputStream> a(Context context, com.a.a.d.c.c_2 multiFactory) {
            // Every loader from this factory reuses the same callFactory.
            return new OkHttpUrlLoader(callFactory);
        }

        @Override
        public void a() {
            //nothing
        }
    }
}
