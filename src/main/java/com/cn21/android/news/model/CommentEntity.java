/*
 * A comment row with counts, an author and an optional parent, also read as a response through ret
 * and msg; the parent decides the row's view type.
 */
package com.cn21.android.news.model;

import java.io.Serializable;

public class CommentEntity extends BaseItemEntity implements Serializable{
    public int againstNum; //反对数
    public String articleId;
    public long createTime;
    public String reviewContent;
    public long reviewId;
    public User user;//用户信息
    public int reviewNum;

    public String reviewFrom;//来源
    public int reviewPubMode;
    public int shareNum;
    public int shieldFlag;
    public int supportNum;

    /**
     * Starts at -1, so succeed() stays false until something sets ret to 0.
     */
    public int ret = -1; //状态码
    public String msg; //提示
    public boolean succeed() {
        return ret == 0;
    }

    //针对二级评论中的属性
    public CommentEntity parent;

    @Override
    public int getItemViewType() {
        // A reply to another comment uses TYPE_COMMENT_TARGET_COMMENT, and a top-level one uses
        // TYPE_COMMENT_TARGET_ARTICLE.
        return parent != null ? TYPE_COMMENT_TARGET_COMMENT : TYPE_COMMENT_TARGET_ARTICLE;
    }

    public static class User {
        public String iconUrl;
        public String nickName;
        public String openid;
        public String userIp;
        public String isVip;
        public String roles; //管理员标识
    }
}
