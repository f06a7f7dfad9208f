/*
 * Serializable result of publishing or forwarding an article, carrying the article, share data, a
 * message and a ret code.
 */
package com.cn21.android.news.model;

import com.cn21.android.news.utils.ShareEntity;

import java.io.Serializable;

public class PublishResultEntity implements Serializable {

    /**
     * Success codes are positive and the matching errors are their negatives: 1 and -1 for
     * publish, 2 and -2 for forward.
     */
    public static final int PUBLISH_SUCCESS = 1;
    public static final int PUBLISH_ERROR = -1;
    public static final int FORWARD_SUCCESS = 2;
    public static final int FORWARD_ERROR = -2;

    public ArticleItem articleItem;

    public ShareEntity shareEntity;

    public String msg;

    public int ret;
}
