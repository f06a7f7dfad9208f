/*
 * Serializable response body wrapping a single AuditArticleContentEntity.
 */
package com.cn21.android.news.model;

import java.io.Serializable;

public class AuditArticleContentRes extends BaseEntity implements Serializable {
    public AuditArticleContentEntity article;
}
