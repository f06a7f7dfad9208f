/*
 * Wraps a fresh Response.Builder with OkHttp3Instrumentation.body, sets the remaining fields on
 * the returned builder, and checks the built Response keeps each of them.
 */
package com.cn21.ued.apm.instrumentation.okhttp3;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 经插桩包装的响应 builder：状态码、请求、协议、消息与头都落到原 builder 里，build() 得到完整的响应。
 */
@RunWith(RobolectricTestRunner.class)
public class OkHttp3InstrumentationTest {

    @Test
    public void wrappedResponseBuilderKeepsWhatIsSetOnIt() {
        Request request = new Request.Builder().url("http://news.example/list").build();
        ResponseBody body = ResponseBody.create(MediaType.parse("text/plain"), "ok");

        // OkHttp's build() requires request, protocol, code and message, so each must reach the
        // underlying builder or build would throw.
        Response response = OkHttp3Instrumentation.body(new Response.Builder(), body)
                .request(request).protocol(Protocol.HTTP_1_1).code(404).message("Not Found")
                .header("Cache-Control", "no-cache").build();

        // 404 comes back unchanged; a non-success code passes through as set.
        assertEquals(404, response.code());
        assertEquals("Not Found", response.message());
        assertEquals(Protocol.HTTP_1_1, response.protocol());
        assertEquals(request, response.request());
        assertEquals("no-cache", response.header("Cache-Control"));
        // The body object handed to body() is the response's body.
        assertEquals(body, response.body());
    }
}
