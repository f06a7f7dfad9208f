/*
 * Result of splitting article HTML into body text, its pictures, and a map of per-picture download
 * state keyed by string; both collections start empty, not null.
 */
package com.cn21.android.news.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArticleDetailHtmlParse
{
    /**
     * 正文文章内容
     */
    public String content;
    /**
     * 正文图片集合
     */
    public List<ArticlePicEntity> picList= new ArrayList();

    /**
     * 图片的集合下载状态
     */
    public Map<String,ArticleDetailPicStateEntity> picStateEntityHashMap= new HashMap();

}
