/*
 * Response holding a list of image entries, each carrying only a url.
 */
package com.cn21.android.news.model;

import java.util.List;

public class ImageListEntity extends BaseEntity {
    public List<ImageEntity> list;

    public static class ImageEntity {
        public String url;
    }
}
