/*
 * Serializable pair of an openid and a nickname for another user.
 */
package com.cn21.android.news.model;

import java.io.Serializable;

public class OtherUser implements Serializable {
    public String openid;
    public String nickName;
}
