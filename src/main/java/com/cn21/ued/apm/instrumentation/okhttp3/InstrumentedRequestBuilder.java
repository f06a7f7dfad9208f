package com.cn21.ued.apm.instrumentation.okhttp3;

import okhttp3.Request;

/**
 * 包装应用的 Request.Builder：build() 交给原 builder。
 */
public class InstrumentedRequestBuilder extends Request.Builder {

    private final Request.Builder impl;

    public InstrumentedRequestBuilder(Request.Builder impl) {
        this.impl = impl;
    }

    @Override
    public Request build() {
        return impl.build();
    }
}
