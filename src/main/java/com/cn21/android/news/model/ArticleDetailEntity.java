/*
 * Maps one article's detail to the ORMLite table tb_article_content, where each @DatabaseField
 * field becomes the named column. Object fields without the annotation (user, otherUsers, picList,
 * articlePictureList, relatedArticles) are not stored, and each has a String field whose JSON is
 * stored in its place. The static helpers convert the two picture lists to JSON and back through
 * JsonUtils, so code that writes or reads a row has to fill or rebuild these pairs itself.
 */
package com.cn21.android.news.model;

import com.cn21.android.news.utils.JsonUtils;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "tb_article_content")
public class ArticleDetailEntity {
    /**
     * Local key that ORMLite generates on insert; the article's own id is kept separately in the
     * article_id column.
     */
    @DatabaseField(generatedId = true)
    public int _id;

    @DatabaseField(columnName = "article_id")
    public String id;

    @DatabaseField(columnName = "title")
    public String title;

    @DatabaseField(columnName = "content")
    public String content;

    @DatabaseField(columnName = "comment_num")
    public int commentNum;

    @DatabaseField(columnName = "dig_num")
    public int digNum;

    @DatabaseField(columnName = "read_num")
    public int readNum;
    @DatabaseField(columnName = "source_name")
    public String sourceName;

    @DatabaseField(columnName = "share_num")
    public int shareNum;

    @DatabaseField(columnName = "publish_time")
    public long publishTime;

    @DatabaseField(columnName = "article_type")
    public int articleType;

    @DatabaseField(columnName = "summary")
    public String summary;

    @DatabaseField(columnName = "content_url")
    public String contentUrl;
    /**
     * The column is named is_dig but backs isLike, so queries must use the column name.
     */
    @DatabaseField(columnName = "is_dig")
    public int isLike;
    @DatabaseField(columnName = "first_pic_url")
    public String firstPicUrl;

    /**
     * Not annotated, so userAlias, like isStore below, is dropped when the row is saved.
     */
    public String userAlias;
    @DatabaseField(columnName = "is_original")
    public int isOriginal;

    @DatabaseField(columnName = "others_users_list_json")
    public String otherUserJson;

    /**
     * Persisted only as otherUserJson, so after loading this list is empty until it is rebuilt
     * from that column.
     */
    public ArrayList<UserEntity> otherUsers;

    @DatabaseField(columnName = "other_user_num")
    public int total;

    @DatabaseField(columnName = "weight")
    public int weight;

    @DatabaseField(columnName = "original_url")
    public String originalUrl;

    @DatabaseField(columnName = "article_pic_list_json")
    public String  articlePicListJson;

    /**
     * Persisted as articlePicListJson through picListToJson and jsonToPicList.
     */
    public List<ArticlePicEntity> picList;


    @DatabaseField(columnName = "article_pic_list_entity_json")
    public String articlePicListEntityListJson;


    /**
     * Persisted as articlePicListEntityListJson through picListEntityToJson and
     * jsonToPicListEntity.
     */
    public ArrayList<ArticlePicEntity> articlePictureList;


    /**
     * Not a column; it is stored only as articleUserJson.
     */
    public UserEntity user;

    @DatabaseField(columnName = "article_user_json")
    public String articleUserJson;

    @DatabaseField(columnName = "group_id")
    public int groupId;
    @DatabaseField(columnName = "group_name")
    public String groupName;


    public RelatedArticlesEntity relatedArticles;
    @DatabaseField(columnName = "related_article_list_json")
    public String relatedArticleListJson;
    public int isStore;

    /**
     * 数据库存放的时候 使用Json存取数据
     */

    public static String picListToJson(List<ArticlePicEntity> picList) {
        return JsonUtils.toJson(picList);
    }

    public static List<ArticlePicEntity> jsonToPicList(String jsonTags) {
        // The anonymous TypeToken subclass captures List<ArticlePicEntity>, so the element type
        // survives erasure when JsonUtils parses the text.
        return JsonUtils.fromJson(jsonTags, new TypeToken<List<ArticlePicEntity>>() {
        });
    }

    public static String picListEntityToJson(ArrayList<ArticlePicEntity> articlePictureList) {
        return JsonUtils.toJson(articlePictureList);
    }

    /**
     * Same as jsonToPicList but typed as ArrayList, matching the articlePictureList field.
     */
    public static ArrayList<ArticlePicEntity> jsonToPicListEntity(String jsonTags) {
        return JsonUtils.fromJson(jsonTags, new TypeToken<ArrayList<ArticlePicEntity>>() {
        });
    }


}
