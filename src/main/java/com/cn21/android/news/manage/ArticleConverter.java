/*
 * Singleton that turns favorite-article entries into ArticleItem objects for lists and fills local
 * remark names into user lists. Remarks come from ConcernRemarkManager, and init() starts a server
 * sync of them. The user methods change the passed objects in place instead of building new lists.
 */
package com.cn21.android.news.manage;

import android.content.Context;
import com.cn21.android.news.model.ArticleItem;
import com.cn21.android.news.model.FriendsInfoListEntity;
import com.cn21.android.news.model.UserEntity;
import com.cn21.android.news.model.StoreArticleItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 把服务端返回的条目转换成列表显示用的 ArticleItem
 */
public class ArticleConverter {

    private static ArticleConverter instance;

    /**
     * Created lazily; synchronized so concurrent first calls share one instance.
     */
    public static synchronized ArticleConverter getInstance() {
        if (instance == null) {
            instance = new ArticleConverter();
        }
        return instance;
    }

    /**
     * 启动时同步关注用户的备注名，供用户列表转换使用
     */
    public void init(Context context) {
        // The sync runs asynchronously, so user lists converted before it ends get only the
        // remarks already stored locally.
        ConcernRemarkManager.getInstance().fetchConcernRemarks(context);
    }

    /**
     * 收藏文章列表转换为文章列表
     */
    public List<ArticleItem> convert(List<StoreArticleItem> list) {
        // Null input gives null, while an empty list gives a new empty list.
        if (list == null) {
            return null;
        }
        List<ArticleItem> items = new ArrayList<>();
        for (StoreArticleItem store : list) {
            // Fields are copied one by one, so a field added to both types must also be added
            // here.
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
            // user and thumbPicList are copied as references, so the new item shares those objects
            // with the entry.
            item.user = store.user;
            item.thumbPicList = store.thumbPicList;
            item.hasRead = store.hasRead;
            items.add(item);
        }
        return items;
    }

    /**
     * 用户列表：为有备注的用户填上本地保存的备注名
     */
    public void convertUsers(List<FriendsInfoListEntity.UserItem> users) {
        if (users == null) {
            return;
        }
        for (FriendsInfoListEntity.UserItem user : users) {
            String remark = ConcernRemarkManager.getInstance().getRemarkName(user.openid);
            // Only a non-empty remark overrides, so a user without one keeps any remarkName
            // already set.
            if (remark != null && remark.length() > 0) {
                user.remarkName = remark;
            }
        }
    }

    /**
     * 用户列表（UserEntity）：为有备注的用户填上本地保存的备注名
     */
    public void cacheUsers(List<UserEntity> users) {
        if (users == null) {
            return;
        }
        for (UserEntity user : users) {
            // The first call may read the remark table from the database on the calling thread.
            String remark = ConcernRemarkManager.getInstance().getRemarkName(user.openid);
            if (remark != null && remark.length() > 0) {
                user.remarkName = remark;
            }
        }
    }
}
