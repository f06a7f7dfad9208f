/*
 * Fetches one image's bytes for Glide over OkHttp. loadData builds a request from the GlideUrl's
 * string form and headers, passes both the client and the request through FlowConManager, runs the
 * call synchronously, and returns a length-tracking stream over the response body. The body and
 * stream are kept in fields so cleanup can close them after Glide has read the data. The live Call
 * is kept in a volatile field so cancel, which can run on another thread, can abort it, and getId
 * supplies the URL's cache key.
 */
package com.cn21.android.news.net.glide;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.cn21.android.news.flowcon.FlowConManager;
import com.cn21.android.news.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * 自定义fetcher
 * 通过okhttp进行网络请求
 */

public class OkHttpStreamFetcher implements DataFetcher<InputStream> {

    private final GlideUrl glideUrl;
    private InputStream stream;
    private Call.Factory callFactory;
    /**
     * Volatile because cancel reads it from a thread other than the one running loadStream; it
     * stays null until loadStream creates the call, so an earlier cancel does nothing.
     */
    private volatile Call call;
    private ResponseBody response;

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        return loadStream(priority);
    }

    public OkHttpStreamFetcher(Call.Factory callFactory, GlideUrl glideUrl) {
        this.callFactory = callFactory;
        this.glideUrl = glideUrl;
    }

    public InputStream loadStream(Priority priority) throws Exception {
        Request.Builder requestBuilder = new Request.Builder().url(glideUrl.toStringUrl());
        for (Map.Entry<String, String> headerEntry : glideUrl.getHeaders().entrySet()) {
            requestBuilder.addHeader(headerEntry.getKey(), headerEntry.getValue());
        }
        Request request = requestBuilder.build();
        //包装流量统计的builder
        callFactory = FlowConManager.getInstance().applyProxyToClient((OkHttpClient) callFactory, "OkHttpStreamFetcher");
        Request wrapperRequest = FlowConManager.getInstance().applyProxyToRequest(request);
        call = callFactory.newCall(wrapperRequest);
        Response response = call.execute();
        // The body is stored before the success check so cleanup can still close it when the
        // failure branch below throws.
        this.response = response.body();
        Logger.info("FlowCon", "OkHttpStreamFetcher response.code(): " + response.code());

        if (!response.isSuccessful()) {
            FlowConManager.getInstance().handleNetworkFailure("OkHttpStreamFetcher");
            throw new IOException("Request failed with code: " + response.code());
        }
        // OkHttp reports -1 here when the server sends no length, and that value is passed on
        // unchanged.
        long contentLength = this.response.contentLength();
        Logger.info("FlowCon", "OkHttpStreamFetcher contentLength: " + contentLength);
        stream = com.bumptech.glide.util.ContentLengthInputStream.obtain(this.response.byteStream(), contentLength);
        return stream;
    }

    @Override
    public void cleanup() {
        // The stream is closed first and any close error is ignored, then the body; on a failed
        // request the stream is still null and only the body is closed.
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            // Do nothing.
        }
        if (response != null) {
            response.close();
        }
    }

    /**
     * 返回当前请求数据的唯一标识，用作缓存key
     */
    @Override
    public String getId() {
        return glideUrl.getCacheKey();
    }

    @Override
    public void cancel() {
        // Reads the volatile field once so the null check and the cancel act on the same Call.
        Call local = call;
        if (local != null) {
            local.cancel();
        }
    }
}
