/*
 * Serializable pair of public string fields with no logic.
 */
package com.cn21.android.news.manage.a;

import java.io.Serializable;

/**
 * 转发（发布）一篇文章时带给发布页的信息
 */
public class ArticleShareInfo implements Serializable {

    public String articleId;

    /** 文章原文地址 */
    public String url;
}
