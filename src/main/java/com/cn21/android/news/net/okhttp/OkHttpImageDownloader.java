/*
 * Downloads network images for Universal Image Loader with OkHttp instead of the base class's own
 * HTTP code. The URI becomes a GET request routed through FlowConManager, and a successful body is
 * returned buffered and wrapped with its length. One static client is created lazily. On every
 * getClient call that client is passed to FlowConManager, and the client it returns is stored back
 * in the shared field.
 */
package com.cn21.android.news.net.okhttp;

import android.content.Context;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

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

    private static volatile OkHttpClient client;

    public OkHttpImageDownloader(Context context) {
        super(context);
    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        Request request = new Request.Builder().url(imageUri).build();
        Request wrapperRequest = FlowConManager.getInstance().applyProxyToRequest(request);
        Response response = getClient().newCall(wrapperRequest).execute();
        // On an error status the proxy is refreshed and the response closed before the throw, so
        // the body is not left open; the status code can still be read after close.
        if (!response.isSuccessful()) {
            FlowConManager.getInstance().refreshProxy();
            response.close();
            throw new IOException("Request failed with code: " + response.code());
        }
        long contentLength = response.body().contentLength();
        BufferedInputStream bis = new BufferedInputStream(response.body().byteStream(), 32 * 1024);
        // An unknown length arrives from OkHttp as -1 and is passed on as -1; the int cast cannot
        // hold lengths above Integer.MAX_VALUE.
        return new ContentLengthInputStream(bis, (int) contentLength);
    }

    protected OkHttpClient getClient() {
        if (client == null) {
            // The lock is the Glide loader factory's class object, so this creation and the Glide
            // client's creation wait on each other even though they build separate clients.
            synchronized (OkHttpUrlLoader.Factory.class) {
                if (client == null) {
                    client = new OkHttpClient();
                }
            }
        }
        // Runs on every call and outside the lock, so the shared field is replaced with
        // FlowConManager's result each time an image is fetched.
        client = FlowConManager.getInstance().applyProxyToClient(client, "ImageLoader");
        return client;
    }
}
