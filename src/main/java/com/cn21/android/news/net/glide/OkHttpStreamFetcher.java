package com.cn21.android.news.net.glide;

import b.ab;
import b.ad;
import b.ae;
import b.e;
import b.y;

import com.a.a.d.a.c_2;
import com.a.a.d.c.d;
import com.a.a.i_2;
import com.cn21.android.news.flowcon.FlowConManager;
import com.cn21.android.news.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * 自定义fetcher
 * 通过okhttp进行网络请求
 */

public class OkHttpStreamFetcher implements c_2 {

    private final d glideUrl;
    private InputStream stream;
    private e.a_2 callFactory;
    /**
     * Volatile so c() sees the call assigned in loadStream even when it runs on another thread.
     */
    private volatile e call;
    private ae response;

    @Override
    public Object a(i_2 priority) throws Exception {
        return loadStream(priority);
    }

    public OkHttpStreamFetcher(e.a_2 callFactory, d glideUrl) {
        this.callFactory = callFactory;
        this.glideUrl = glideUrl;
    }

    /**
     * Builds the request from glideUrl.b() plus every header in glideUrl.c(), then executes it
     * through the FlowConManager-wrapped factory.
     */
    public InputStream loadStream(i_2 priority) throws Exception {
        ab.a_2 requestBuilder = new ab.a_2().a(glideUrl.b());
        for (Map.Entry<String, String> headerEntry : glideUrl.c().entrySet()) {
            requestBuilder.b(headerEntry.getKey(), headerEntry.getValue());
        }
        ab request = requestBuilder.b();
        //包装流量统计的builder
        callFactory = FlowConManager.getInstance().wrapClient((y) callFactory, "OkHttpStreamFetcher");
        ab wrapperRequest = FlowConManager.getInstance().wrapRequest(request);
        call = callFactory.a(wrapperRequest);
        ad response = call.b();
        // The body is kept in a field so a() can close it after the stream.
        this.response = response.g();
        Logger.info("FlowCon", "OkHttpStreamFetcher response.code(): " + response.b());

        // On failure the body is still held in this.response, so a() closes it.
        if (!response.c()) {
            FlowConManager.getInstance().onFetchFailed("OkHttpStreamFetcher");
            throw new IOException("Request failed with code: " + response.b());
        }
        long contentLength = this.response.contentLength();
        Logger.info("FlowCon", "OkHttpStreamFetcher contentLength: " + contentLength);
        stream = com.a.a.j.b_2.a(this.response.byteStream(), contentLength);
        return stream;
    }

    @Override
    public void a() {
        // Errors from closing the stream are ignored so the response body below is always closed.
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
    public String b() {
        return glideUrl.d();
    }

    @Override
    public void c() {
        // Copied to a local so a concurrent reassignment cannot change the call between the null
        // check and c().
        e local = call;
        if (local != null) {
            local.c();
        }
    }
}
