/*
 * Represents a comment both as a response body and as a row of the ORMLite table
 * tb_comment_entity. The user and the parent comment are not columns; the static helpers turn them
 * into the JSON held in userJson and parentJson and back. shieldFlag, shareNum and reviewPubMode
 * live only in memory. clone returns the copy made by super.clone.
 */
package com.cn21.android.news.model;

import com.cn21.android.news.utils.JsonUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_comment_entity")
public class CommentEntity2 extends BaseEntity implements Cloneable {

    /**
     * 用户信息
     */
    public UserEntity user;

    /**
     * id is the local generated key; the comment's server id is reviewId.
     */
    @DatabaseField(generatedId = true)
    public int id;
    /**
     * 评论类型 1：热评  2：最新
     */
    @DatabaseField(columnName = "obj_type")
    public int objType;

    /**
     * 评论id
     */
    @DatabaseField(columnName = "review_id")
    public long reviewId;

    /**
     * 被评论文章id
     */
    @DatabaseField(columnName = "article_id")
    public String articleId;

    /**
     * 评论内容
     */
    @DatabaseField(columnName = "review_content")
    public String reviewContent;

    /**
     * 评论来源
     */
    @DatabaseField(columnName = "review_from")
    public String reviewFrom;

    /**
     * 回复数量
     */
    @DatabaseField(columnName = "review_num")
    public int reviewNum;

    /**
     * 支持数量
     */
    @DatabaseField(columnName = "support_num")
    public int supportNum;

    /**
     * 反对数量
     */
    @DatabaseField(columnName = "against_num")
    public int againstNum;

    /**
     * 是否支持该评论，1：支持，0：反对
     */
    @DatabaseField(columnName = "is_good")
    public int isGood;

    /**
     * 创建时间
     */
    @DatabaseField(columnName = "create_time")
    public long createTime;
    @DatabaseField(columnName = "open_id")
    public String openId;

    /**
     * Stored only as parentJson, through parentEntityToJson and parentJsonToEntity.
     */
    public CommentEntity2 parent;

    @DatabaseField(columnName = "user_json")
    public String userJson;
    @DatabaseField(columnName = "parent_json")
    public String parentJson;


    /**
     * 评论黑板返回数据 标记为错误的评论 data.shieldFlag
     */

    public int shieldFlag;

    public int shareNum;

    //评论发布的状态 0-所有人群都可以评论，1-只有粉丝可以评论，2：只有自己可以评论，3-禁止评论,4-作者粉丝和作者可以评论，5-作者和作者的关注人可以评论,6-白名单可以评论
    public int reviewPubMode;

    public static String userEntityToJson(UserEntity user) {
        return JsonUtils.toJson(user);
    }

    /**
     * Rebuilds the user from userJson after a row is loaded, since the user field itself is not
     * persisted.
     */
    public static UserEntity userJsonToEntity(String userJson) {
        return JsonUtils.fromJson(userJson, UserEntity.class);
    }

    public static String parentEntityToJson(CommentEntity2 parent) {
        return JsonUtils.toJson(parent);
    }

    public static CommentEntity2 parentJsonToEntity(String parentJson) {
        return JsonUtils.fromJson(parentJson, CommentEntity2.class);
    }


    public CommentEntity2() {

    }


    @Override
    public CommentEntity2 clone() {
        CommentEntity2 commentEntity2 = null;
        try {
            // On CloneNotSupportedException the catch leaves the result null, so the caller
            // receives null rather than an exception.
            commentEntity2 = (CommentEntity2) super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return commentEntity2;

    }
}
