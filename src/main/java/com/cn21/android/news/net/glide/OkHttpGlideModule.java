package com.cn21.android.news.net.glide;

import android.content.Context;

import com.a.a.d.c.d;
import com.a.a.g_2;
import com.a.a.h_2;

import java.io.InputStream;

/**
 * 将glide的网络请求框架替换为okhttp
 */

public class OkHttpGlideModule implements com.a.a.f.a_2 {
    @Override
    public void applyOptions(Context context, h_2 builder) {

    }

    /**
     * Registers OkHttpUrlLoader.Factory for d models producing InputStream, so Glide network loads
     * go through OkHttpStreamFetcher.
     */
    @Override
    public void registerComponents(Context context, g_2 registry) {
        //替换网络请求框架
        registry.a(d.class, InputStream.class, new OkHttpUrlLoader.Factory());
    }
}
