/*
 * Per-attempt proxy settings: links a ProxyOrderCache with one order and one app, holds auth and
 * UA strings, and counts retries.
 */
package com.cn21.flowcon.sdk;

public class ProxyConfig {

    private final int maxRetries = 3;

    public ProxyOrderCache orderStore;

    public ProxyOrderCache.OrderInfo orderInfo;

    public ProxyOrderCache.AppEntry appInfo;

    // 已重试次数，上限为3次
    private int retryCount;

    /**
     * 是否还可以重试
     */
    public boolean canRetry() {
        // Each true result uses up one retry. With maxRetries 3, the first three calls return true
        // and every later call returns false, because nothing here resets retryCount.
        if (retryCount >= maxRetries) {
            return false;
        }
        retryCount += 1;
        return true;
    }

    /**
     * 授权信息
     */
    public String authInfo;
    /**
     * ua信息
     */
    public String uaInfo;


}
