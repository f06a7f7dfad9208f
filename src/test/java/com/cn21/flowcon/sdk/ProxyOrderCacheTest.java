package com.cn21.flowcon.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 定向流量的订单缓存：订单查询结果刷新缓存。
 */
@RunWith(RobolectricTestRunner.class)
public class ProxyOrderCacheTest {

    private static OpenApiClient.ApiResponse success(String orders) {
        OpenApiClient.ApiResponse response = new OpenApiClient.ApiResponse(
                "{\"resCode\":10000,\"detail\":{\"accessToken\":\"tok\",\"orders\":" + orders + "}}");
        response.setSuccess(true);
        return response;
    }

    @Test
    public void successfulQueryCachesOrdersAndDropsOnesNoLongerReturned() {
        Context context = RuntimeEnvironment.getApplication();
        ProxyOrderCache cache = new ProxyOrderCache();

        OpenApiClient.ApiResponse first = success("[{\"orderId\":\"o1\",\"orderStatus\":3,\"flowBalance\":10,"
                + "\"dayUsedFlow\":2,\"domain\":\"proxy.example\",\"port\":\"8080\",\"orderKey\":\"k1\","
                + "\"phoneId\":\"p1\",\"bindApps\":\"\"},"
                + "{\"orderId\":\"o2\",\"orderStatus\":1,\"flowBalance\":5,\"dayUsedFlow\":0}]");
        cache.updateOrders(context, first, null);

        // The access token in detail is handed back on the response.
        assertEquals("tok", first.getData());
        ProxyOrderCache.OrderInfo o1 = cache.getOrder("o1");
        assertNotNull(o1);
        // Balances and daily use arrive in KB and are kept in bytes.
        assertEquals(10 * 1024, o1.getBalance());
        assertEquals(2 * 1024, o1.getDayUsed());
        assertEquals(3, o1.getStatus());
        assertEquals("proxy.example", o1.getDomain());
        assertEquals("8080", o1.getPort());
        assertEquals("k1", o1.getKey());
        assertEquals("p1", o1.getPhoneId());
        assertNotNull(cache.getOrder("o2"));

        // A failed query (resCode other than 10000) changes nothing.
        cache.updateOrders(context, new OpenApiClient.ApiResponse("{\"resCode\":10014}"), null);
        assertNotNull(cache.getOrder("o1"));

        // The next successful query no longer returns o2: it leaves the cache, o1 stays.
        cache.updateOrders(context, success("[{\"orderId\":\"o1\",\"orderStatus\":3,\"flowBalance\":10,"
                + "\"dayUsedFlow\":4,\"bindApps\":\"\"}]"), null);
        assertNotNull(cache.getOrder("o1"));
        assertEquals(4 * 1024, cache.getOrder("o1").getDayUsed());
        assertNull(cache.getOrder("o2"));
    }

    @Test
    public void unlimitedBindingLastsOnlyForTheAnswerThatGaveIt() {
        Context context = RuntimeEnvironment.getApplication();
        ProxyOrderCache cache = new ProxyOrderCache();
        cache.updateOrders(context, success("[{\"orderId\":\"o1\",\"orderStatus\":3,\"maxBindNum\":-1,"
                + "\"bindApps\":\"\"}]"), null);

        // The next answer starts with an order that is not usable: the orders after it are still read.
        cache.updateOrders(context, success("[{\"orderId\":\"o1\",\"orderStatus\":1},"
                + "{\"orderId\":\"o2\",\"orderStatus\":3,\"bindApps\":\"\"}]"), null);
        assertNotNull(cache.getOrder("o2"));
    }
}
