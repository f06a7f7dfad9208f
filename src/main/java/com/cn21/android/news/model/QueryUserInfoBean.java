/*
 * Serializable result of a user-info query. succeed() reports success only when result is 0, and
 * msg and the profile fields are carried alongside.
 */
package com.cn21.android.news.model;

import java.io.Serializable;

public class QueryUserInfoBean implements Serializable{

    public int result;

    public String msg;
    public String openId;     //新用户 openid
    public String mobileName; //用户手机号
    public String owner;      //用户邮箱
    public String userIconUrl;//用户头像1
    public String userIconUrl2;
    public String userIconUrl3;
    public String nickName;


    public boolean succeed() {
        return result == 0;
    }
}
