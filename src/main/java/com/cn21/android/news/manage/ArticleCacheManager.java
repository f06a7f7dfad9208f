/*
 * Entry point that returns the ReadMarkManager singleton rather than an instance of this class.
 */
package com.cn21.android.news.manage;

/**
 * 文章已读记录，见 {@link ReadMarkManager}
 */
public class ArticleCacheManager {

    public static ReadMarkManager getInstance() {
        return ReadMarkManager.getInstance();
    }
}
