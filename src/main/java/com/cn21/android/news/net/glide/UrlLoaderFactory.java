package com.cn21.android.news.net.glide;

/**
 * Glide 的网络加载工厂：与 {@link OkHttpUrlLoader.Factory} 相同，经 OkHttp 加载 GlideUrl。
 */
public class UrlLoaderFactory extends OkHttpUrlLoader.Factory {
}
