/*
 * Response wrapper holding a list of videos.
 */
package com.cn21.android.news.model;

import java.util.List;

public class ArticleVideoEntity extends BaseEntity {
    public List<ArticleVideo> list;

    /**
     * Prints the list using each video's own toString.
     */
    @Override
    public String toString() {
        return "ArticleVideoEntity{" +
                "list=" + list +
                '}';
    }


}
