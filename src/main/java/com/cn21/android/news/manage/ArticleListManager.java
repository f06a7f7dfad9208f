/*
 * Singleton whose filterList returns a new list without expired articles and leaves the input list
 * unchanged.
 */
package com.cn21.android.news.manage;

import com.cn21.android.news.model.ArticleItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章列表的处理：去掉已过期的文章（expireTime 大于 0 且早于当前时间）
 */
public class ArticleListManager {

    private static ArticleListManager instance;

    public static synchronized ArticleListManager getInstance() {
        if (instance == null) {
            instance = new ArticleListManager();
        }
        return instance;
    }

    public <T extends ArticleItem> List<T> filterList(List<T> list) {
        if (list == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        List<T> result = new ArrayList<T>();
        for (T item : list) {
            // With now = 1000: expireTime 0 is kept as no expiry, 2000 is kept, and 500 and 1000
            // are dropped.
            if (item.expireTime <= 0 || item.expireTime > now) {
                result.add(item);
            }
        }
        return result;
    }
}
