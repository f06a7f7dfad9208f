/*
 * Plain holder for proxy connection settings: server domain and port, authorization text and the
 * connecting app's UA. It also carries shared constants for two auth modes and two HTTP header
 * names.
 */
package com.cn21.flowcon.model;

/**
 * 代理数据对象
 */
public class ProxyData {

    public static final int AUTH_MODE = 1;
    public static final int AUTH_MODE_UA = 2;
    /**
     * 设置代理连接参数
     */
    public static final String HTTP_PROXY_PARAM = "X-Meteorq";
    /**
     * 代理连接标识参数
     */
    public static final String HTTP_PROXY_CONN = "Proxy-Connection";

    /**
     * 授权信息
     */
    public String authInfo;

    /**
     * 服务端地址
     */
    public String domain;

    /**
     * 服务端端口
     */
    public int port;
    /**
     * 连接应用UA信息
     */
    public String uaInfo;

}
