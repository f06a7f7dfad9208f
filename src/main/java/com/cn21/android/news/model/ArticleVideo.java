/*
 * One video: playback, poster, share and original URLs, with a title.
 */
package com.cn21.android.news.model;

public class ArticleVideo extends BaseEntity{
    public String videoUrl;
    public String posterUrl;
    public String shareUrl;
    public String videoTitle;
    public String originalUrl;

    /**
     * Prints only videoUrl and posterUrl.
     */
    @Override
    public String toString() {
        return "ArticleVideo{" +
                "videoUrl='" + videoUrl + '\'' +
                ", posterUrl='" + posterUrl + '\'' +
                '}';
    }
}
