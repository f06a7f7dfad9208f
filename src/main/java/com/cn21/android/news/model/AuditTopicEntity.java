/*
 * Response body that adds one integer audit status to BaseEntity.
 */
package com.cn21.android.news.model;

public class AuditTopicEntity extends BaseEntity {

    /**
     * 投稿黑板审核状态
     */
    public int oldAuditStatus;
}
