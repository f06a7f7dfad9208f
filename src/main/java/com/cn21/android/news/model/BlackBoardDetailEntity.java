/*
 * Adds detail-only data to a board entry: comment and submitter counts, the creator and the
 * managers.
 */
package com.cn21.android.news.model;

import java.util.List;

public class BlackBoardDetailEntity extends BlackBoardEntity {
    //总评论数
    public int commentNum;

    //投稿人数
    public int submitCount;

    /**
     * 创建人信息
     */
    public UserEntity creator;

    /**
     * 管理人信息
     */
    public List<UserEntity> managers;

}
