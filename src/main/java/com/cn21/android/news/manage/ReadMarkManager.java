/*
 * Tracks which articles have been read, using the MarkRead table and an in-memory id set loaded
 * from it on first use. markRead adds to both the table and the set, and mergeReadState flags list
 * items whose id is in the set. All access goes through synchronized methods of the one shared
 * instance, so the set is filled once and shared.
 */
package com.cn21.android.news.manage;

import android.text.TextUtils;

import com.cn21.android.news.database.DbOperations;
import com.cn21.android.news.model.ArticleItem;
import com.cn21.android.news.model.MarkRead;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 已读文章记录：打开过的文章记入数据库，列表据此标出已读。
 */
public class ReadMarkManager {

    private static ReadMarkManager instance;

    /** 已读文章 id，null 表示尚未从数据库读取 */
    private Set<String> readIds;

    private ReadMarkManager() {
    }

    public static synchronized ReadMarkManager getInstance() {
        if (instance == null) {
            instance = new ReadMarkManager();
        }
        return instance;
    }

    /**
     * On the first call, fills the set from all stored MarkRead rows; later calls return the same
     * set without reading the database.
     */
    private synchronized Set<String> getReadIds() {
        if (readIds == null) {
            readIds = new HashSet<>();
            List<MarkRead> list = DbOperations.queryAll(MarkRead.class);
            if (list != null) {
                for (MarkRead markRead : list) {
                    readIds.add(markRead.articleId);
                }
            }
        }
        return readIds;
    }

    /**
     * 记为已读（已记录的不重复保存）
     */
    public synchronized void markRead(String articleId) {
        if (TextUtils.isEmpty(articleId) || getReadIds().contains(articleId)) {
            return;
        }
        Map<String, Object> fields = new HashMap<>();
        fields.put("articleId", articleId);
        // Checks the table as well, so an id already stored but not yet in the set is not inserted
        // twice.
        List<MarkRead> saved = DbOperations.queryByFields(MarkRead.class, fields);
        if (saved == null || saved.isEmpty()) {
            MarkRead markRead = new MarkRead();
            markRead.articleId = articleId;
            DbOperations.insert(markRead);
        }
        // readIds is non-null here because the guard above called getReadIds for any non-empty id.
        readIds.add(articleId);
    }

    /**
     * 为列表中读过的文章设置 hasRead，返回同一个列表
     */
    public synchronized <T extends ArticleItem> List<T> mergeReadState(List<T> list) {
        if (list == null) {
            return null;
        }
        Set<String> ids = getReadIds();
        for (T item : list) {
            if (item != null && item.id != null && ids.contains(item.id)) {
                // Only ever sets hasRead to true; items not in the set keep whatever value they
                // had.
                item.hasRead = true;
            }
        }
        return list;
    }
}
