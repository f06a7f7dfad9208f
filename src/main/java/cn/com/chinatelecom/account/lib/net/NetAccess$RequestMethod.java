/*
 * The two HTTP request methods to choose between.
 */
package cn.com.chinatelecom.account.lib.net;

/**
 * NetAccess 的请求方式。
 */
public enum NetAccess$RequestMethod {
    GET, POST
}
