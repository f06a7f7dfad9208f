/*
 * Forwards each request-building setter shown here to a wrapped Request.Builder and returns the
 * wrapper itself. build() returns whatever the wrapped builder produces.
 */
package com.cn21.ued.apm.instrumentation.okhttp3;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 包装应用的 Request.Builder：地址、头、方法、标签的设置与 build() 都交给原 builder
 * （其余设置方法经父类转到这几个方法上）。
 */
public class InstrumentedRequestBuilder extends Request.Builder {

    private final Request.Builder impl;

    public InstrumentedRequestBuilder(Request.Builder impl) {
        this.impl = impl;
    }

    @Override
    public Request.Builder url(HttpUrl url) {
        impl.url(url);
        // Returning this rather than impl's result keeps a fluent chain on the wrapper, so later
        // calls are forwarded too.
        return this;
    }

    @Override
    public Request.Builder header(String name, String value) {
        impl.header(name, value);
        return this;
    }

    @Override
    public Request.Builder addHeader(String name, String value) {
        impl.addHeader(name, value);
        return this;
    }

    @Override
    public Request.Builder removeHeader(String name) {
        impl.removeHeader(name);
        return this;
    }

    @Override
    public Request.Builder headers(Headers headers) {
        impl.headers(headers);
        return this;
    }

    @Override
    public Request.Builder method(String method, RequestBody body) {
        impl.method(method, body);
        return this;
    }

    @Override
    public <T> Request.Builder tag(Class<? super T> type, T tag) {
        impl.tag(type, tag);
        return this;
    }

    @Override
    public Request build() {
        // None of the overrides above sets the wrapper's own inherited builder state, so the
        // request is built only from what impl received.
        return impl.build();
    }
}
