package com.cn21.android.news.model;

/**
 * 请求access_token 之后服务器返回的实体
 * <p>
 * {"error_response":{"code":"11","msg":"Insufficient Token Permissions","sub_code":"aop.invalid-auth-token"},"sign":""}
 */
public class ZhifubaoTokenEntityRes {

    /**
     * error_response : {"code":"11","msg":"Insufficient Token Permissions","sub_code":"aop.invalid-auth-token"}
     */
    public ZhifubaoTokenEntity alipay_system_oauth_token_response;
    /**
     * In the sample response above only error_response is present, so the success field stays
     * null; check which of the two is non-null.
     */
    public ZhifubaoTokenEntity error_response; //{"code":"40001","msg":"Missing Required Arguments"}

    public static class ZhifubaoTokenEntity {
        /**
         * code : 11
         * msg : Insufficient Token Permissions
         * sub_code : aop.invalid-auth-token
         */
        public int code;
        public String msg;
        public String sub_code;
        public String sub_msg;
        public String access_token; //AccessToken
        public String userId; //用户的Userid
        /**
         * The lifetime is kept as a string of seconds and must be parsed before any arithmetic.
         */
        public String expires_in; //令牌有效时间（单位：秒）
        public String re_expires_in; //刷新令牌 有效时间（单位：秒）
        public String refresh_token; // 刷新令牌（ 通过此Token可以重新获取access_token ，不需要用户重新授权）
    }
}
