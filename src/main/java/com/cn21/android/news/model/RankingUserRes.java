/*
 * Ranking response holding the listed users, the caller's own entry and the rules text.
 */
package com.cn21.android.news.model;

import java.util.List;

/**
 * 用户排行榜的一页，以及当前用户自己的排名
 */
public class RankingUserRes extends BaseEntity {

    public List<RankingUserEntity> users;

    public RankingUserEntity currentUser;

    public String helpTips; //排行规则说明

    /**
     * Adds nothing to UserEntity and only names the ranking type.
     */
    public static class RankingUserEntity extends UserEntity {
    }
}
