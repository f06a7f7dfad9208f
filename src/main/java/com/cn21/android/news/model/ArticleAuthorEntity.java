/*
 * One page of recommending users, with ret and msg from BaseEntity.
 */
package com.cn21.android.news.model;

import java.util.List;

/**
 * 文章推荐人（署名作者）列表的一页
 */
public class ArticleAuthorEntity extends BaseEntity {

    public List<UserEntity> list;
}
