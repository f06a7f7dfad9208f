/*
 * Wraps an OkHttp Call so that each finished request, whether synchronous or queued, adds one JSON
 * record to Config.reportQueue. The record holds the URL, method, status code and elapsed
 * milliseconds. The request itself still runs on the wrapped Call. Callbacks and clones are
 * rewired so the application only ever holds the wrapper.
 */
package com.cn21.ued.apm.instrumentation.okhttp3;

import com.cn21.ued.apm.config.Config;
import com.cn21.ued.apm.util.StringUtils;
import com.cn21.ued.apm.util.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.Timeout;

/**
 * 包装一次 OkHttp 调用：完成后把 URL、状态码(失败为 -1)与耗时记入 Config.reportQueue。
 */
public class InstrumentedCall implements Call {

    private final OkHttpClient client;
    private final Request request;
    private final Call impl;

    public InstrumentedCall(OkHttpClient client, Request request, Call impl) {
        this.client = client;
        this.request = request;
        this.impl = impl;
    }

    /**
     * Duration runs from the given start to now; e.g. a start of 1000 ms and a finish at 1250 ms
     * give 250. The record is queued as a JSON string under the queue's lock, and a JSON error is
     * logged and the record dropped.
     */
    private void record(long start, int code) {
        try {
            JSONObject record = new JSONObject();
            record.put("type", "http");
            record.put("sessionId", Config.sessionId);
            record.put("url", request.url().toString());
            record.put("method", request.method());
            record.put("code", code);
            record.put("duration", System.currentTimeMillis() - start);
            synchronized (Config.reportQueue) {
                Config.reportQueue.offer(record.toString());
            }
        } catch (JSONException e) {
            Logger.error("uxSDK", StringUtils.getStackTrace(e));
        }
    }

    @Override
    public Request request() {
        return impl.request();
    }

    @Override
    public Response execute() throws IOException {
        long start = System.currentTimeMillis();
        try {
            Response response = impl.execute();
            record(start, response.code());
            return response;
        } catch (IOException e) {
            // Only IOException is recorded, with code -1; other exceptions pass through with no
            // record.
            record(start, -1);
            throw e;
        }
    }

    @Override
    public void enqueue(final Callback responseCallback) {
        // The start is taken when the call is queued, so the duration includes any wait in
        // OkHttp's dispatcher.
        final long start = System.currentTimeMillis();
        impl.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                record(start, -1);
                // The app callback receives the wrapper, not the inner call, so a clone made from
                // it is still instrumented.
                responseCallback.onFailure(InstrumentedCall.this, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Recorded before the app reads the body, so the duration ends once the headers
                // arrive and does not cover the body download.
                record(start, response.code());
                responseCallback.onResponse(InstrumentedCall.this, response);
            }
        });
    }

    @Override
    public void cancel() {
        impl.cancel();
    }

    @Override
    public boolean isExecuted() {
        return impl.isExecuted();
    }

    @Override
    public boolean isCanceled() {
        return impl.isCanceled();
    }

    @Override
    public Timeout timeout() {
        return impl.timeout();
    }

    @Override
    public Call clone() {
        // A clone wraps a clone of the inner call, so a repeated request is recorded too.
        return new InstrumentedCall(client, request, impl.clone());
    }
}
