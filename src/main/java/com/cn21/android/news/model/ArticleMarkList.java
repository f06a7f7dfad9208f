/*
 * One feed entry that can describe either a mark on an article or a column or subscription. The
 * mark fields and the column fields share a single flat class, and any field the server omits
 * keeps its default. The style string chooses the row layout through getItemViewType. The entity,
 * positions and comments fields nest the marked article, the marked passages and the replies.
 * toString dumps most of the fields for logging.
 */
package com.cn21.android.news.model;

import java.io.Serializable;
import java.util.List;

public class ArticleMarkList extends BaseItemEntity implements Serializable {

    /**
     * Id of the mark, printed by toString alongside listId, which belongs to the column fields.
     */
    public String markId;

    public int auditStatus;

    /**
     * The mark's owner; its toString is nested in this class's output.
     */
    public ArticleMarkCreator creator;

    public String comment;

    public int commentNum;

    public long createTime;

    public long lastUpdateTime;

    public int dislikeNum;

    public int likeNum;

    public int readNum;

    public int shareNum;

    public int forwardNum;

    public int isLiked;

    /**
     * Roles as a plain string, the same form used by ArticleMarkCreator.roles.
     */
    public String roles;

    public boolean isStick;

    public boolean hasStick;

    public int status;

    public int tagId;

    /**
     * 展示样式
     */
    public String style;

    /**
     * The article being marked; ArticleMark has no toString of its own, so it prints as its
     * default object form.
     */
    public ArticleMark entity;

    /**
     * The passages marked in the article, each located by paragraph and sentence number.
     */
    public List<ArticleMarkPosition> positions;

    public List<ArticleMarkComment> comments;


    /**
     * 专栏相关字段
     */
    public String description;

    public int markNum;

    public int distributionType;

    public String imgUrl;

    public String iconUrl;

    public int isPrivate;

    public int isSubscribe;

    public String listId;

    public String listName;

    public int listType;

    public int payPrice;

    public int payType;

    public int permission;

    public int pushSwitch;

    /**
     * 订阅到期时间（毫秒时间戳），与应答的 timestamp 比较
     */
    public String expireDate;

    public String nickName;


    public int totalRevenue;

    public int dueRevenue;

    /**
     * 周订阅量
     */
    public int weeklySubscribe;

    public int subscribeNum;
    /**
     * 订阅对象的Id及对象的类型
     */
    public String objId;
    /**
     * Type of the subscribed object, paired with objId.
     */
    public int objType;

    /**
     * The TYPE_* constants are inherited, because nothing here declares or imports them.
     * "article", an unknown style and a null style all return TYPE_ARTICLE.
     */
    @Override
    public int getItemViewType() {
        // Calling equals on the literal means a null style does not throw; it falls through to the
        // default TYPE_ARTICLE.
        if ("comment_positions_article".equals(style)) {
            return TYPE_COMMENT_POSITIONS_ARTICLE;
        } else if ("comment_article".equals(style)) {
            return TYPE_COMMENT_ARTICLE;
        } else if ("comment_article_images".equals(style)) {
            return TYPE_COMMENT_ARTICLE_IMAGES;
        } else if ("positions_article".equals(style)) {
            return TYPE_POSITIONS_ARTICLE;
        } else if ("comment_article_video".equals(style)) {
            return TYPE_COMMENT_ARTICLE_VIDEO;
        } else if ("article".equals(style)) {
            return TYPE_ARTICLE;
        } else if ("article_video".equals(style)) {
            return TYPE_ARTICLE_VIDEO;
        } else if ("article_images".equals(style)) {
            return TYPE_ARTICLE_IMAGES;
        } else if ("article_summary".equals(style)) {
            return TYPE_ARTICLE_SUMMARY;
        } else if ("article_summary_image".equals(style)) {
            return TYPE_ARTICLE_SUMMARY_IMAGE;
        } else if ("empty_page".equals(style)) {
            return TYPE_EMPTY_PAGE;
        }
        else {
            // 未知样式按普通文章展示
            return TYPE_ARTICLE;
        }

    }

    /**
     * isLiked, isStick, hasStick, status and expireDate are not printed.
     */
    @Override
    public String toString() {
        return "ArticleMarkList{" +
                "auditStatus=" + auditStatus +
                ", creator=" + creator +
                ", comment='" + comment + '\'' +
                ", commentNum=" + commentNum +
                ", createTime=" + createTime +
                ", lastUpdateTime=" + lastUpdateTime +
                ", dislikeNum=" + dislikeNum +
                ", likeNum=" + likeNum +
                ", readNum=" + readNum +
                ", shareNum=" + shareNum +
                ", forwardNum=" + forwardNum +
                ", roles='" + roles + '\'' +
                ", tagId=" + tagId +
                ", description='" + description + '\'' +
                ", distributionType=" + distributionType +
                ", imgUrl='" + imgUrl + '\'' +
                ", isPrivate=" + isPrivate +
                ", isSubscribe=" + isSubscribe +
                ", listId='" + listId + '\'' +
                ", listName='" + listName + '\'' +
                ", listType=" + listType +
                ", markId='" + markId + '\'' +
                ", markNum=" + markNum +
                ", payPrice=" + payPrice +
                ", payType=" + payType +
                ", permission=" + permission +
                ", pushSwitch=" + pushSwitch +
                ", totalRevenue=" + totalRevenue +
                ", dueRevenue=" + dueRevenue +
                ", weeklySubscribe=" + weeklySubscribe +
                ", subscribeNum=" + subscribeNum +
                ", objId='" + objId + '\'' +
                ", objType=" + objType +
                ", nickName='" + nickName + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", entity=" + entity +
                ", positions=" + positions +
                ", comments=" + comments +
                ", style='" + style + '\'' +
                '}';
    }
}
