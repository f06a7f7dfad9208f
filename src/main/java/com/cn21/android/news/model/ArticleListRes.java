/*
 * Paged article list response with an optional top article, focus pictures, an index card, update
 * count and keywords.
 */
package com.cn21.android.news.model;

import java.util.List;

public class ArticleListRes extends BaseEntity {

    public List<ArticleItem> list;

    public ArticleItem topArticle;

    /**
     * 总的文章的页数
     */
    public int pageCount;

    public int total;

    public int pageSize;

    public int pageNo;

    public List<FocusPicEntity> focusList;

    public long focusArticleTimeStamp;

    public long topArticleTimeStamp;

    public MainCardEntity indexCard;

    public int updateNum;

    public String keywords;

    @Override
    public boolean succeed() {
        // Besides 0, a ret of 20009 is also reported as success for this response type.
        return ret == 0 || ret == 20009;
    }
}
