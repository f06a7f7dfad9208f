/*
 * One comment on a mark, with its text, id, author and the user it replies to.
 */
package com.cn21.android.news.model;

import java.io.Serializable;

public class ArticleMarkComment implements Serializable {


    public String reviewContent;
    public long reviewId;
    public ArticleMarkCreator user;
    public ArticleMarkCreator refUser;


    /**
     * Only reviewContent, reviewId and user are printed; refUser is left out.
     */
    @Override
    public String toString() {
        return "ArticleMarkComment{" +
                "reviewContent='" + reviewContent + '\'' +
                ", reviewId=" + reviewId +
                ", user=" + user +
                '}';
    }
}
