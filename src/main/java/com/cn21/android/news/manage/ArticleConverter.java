package com.cn21.android.news.manage;

import com.cn21.android.news.model.ArticleItem;
import com.cn21.android.news.model.StoreArticleItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 把服务端返回的条目转换成列表显示用的 ArticleItem
 */
public class ArticleConverter {

    private static ArticleConverter instance;

    public static synchronized ArticleConverter getInstance() {
        if (instance == null) {
            instance = new ArticleConverter();
        }
        return instance;
    }

    /**
     * 收藏文章列表转换为文章列表
     */
    public List<ArticleItem> convert(List<StoreArticleItem> list) {
        if (list == null) {
            return null;
        }
        List<ArticleItem> items = new ArrayList<>();
        for (StoreArticleItem store : list) {
            ArticleItem item = new ArticleItem();
            item.id = store.id;
            item.title = store.title;
            item.articleType = store.articleType;
            item.isOriginal = store.isOriginal;
            item.originalUrl = store.originalUrl;
            item.firstPicUrl = store.firstPicUrl;
            item.publishTime = store.publishTime;
            item.groupId = store.groupId;
            item.groupName = store.groupName;
            item.userField = store.userField;
            item.weight = store.weight;
            item.total = store.total;
            item.topFlag = store.topFlag;
            item.isSubscribe = store.isSubscribe;
            item.expireTime = store.expireTime;
            item.user = store.user;
            item.thumbPicList = store.thumbPicList;
            item.hasRead = store.hasRead;
            items.add(item);
        }
        return items;
    }
}
