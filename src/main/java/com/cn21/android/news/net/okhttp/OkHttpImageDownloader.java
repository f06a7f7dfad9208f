package com.cn21.android.news.net.okhttp;

import android.content.Context;

import b.ab;
import b.ad;
import b.y;

import com.cn21.android.news.flowcon.FlowConManager;
import com.cn21.android.news.net.glide.OkHttpUrlLoader;
import com.nostra13.universalimageloader.core.assist.ContentLengthInputStream;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 使用 OkHttp下载图片
 *
 */

public class OkHttpImageDownloader extends BaseImageDownloader{

    /**
     * Shared by all instances. It is created lazily in getClient, which also stores the
     * FlowConManager wrapper back here on every call.
     */
    private static volatile y client;

    public OkHttpImageDownloader(Context context) {
        super(context);
    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        // Every image request passes through FlowConManager.wrapRequest before it is executed.
        ab request = new ab.a_2().a(imageUri).b();
        ab wrapperRequest = FlowConManager.getInstance().wrapRequest(request);
        ad response = getClient().a(wrapperRequest).b();
        // When response.c() is false, FlowConManager is told first, then an IOException carrying
        // response.b() is thrown to the loader.
        if (!response.c()) {
            FlowConManager.getInstance().onDownloadFailed();
            throw new IOException("Request failed with code: " + response.b());
        }
        long contentLength = response.g().contentLength();
        // Buffer size is 32 * 1024 = 32768 bytes.
        BufferedInputStream bis = new BufferedInputStream(response.g().byteStream(), 32 * 1024);
        return new ContentLengthInputStream(bis, (int) contentLength);
    }

    protected y getClient() {
        // Double-checked creation. The volatile field lets other threads see the finished
        // instance.
        if (client == null) {
            synchronized (OkHttpUrlLoader.Factory.class) {
                if (client == null) {
                    client = new y();
                }
            }
        }
        // Runs on every call, not just the first: the client goes through wrapClient tagged
        // "ImageLoader" and the result replaces the field.
        client = FlowConManager.getInstance().wrapClient(client, "ImageLoader");
        return client;
    }
}
