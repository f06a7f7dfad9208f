/*
 * Static helpers that stand in for OkHttp 3 request building, call creation and response building,
 * each passing the original builder or call to an Instrumented wrapper.
 */
package com.cn21.ued.apm.instrumentation.okhttp3;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttp3Instrumentation {
    public static Request build(Request.Builder builder) {
        return new InstrumentedRequestBuilder(builder).build();
    }

    public static Call newCall(OkHttpClient client, Request request) {
        // The real call is created from the client first; the wrapper receives it alongside the
        // client and request.
        return new InstrumentedCall(client, request, client.newCall(request));
    }

    public static Response.Builder newBuilder(Response.Builder builder) {
        return new InstrumentedResponseBuilder(builder);
    }

    public static Response.Builder body(Response.Builder builder, final ResponseBody body) {
        return new InstrumentedResponseBuilder(builder).body(body);
    }
}
