/*
 * Serializable profile of a user who creates or comments on a mark: id, signature, avatar, follow
 * flag, nickname, account type, roles and memo. toString prints seven of its eight fields.
 */
package com.cn21.android.news.model;

import java.io.Serializable;

public class ArticleMarkCreator implements Serializable {

    /**
     * The user's id, referenced by other models through the same openid key.
     */
    public String openid;

    /**
     * 个性签名
     */
    public String signature;

    /**
     * 用户头像的url
     */
    public String iconUrl;

    /**
     * 是否关注该用户
     */
    public int isConcern;
    /**
     * 昵称
     */
    public String nickName;
    /**
     * 账号类型
     */
    public int accountType;
    /**
     * 角色
     */
    public String roles;
    /**
     * 备注
     */
    public String memo;


    /**
     * isConcern is the one field left out of this output.
     */
    @Override
    public String toString() {
        return "ArticleMarkCreator{" +
                "accountType=" + accountType +
                ", iconUrl='" + iconUrl + '\'' +
                ", nickName='" + nickName + '\'' +
                ", openid='" + openid + '\'' +
                ", roles='" + roles + '\'' +
                ", memo='" + memo + '\'' +
                ", signature='" + signature + '\'' +
                '}';
    }
}
