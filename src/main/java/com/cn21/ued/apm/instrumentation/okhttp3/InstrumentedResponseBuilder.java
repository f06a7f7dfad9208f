package com.cn21.ued.apm.instrumentation.okhttp3;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 包装应用的 Response.Builder：body() 与 build() 交给原 builder。
 */
public class InstrumentedResponseBuilder extends Response.Builder {

    private final Response.Builder impl;

    public InstrumentedResponseBuilder(Response.Builder impl) {
        this.impl = impl;
    }

    @Override
    public Response.Builder body(ResponseBody body) {
        impl.body(body);
        return this;
    }

    @Override
    public Response build() {
        return impl.build();
    }
}
