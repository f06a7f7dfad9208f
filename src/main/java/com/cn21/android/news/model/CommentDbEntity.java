/*
 * Stores a CommentEntity as one flat ORMLite row in comment_db_entity: the nested user becomes
 * plain columns, and the parent comment shrinks to its id, content and nickname. fromEntity
 * flattens a comment for saving, and toEntity rebuilds the nested form on load. A round trip keeps
 * only these columns, so ret, msg, hasRead, thumbPicList, the parent's counts, parent user fields
 * other than nickName, and any deeper parent are lost.
 */
package com.cn21.android.news.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "comment_db_entity")
public class CommentDbEntity {
    /**
     * Local key generated by ORMLite on insert; it has no counterpart in CommentEntity and is
     * copied in neither direction.
     */
    @DatabaseField(generatedId = true)
    public int id ;

    @DatabaseField(columnName = "againstNum")
    public int againstNum;
    @DatabaseField(columnName = "articleId")
    public String articleId;
    @DatabaseField(columnName = "createTime")
    public long createTime;
    @DatabaseField(columnName = "reviewContent")
    public String reviewContent;
    /**
     * Server review id held as a long, the same type as CommentEntity.reviewId.
     */
    @DatabaseField(columnName = "reviewId")
    public long reviewId;
    @DatabaseField(columnName = "reviewNum")
    public int reviewNum;
    @DatabaseField(columnName = "reviewFrom")
    public String reviewFrom;
    @DatabaseField(columnName = "reviewPubMode")
    public int reviewPubMode;
    @DatabaseField(columnName = "shareNum")
    public int shareNum;
    @DatabaseField(columnName = "shieldFlag")
    public int shieldFlag;
    @DatabaseField(columnName = "supportNum")
    public int supportNum;

    @DatabaseField(columnName = "iconUrl")
    public String iconUrl;
    @DatabaseField(columnName = "nickName")
    public String nickName;
    @DatabaseField(columnName = "openid")
    public String openid;
    @DatabaseField(columnName = "userIp")
    public String userIp;
    @DatabaseField(columnName = "isVip")
    public String isVip;
    @DatabaseField(columnName = "roles") //管理员标识
    public String roles;

    @DatabaseField(columnName = "parentReviewId")
    public long parentReviewId;
    @DatabaseField(columnName = "parentReviewContent")
    public String parentReviewContent;
    @DatabaseField(columnName = "parentNickName")
    public String parentNickName;

    /**
     * A parent is attached only when the row holds one of its fields, so a row saved without a
     * parent comes back as a top-level comment. ret keeps -1, so succeed() is false.
     */
    public CommentEntity toEntity() {
        CommentEntity commentEntity = new CommentEntity();
        commentEntity.againstNum = againstNum;
        commentEntity.articleId = articleId;
        commentEntity.createTime = createTime;
        commentEntity.reviewContent = reviewContent;
        commentEntity.reviewId = reviewId;
        commentEntity.reviewNum = reviewNum;
        commentEntity.reviewFrom = reviewFrom;
        commentEntity.reviewPubMode = reviewPubMode;
        commentEntity.shareNum = shareNum;
        commentEntity.shieldFlag = shieldFlag;
        commentEntity.supportNum = supportNum;

        // The user is built in every case, so a loaded comment never has a null user, even when
        // every user column is null.
        CommentEntity.User user = new CommentEntity.User();
        user.nickName = nickName;
        user.iconUrl = iconUrl;
        user.openid = openid;
        user.userIp = userIp;
        user.isVip = isVip;
        user.roles = roles;
        commentEntity.user = user;

        // Edge case: a parent saved with reviewId 0, null content and no nickname looks the same
        // as no parent, so it comes back as null.
        if (parentReviewId != 0 || parentReviewContent != null || parentNickName != null) {
            CommentEntity parent = new CommentEntity();
            parent.reviewId = parentReviewId;
            parent.reviewContent = parentReviewContent;
            parent.user = new CommentEntity.User();
            parent.user.nickName = parentNickName;
            commentEntity.parent = parent;
        }
        return commentEntity;
    }

    /**
     * Accepts null and then returns a row holding only default values: zero numbers and null
     * strings.
     */
    public static CommentDbEntity fromEntity(CommentEntity entity) {
        CommentDbEntity commentDbEntity = new CommentDbEntity();
        if (entity != null) {
            commentDbEntity.againstNum = entity.againstNum;
            commentDbEntity.articleId = entity.articleId;
            commentDbEntity.createTime = entity.createTime;
            commentDbEntity.reviewContent = entity.reviewContent;
            commentDbEntity.reviewId = entity.reviewId;
            commentDbEntity.reviewNum = entity.reviewNum;
            commentDbEntity.reviewFrom = entity.reviewFrom;
            commentDbEntity.reviewPubMode = entity.reviewPubMode;
            commentDbEntity.shareNum = entity.shareNum;
            commentDbEntity.shieldFlag = entity.shieldFlag;
            commentDbEntity.supportNum = entity.supportNum;


            CommentEntity.User user = entity.user;
            // Without a user, the six user columns stay null, and toEntity later builds a User
            // with null fields.
            if (user != null) {
                commentDbEntity.iconUrl = user.iconUrl;
                commentDbEntity.nickName = user.nickName;
                commentDbEntity.openid = user.openid;
                commentDbEntity.userIp = user.userIp;
                commentDbEntity.isVip = user.isVip;
                commentDbEntity.roles = user.roles;
            }
            CommentEntity parent = entity.parent;
            // Only the reviewId, the content and the parent user's nickName are kept; a parent
            // with a null user leaves parentNickName null.
            if (parent != null) {
                commentDbEntity.parentReviewId = parent.reviewId;
                commentDbEntity.parentReviewContent = parent.reviewContent;
                CommentEntity.User parentUser = parent.user;
                if (parentUser != null) {
                    commentDbEntity.parentNickName = parentUser.nickName;
                }
            }
        }
        return commentDbEntity;
    }
}
