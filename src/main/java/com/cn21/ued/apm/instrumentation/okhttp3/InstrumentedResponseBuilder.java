/*
 * Stands in for a Response.Builder and passes every setter and build() to the wrapped builder, so
 * a response is assembled exactly as that builder would assemble it. Each setter returns the
 * wrapper rather than the wrapped builder's result, which keeps a fluent chain on the wrapper with
 * every later call forwarded. None of these overrides writes the wrapper's inherited builder
 * fields, so only impl's state reaches build().
 */
package com.cn21.ued.apm.instrumentation.okhttp3;

import okhttp3.Handshake;
import okhttp3.Headers;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 包装应用的 Response.Builder：每个设置方法与 build() 都交给原 builder。
 */
public class InstrumentedResponseBuilder extends Response.Builder {

    private final Response.Builder impl;

    public InstrumentedResponseBuilder(Response.Builder impl) {
        this.impl = impl;
    }

    @Override
    public Response.Builder request(Request request) {
        impl.request(request);
        return this;
    }

    @Override
    public Response.Builder protocol(Protocol protocol) {
        impl.protocol(protocol);
        return this;
    }

    @Override
    public Response.Builder code(int code) {
        impl.code(code);
        return this;
    }

    @Override
    public Response.Builder message(String message) {
        impl.message(message);
        return this;
    }

    @Override
    public Response.Builder handshake(Handshake handshake) {
        impl.handshake(handshake);
        return this;
    }

    @Override
    public Response.Builder header(String name, String value) {
        // header replaces earlier values for the name while addHeader keeps them, as OkHttp
        // defines; the wrapper only passes both on in call order.
        impl.header(name, value);
        return this;
    }

    @Override
    public Response.Builder addHeader(String name, String value) {
        impl.addHeader(name, value);
        return this;
    }

    @Override
    public Response.Builder removeHeader(String name) {
        impl.removeHeader(name);
        return this;
    }

    @Override
    public Response.Builder headers(Headers headers) {
        impl.headers(headers);
        return this;
    }

    @Override
    public Response.Builder body(ResponseBody body) {
        impl.body(body);
        return this;
    }

    @Override
    public Response.Builder networkResponse(Response networkResponse) {
        impl.networkResponse(networkResponse);
        return this;
    }

    @Override
    public Response.Builder cacheResponse(Response cacheResponse) {
        impl.cacheResponse(cacheResponse);
        return this;
    }

    @Override
    public Response.Builder priorResponse(Response priorResponse) {
        impl.priorResponse(priorResponse);
        return this;
    }

    @Override
    public Response.Builder sentRequestAtMillis(long sentRequestAtMillis) {
        // The timestamps pass through unchanged, and the wrapper adds no timing of its own.
        impl.sentRequestAtMillis(sentRequestAtMillis);
        return this;
    }

    @Override
    public Response.Builder receivedResponseAtMillis(long receivedResponseAtMillis) {
        impl.receivedResponseAtMillis(receivedResponseAtMillis);
        return this;
    }

    @Override
    public Response build() {
        // The wrapped builder's build() does the checks, such as a missing request or protocol or
        // a negative code, so its exceptions surface here.
        return impl.build();
    }
}
