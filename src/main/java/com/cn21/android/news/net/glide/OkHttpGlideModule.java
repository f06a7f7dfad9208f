/*
 * Replaces Glide's network loading with OkHttp by registering an OkHttp-backed loader factory for
 * every GlideUrl that Glide loads as an InputStream; builder options stay at Glide's defaults.
 */
package com.cn21.android.news.net.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.model.GlideUrl;

import java.io.InputStream;

/**
 * 将glide的网络请求框架替换为okhttp
 */

public class OkHttpGlideModule implements com.bumptech.glide.module.GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

    }

    @Override
    public void registerComponents(Context context, Glide registry) {
        //替换网络请求框架
        registry.register(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory());
    }
}
