/*
 * One entry in a draft card's list: article type, content, original and first-picture urls, id,
 * picture flag, thumbnail urls and title, with a toString that prints them all.
 */
package com.cn21.android.news.model;

import java.util.Arrays;

public class DraftItem {
    public int articleType;
    public String contentUrl;
    public String firstPicUrl;
    public String id;
    public String originalUrl;
    public String picFlag;
    public String[] thumbPicList;
    public String title;

    @Override
    public String toString() {
        // thumbPicList goes through Arrays.toString so its elements are printed instead of the
        // array's identity; a null array prints as "null".
        return "DraftItem{" +
                "articleType=" + articleType +
                ", contentUrl='" + contentUrl + '\'' +
                ", firstPicUrl='" + firstPicUrl + '\'' +
                ", id='" + id + '\'' +
                ", originalUrl='" + originalUrl + '\'' +
                ", picFlag='" + picFlag + '\'' +
                ", thumbPicList=" + Arrays.toString(thumbPicList) +
                ", title='" + title + '\'' +
                '}';
    }

}
