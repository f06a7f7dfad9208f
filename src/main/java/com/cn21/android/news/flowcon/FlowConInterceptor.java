/*
 * Appends the flow-control proxy user agent to every outgoing OkHttp request by routing it through
 * FlowConManager before proceeding.
 */
package com.cn21.android.news.flowcon;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class FlowConInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        request = FlowConManager.getInstance().applyProxyToRequest(request);
        return chain.proceed(request);
    }
}
