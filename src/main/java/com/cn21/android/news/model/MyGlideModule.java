/*
 * Glide module that leaves the build options at their defaults and registers UrlLoaderFactory.
 * After that, Glide loads every GlideUrl into an InputStream through that factory's loaders.
 */
package com.cn21.android.news.model;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;
import com.cn21.android.news.net.glide.UrlLoaderFactory;

import java.io.InputStream;

public class MyGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        // Registering for the GlideUrl to InputStream pair replaces the loader Glide would
        // otherwise use for it.
        glide.register(GlideUrl.class, InputStream.class, new UrlLoaderFactory());
    }
}
