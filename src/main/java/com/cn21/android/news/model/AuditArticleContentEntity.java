/*
 * Holds an article under audit both as a response body (it extends BaseEntity) and as a row of the
 * ORMLite table tb_audit_article_content. Annotated fields are columns, but the two picture lists
 * are not; the static helpers store them as JSON, articlePictureList in
 * articlePicListEntityListJson and articleMergePicList in articleMergePicListJson. submitUser,
 * picStateEntityHashMap and topicArticleStatus exist only in memory and are absent from a row read
 * back from the table.
 */
package com.cn21.android.news.model;

import com.cn21.android.news.utils.JsonUtils;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@DatabaseTable(tableName = "tb_audit_article_content")
public class AuditArticleContentEntity extends BaseEntity implements Serializable {
    /**
     * Local key generated on insert; the article's own id is the separate article_id column.
     */
    @DatabaseField(generatedId = true)
    public int _id;

    @DatabaseField(columnName = "article_id")
    public String id;

    @DatabaseField(columnName = "title")
    public String title;

    @DatabaseField(columnName = "content")
    public String content;

    @DatabaseField(columnName = "publish_time")
    public long publishTime;

    @DatabaseField(columnName = "article_type")
    public int articleType;

    @DatabaseField(columnName = "summary")
    public String summary;

    @DatabaseField(columnName = "content_url")
    public String contentUrl;

    @DatabaseField(columnName = "first_pic_url")
    public String firstPicUrl;

    @DatabaseField(columnName = "is_original")
    public int isOriginal;

    @DatabaseField(columnName = "original_url")
    public String originalUrl;

    @DatabaseField(columnName = "tag_ids")
    public String tagIds;

    @DatabaseField(columnName = "tags")
    public String tags;

    @DatabaseField(columnName = "source_name")
    public String sourceName;

    @DatabaseField(columnName = "article_pic_list_entity_json")
    public String articlePicListEntityListJson;

    public ArrayList<ArticlePicEntity> articlePictureList;

    //文章合并使用
    public List<ArticlePicEntity> articleMergePicList;

    @DatabaseField(columnName = "article_merge_pic_list_json")
    public String articleMergePicListJson;

    @DatabaseField(columnName = "article_merge_content")
    public String articleMergeContent;

    public UserEntity submitUser;

    public Map<String, ArticleDetailPicStateEntity> picStateEntityHashMap;

    public int topicArticleStatus;

    /**
     * 数据库存放的时候 使用Json存取数据
     */

    public static String picListEntityToJson(ArrayList<ArticlePicEntity> articlePictureList) {
        return JsonUtils.toJson(articlePictureList);
    }

    /**
     * Serializes the merge picture list; jsonToArticleMergeList reads it back with the matching
     * List type.
     */
    public static String articleMergeToJson(List<ArticlePicEntity> articleMergePicList) {
        return JsonUtils.toJson(articleMergePicList);
    }

    public static ArrayList<ArticlePicEntity> jsonToPicListEntity(String jsonTags) {
        // TypeToken captures ArrayList<ArticlePicEntity>, so the element type survives erasure
        // when JsonUtils parses the text.
        return JsonUtils.fromJson(jsonTags, new TypeToken<ArrayList<ArticlePicEntity>>() {
        });
    }


    public static List<ArticlePicEntity> jsonToArticleMergeList(String jsonTags) {
        return JsonUtils.fromJson(jsonTags, new TypeToken<List<ArticlePicEntity>>() {
        });
    }
}
