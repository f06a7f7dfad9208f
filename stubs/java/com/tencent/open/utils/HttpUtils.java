/*
 * Plain stand-in for the QQ open SDK (com.tencent.tauth / com.tencent.connect / com.tencent.open),
 * a sign-in and share service that cannot be had here. Called members only: QQ is never
 * installed, so logins and shares end in onError and API requests fail as unreachable.
 */
package com.tencent.open.utils;

public class HttpUtils {

    public static class NetworkUnavailableException extends Exception {
        public NetworkUnavailableException(String msg) {
            super(msg);
        }
    }

    public static class HttpStatusException extends Exception {
        public HttpStatusException(String msg) {
            super(msg);
        }
    }
}
