/*
 * Response for a user-info query. The share response field and error_response share the
 * ZhifubaoUserInfo type: its code and msg describe errors, and its other fields describe the user.
 */
package com.cn21.android.news.model;

/**
 * 查询用户信息之后服务器返回的实体
 */

public class ZhifubaoUserInfoEntityRes {

    public ZhifubaoUserInfo alipay_user_userinfo_share_response;
    public ZhifubaoUserInfo error_response; //{"code":"40001","msg":"Missing Required Arguments"}

    public static class ZhifubaoUserInfo {

        public int code;
        public String msg;
        public String sub_code;
        public String sub_msg;
        public String alipay_user_id;
        public String mobile;
        public String email;
        public String nick_name;
    }
}
