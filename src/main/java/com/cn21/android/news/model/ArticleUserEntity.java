/*
 * Serializable user record that can also sit in a list as an item. The static helpers convert it
 * to and from JSON through GsonUtils.
 */
package com.cn21.android.news.model;

import com.cn21.android.news.utils.GsonUtils;

import java.io.Serializable;

/**
 * 代表用户对象实体
 */
public class ArticleUserEntity extends BaseItemEntity implements Serializable {
    public String openid;
    public String nickName;
    public String iconUrl;
    public String roles;
    /**
     * 是否是VIP标识
     */
    public int isVip;
    public int userType;

    public int isConcern;

    /**
     * Static, so it can be called without an instance.
     */
    public static String userToJson(ArticleUserEntity article) {
        return GsonUtils.toJson(article);
    }

    public static ArticleUserEntity jsonToUserObj(String jsonUser) {
        ArticleUserEntity obj = GsonUtils.fromJsonClass(jsonUser, ArticleUserEntity.class);
        return obj;
    }

    @Override
    public int getItemViewType() {
        // Always 0, the same layout code for every user row.
        return 0;
    }

    public String getNickName() {
        // Returns an empty string for a null nickname, so callers can display or concatenate it
        // without a null check.
        return nickName == null ? "" : nickName;
    }
}
