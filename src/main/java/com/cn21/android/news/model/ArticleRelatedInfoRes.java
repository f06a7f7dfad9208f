/*
 * Article detail extras that can be cached in an ORMLite table: the article, its mark and related
 * articles. These three arrive as objects, but only their JSON forms are columns. Each xToJson
 * method builds the string to store, and each jsonToX method rebuilds the object after a load. A
 * loaded row therefore has article, mark and relatedArticles null until the matching jsonToX
 * method is called.
 */
package com.cn21.android.news.model;

import com.cn21.android.news.utils.GsonUtils;
import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 文章详情的相关信息，可存入ormlite数据库
 */
@DatabaseTable(tableName = "tb_article_related_info")
public class ArticleRelatedInfoRes extends BaseEntity
{
    // ormlite 增补
    @DatabaseField(generatedId = true)
    public int _id;
    @DatabaseField(columnName = "article_id")
    public String id;
    @DatabaseField(columnName = "article_json")
    public  String articleJson;
    /**
     * Despite the plural name, this column holds a single ArticleMarkList, the value of mark.
     */
    @DatabaseField(columnName = "marks_json")
    public  String marksJson;
    @DatabaseField(columnName = "related_articles_json")
    public  String relatedArticlesJson;
    /**
     * A plain count column, stored directly with no JSON step.
     */
    @DatabaseField(columnName = "markCount")
    public int markCount;
    /**
     * data中返回的文章数据
     */
    public ArticleInfoEntity2 article;

    /**
     * data中返回的文章的摘数据
     */

    public ArticleMarkList mark;

    /**
     * 将摘数据转换为json
     */
    public String marksToJson()
    {
        return GsonUtils.toJson(mark);
    }
    /**
     * Parses with a new Gson instance rather than GsonUtils, unlike the other two readers; Gson
     * returns null when marksJson is null.
     */
    public ArticleMarkList jsonToMarks()
    {
        Gson gson = new Gson();
        ArticleMarkList o = gson.fromJson(marksJson, ArticleMarkList.class);
        return o;
    }

    /**
     * 将文章转换为json
     */
    public String articleToJson()
    {
        return GsonUtils.toJson(article);
    }
    public ArticleInfoEntity2 jsonToArticle()
    {
        // Rebuilds the article from articleJson, the column written from articleToJson.
        ArticleInfoEntity2 o = GsonUtils.fromJsonClass(articleJson,ArticleInfoEntity2.class);
        return o;
    }

    /**
     * 相关文章
     */
    public ArticleRelatedRes relatedArticles;

    /**
     * 将相关列表转换为json
     */
    public String relatedArticlesToJson()
    {
        return GsonUtils.toJson(relatedArticles);
    }
    public ArticleRelatedRes jsonToRelatedArticles()
    {
        ArticleRelatedRes o = GsonUtils.fromJsonClass(relatedArticlesJson,ArticleRelatedRes.class);
        return o;
    }

}
