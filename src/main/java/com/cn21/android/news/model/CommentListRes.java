/*
 * One page of comments with counters and the article they belong to.
 */
package com.cn21.android.news.model;

import java.util.List;

public class CommentListRes extends BaseEntity {
    public int page;
    public int pageSize;
    /**
     * Stays -1 unless a response fills it, so an unset value differs from a count of 0.
     */
    public int pageCount=-1;
    public int flowerNum;//评论头像后的鲜花数
    public int eggNum;//评论头像后的鸡蛋数
    public int reviewNum;//评论数
    public List<CommentEntity> list;
    public CommentArticleInfoEntity article;
}
